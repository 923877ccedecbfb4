/*
 * Searches for accessory sellers in a chosen city, using department, city and accessory spinners
 * filled through the host HomeActivity. Choosing a department refills the city spinner. The list
 * button replaces the content area with FindCompanyFragment, and the map button opens MapActivity.
 * Both pass the shared selected category, the chosen city and accessory objects, and the constant
 * 2. Each button tap also sends an analytics event.
 */
package co.elrarix.ayudamotos.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;
import co.elrarix.ayudamotos.fragment.GlobalHomeFragment;
import co.elrarix.ayudamotos.fragment.home.find.FindCompanyFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SearchAccessoryFragment extends GlobalHomeFragment {
    private HomeActivity activity;
    private Spinner selAccesorios;
    private Spinner selDepartamentos;
    private Spinner selCiudades;
    private View mRootView;
    private Tracker tracker;

    public static SearchAccessoryFragment newInstance() {
        return new SearchAccessoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws ClassCastException if the host activity is not a HomeActivity, whose loaders fill
        // the spinners.
        activity = (HomeActivity) getActivity();

        setHasOptionsMenu(true);
        // The fragment instance is kept when the activity is recreated, so onCreateView refreshes
        // the activity reference each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained fragment outlives its activity: each new view belongs to the current one.
        activity = (HomeActivity) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_search_accessory, container, false);

        selAccesorios = (Spinner) mRootView.findViewById(R.id.selector_search_accessorios);
        selDepartamentos = (Spinner) mRootView.findViewById(R.id.selector_search_departamentos);
        selCiudades = (Spinner) mRootView.findViewById(R.id.selector_search_ciudad);

        // The department position indexes mDepartamentos, and setupCiudades refills selCiudades
        // for it, so the cities always follow the chosen department.
        selDepartamentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity.setupCiudades(AyudaMotosApplication.mDepartamentos.get(position), selCiudades, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mRootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the city list is checked before indexing; the selected positions are used
                // directly as indexes into mCiudades and mAccesorios.
                if(AyudaMotosApplication.mCiudades.size() > 0) {
                    Fragment fragment = FindCompanyFragment.newInstance(2,
                            AyudaMotosApplication.mCategorySelected,
                            AyudaMotosApplication.mCiudades.get(selCiudades.getSelectedItemPosition()),
                            AyudaMotosApplication.mAccesorios.get(selAccesorios.getSelectedItemPosition()));

                    FragmentManager fragmentManager = getFragmentManager();
                    // Adding the transaction to the back stack lets Back return to this search
                    // form.
                    fragmentManager.beginTransaction().replace(R.id.container_content, fragment).addToBackStack(null).commit();
                }else{
                    Toast.makeText(getActivity(), "Existen campos sin completar", Toast.LENGTH_SHORT).show();
                }

                if(tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Search Accessory - Action")
                            .build());
                }
            }
        });

        mRootView.findViewById(R.id.btn_search_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location service is needed only for the map search, to see whether any
                // location provider is on.
                LocationManager lm = (LocationManager) getActivity().getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);

                if(AyudaMotosApplication.mCiudades.size() > 0) {
                    // With neither GPS nor network location enabled, the map is not opened; a
                    // toast is shown and the system location settings open instead, so the user
                    // must tap again afterwards.
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                            !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        Toast.makeText(getActivity().getApplicationContext(), "La ubicación no está disponible", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } else {
                        Intent intent = MapActivity.newIntent(getActivity(),
                                AyudaMotosApplication.mCategorySelected,
                                AyudaMotosApplication.mCiudades.get(selCiudades.getSelectedItemPosition()),
                                AyudaMotosApplication.mAccesorios.get(selAccesorios.getSelectedItemPosition()),
                                2);

                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(getActivity(), "Existen campos sin completar", Toast.LENGTH_SHORT).show();
                }

                // The event is sent on every tap, whether or not the map was opened.
                if(tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Action")
                            .setAction("Search Accessory On Map - Action")
                            .build());
                }
            }
        });

        // Progress is shown until the loaders start (showContent) or, with no connection, the
        // offline state replaces it and no spinner is filled here.
        activity.showProgress();

        if(AyudaMotosApplication.connection(activity.context)){
            activity.setupDepartamentos(selDepartamentos, null);
            activity.setupAccesorios(selAccesorios, true);
            activity.showContent();
        }else{
            activity.showOffline();
        }

        return mRootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Get tracker.
        tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();

        if(tracker != null) {
            tracker.setScreenName("Search Accessory - Fragment");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
