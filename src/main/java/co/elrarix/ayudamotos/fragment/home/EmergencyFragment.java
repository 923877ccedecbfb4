/*
 * A retained home fragment. Each time its view is created it shows the activity's progress state
 * and queries the emergencia class for rows whose estado is true. The results fill one list that
 * both the adapter and the tap handler read. The outcome maps to HomeActivity's content, empty or
 * offline state, and a failed query is logged and shown as empty. Each resume sends one analytics
 * screen view when the application has a tracker.
 */
package co.elrarix.ayudamotos.fragment.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.adapter.ParseListEmergencyAdapter;
import co.elrarix.ayudamotos.fragment.GlobalHomeFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the active emergency lines; a tap dials the line's phone.
 */
public class EmergencyFragment extends GlobalHomeFragment {

    private Tracker tracker;
    private View mRootView;

    /**
     * The cast means this fragment only works inside HomeActivity.
     */
    private HomeActivity activity;

    private ListView list;
    /**
     * Backs both the adapter and the click handler, so a tapped position indexes the same row the
     * list shows.
     */
    private List<ParseObject> mEmergencies = new ArrayList<>();


    public static EmergencyFragment newInstance() {
        return new EmergencyFragment();
    }

    // Required empty public constructor
    public EmergencyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeActivity)getActivity();
        setHasOptionsMenu(true);
        // Kept across configuration changes, so onCreate runs once while onCreateView runs for
        // each new activity.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained fragment outlives its activity: each new view belongs to the current one.
        activity = (HomeActivity)getActivity();

        mRootView = inflater.inflate(R.layout.fragment_emergency, container, false);

        list = (ListView)mRootView.findViewById(R.id.list_emergencies);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the user still places the call.
                Intent i = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + mEmergencies.get(position).get("telefono")));
                startActivity(i);
            }
        });

        // Progress is shown first; every path through setupData replaces it with another state.
        activity.showProgress();

        setupData();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker is fetched on each resume and may be null if the application has none.
        tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();

        if (tracker != null) {
            tracker.setScreenName("Emergency - Fragment");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void setupData() {

        // Clearing the list and removing the adapter means a newly created view shows no rows from
        // an earlier load.
        mEmergencies.clear();
        list.setAdapter(null);

        if(AyudaMotosApplication.connection(activity.context)) {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("emergencia");
            query.whereEqualTo("estado", true);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> emergencies, ParseException e) {
                    if (e == null) {
                        // A query from an earlier view of this retained fragment may have filled it.
                        mEmergencies.clear();
                        mEmergencies.addAll(emergencies);
                        if (mEmergencies.size() > 0) {
                            list.setAdapter(new ParseListEmergencyAdapter(activity.context, R.layout.parse_list_item, mEmergencies, 2));
                            activity.showContent();
                        } else {
                            activity.showEmpty();
                        }
                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                        activity.showEmpty();
                    }
                }
            });
        }else {

            activity.showOffline();

        }
    }
}
