/*
 * Shows only the categories from the shared mCategoryList whose name matches one of three home
 * services, and opens a map for the row tapped. It runs no query of its own, so it depends on the
 * list the home grid has already loaded. onCreateView wires the click, shows progress and calls
 * setupData, which rebuilds the shared mMeVare list, binds it to the list view and tells the host
 * HomeActivity which state to show.
 */
package co.elrarix.ayudamotos.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;
import co.elrarix.ayudamotos.adapter.ParseListEmergencyAdapter;
import co.elrarix.ayudamotos.fragment.GlobalHomeFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseObject;

public class BeachedFragment extends GlobalHomeFragment {

    private Tracker tracker;
    private View mRootView;

    private HomeActivity activity;

    private ListView list;


    public static BeachedFragment newInstance() {
        return new BeachedFragment();
    }

    // Required empty public constructor
    public BeachedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeActivity)getActivity();
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained fragment outlives its activity: each new view belongs to the current one.
        activity = (HomeActivity)getActivity();

        mRootView = inflater.inflate(R.layout.fragment_beached, container, false);


        list = (ListView)mRootView.findViewById(R.id.list_emergencies);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position indexes mMeVare directly, which works because the adapter set in
            // setupData wraps that same list.
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Open the map for the selected service
                Intent i = MapActivity.newIntent(getActivity(), AyudaMotosApplication.mMeVare.get(position));
                startActivity(i);


            }
        });

        // setupData runs synchronously, so this progress state is replaced before the view is even
        // returned.
        activity.showProgress();

        setupData();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get tracker.
        tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();

        if (tracker != null) {
            // Set screen name.
            tracker.setScreenName("Beached - Fragment");

            // Send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void setupData() {

        int tam = AyudaMotosApplication.mCategoryList.size();

        // Cleared first so that recreating the view of this retained fragment does not add the
        // same categories twice.
        AyudaMotosApplication.mMeVare.clear();

        list.setAdapter(null);

        // Connectivity is checked even though the data is already in memory; when offline, mMeVare
        // stays empty and the list has no adapter.
        if(AyudaMotosApplication.connection(activity.context)) {

            // The size is taken before filtering: if categories are loaded but none match the
            // three names, an empty adapter is still set and content is shown rather than the
            // empty state.
            if (tam > 0) {


                for (ParseObject data : AyudaMotosApplication.mCategoryList ) {

                    // The match is exact and case- and accent-sensitive, so a category renamed on
                    // the server drops out of this list.
                    if (data.getString("nombre").equals("Mecánico a domicilio") || data.getString("nombre").equals("Grua a domicilio") || data.getString("nombre").equals("Despinche a domicilio")) {
                        AyudaMotosApplication.mMeVare.add(data);
                    }
                }

                list.setAdapter(new ParseListEmergencyAdapter(activity.context, R.layout.parse_list_item, AyudaMotosApplication.mMeVare,1));
                activity.showContent();

            } else {
                activity.showEmpty();
            }

        }else {

            activity.showOffline();

        };

    }
}
