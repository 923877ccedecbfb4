/*
 * Builds the company search form, which has only department and city spinners. Choosing a
 * department makes HomeActivity reload the city spinner. The city is read back by its spinner
 * position from the static mCiudades list. The search button opens FindCompanyFragment with the
 * fixed value 1 and the city. The map button launches MapActivity with the city, a null fourth
 * argument and the same 1. Both buttons log an analytics event through the tracker fetched in
 * onResume.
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

public class SearchCompanyFragment extends GlobalHomeFragment {
    
	private View mRootView;
	/**
	 * Set in onCreate and again in every onCreateView, so the department listener and the setup
	 * calls use the activity that owns the current view.
	 */
	private HomeActivity activity;
	/**
	 * Null until the first onResume. The null checks drop any event sent before then.
	 */
	private Tracker tracker;
	private Spinner selDepartamentos;
	private Spinner selCiudades;
	
	public static SearchCompanyFragment newInstance() {
        return new SearchCompanyFragment();
    }

	public SearchCompanyFragment() {
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity = (HomeActivity) getActivity();
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained fragment outlives its activity: each new view belongs to the current one.
		activity = (HomeActivity) getActivity();
				
		mRootView = inflater.inflate(R.layout.fragment_search_company, container, false);
		
		selDepartamentos = (Spinner) mRootView.findViewById(R.id.selector_search_departamentos);
		selCiudades = (Spinner) mRootView.findViewById(R.id.selector_search_ciudad);
		
		selDepartamentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 is passed straight through, so mDepartamentos needs an entry for
				// every spinner row, including the first.
				activity.setupCiudades(AyudaMotosApplication.mDepartamentos.get(position), selCiudades, null);
			}

		});
		
		//Configurar botones
		mRootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Fragment fragment;
				// Only the city list is tested. With selCiudades at position 0, the first entry of
				// mCiudades is sent.
				if (AyudaMotosApplication.mCiudades.size() > 0) {
												
					// The same 1 goes as the last argument to MapActivity.newIntent below.
					// SearchPartFragment pairs 3 with both calls in the same way.
					fragment = FindCompanyFragment.newInstance(
							1,
							AyudaMotosApplication.mCategorySelected,
							AyudaMotosApplication.mCiudades.get(selCiudades.getSelectedItemPosition()),null);
					
					FragmentManager fragmentManager = getFragmentManager();
					// Adding to the back stack lets Back leave FindCompanyFragment and show this
					// form again.
					fragmentManager.beginTransaction()
								   .replace(R.id.container_content, fragment)
								   .addToBackStack(null)
								   .commit();
					
					
				}else{
					
					Toast.makeText(getActivity(), "Existen campos sin completar", Toast.LENGTH_SHORT).show();
				}
				
				if (tracker != null) {
			        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Search Company - Action").build());
			    }
			}
		});
		
		mRootView.findViewById(R.id.btn_search_map).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Fetched before the city check but used only when mCiudades is non-empty.
				LocationManager lm = (LocationManager) getActivity()
																.getApplicationContext()
																.getSystemService(Context.LOCATION_SERVICE);
				
				// The city check comes before the provider check here. With an empty list, only
				// the toast appears, and no settings screen is opened.
				if (AyudaMotosApplication.mCiudades.size() > 0) {
					
					if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && 
						!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						Toast.makeText(getActivity().getApplicationContext(), 
								       "La ubicaci\u00f3n no est\u00e1 disponible", 
								       Toast.LENGTH_LONG).show();
						
						// The map is not started on this tap. After a provider is enabled, the
						// button has to be tapped again.
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
											
					}else{
												
						Intent intent = MapActivity.newIntent(
								getActivity(),
								AyudaMotosApplication.mCategorySelected,
								AyudaMotosApplication.mCiudades.get(selCiudades.getSelectedItemPosition()),
								null,
								1);
						
						startActivity(intent);
										
						
					}
				}else{
					
					Toast.makeText(getActivity(), "Existen campos sin completar", Toast.LENGTH_SHORT).show();
				}
				
				// Sent on every tap, whichever branch ran.
				if (tracker != null) {
					tracker.send(new HitBuilders.EventBuilder()
					    .setCategory("Action")
					    .setAction("Search Company On Map - Action")
					    .build());
				}
			}
		});
		
		activity.showProgress();
		// Only departments are set up here, and the city spinner is filled through the department
		// listener. Offline, showOffline is called instead and nothing is set up.
		if (AyudaMotosApplication.connection(HomeActivity.context)) {			
			
			activity.setupDepartamentos(selDepartamentos, null);
			
			activity.showContent();
		}else{
			activity.showOffline();
		}
				
		return mRootView;
	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		// Taken from the current activity's application on every resume, which also logs a screen
		// view.
		tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();
		if (tracker != null) {
	        tracker.setScreenName("Search Company - Fragment");
	        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	    }
	}
}
