/*
 * Builds the parts search form from brand, department and city spinners. Choosing a department
 * makes HomeActivity reload the city spinner. The brand spinner has no listener and is read only
 * when a button is tapped. Both buttons turn spinner positions into entries of the static
 * mCiudades and mMarcas lists. The search button opens FindCompanyFragment with the fixed value 3,
 * the city and the brand. The map button checks the city list, then the location providers, and
 * launches MapActivity with the city, the brand and the same 3. Each tap logs an analytics event
 * once onResume has fetched the tracker.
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

public class SearchPartFragment extends GlobalHomeFragment {
    
	private View mRootView;
	/**
	 * Set in onCreate and again in every onCreateView, so the listener and setup calls reach the
	 * activity that owns the current view.
	 */
	private HomeActivity activity;
	private Spinner selDepartamentos;
	private Spinner selCiudades;
	private Spinner selMarca;
	/**
	 * Null until the first onResume. The null checks drop any event sent before then.
	 */
	private Tracker tracker;

	public static SearchPartFragment newInstance() {
        return new SearchPartFragment();
    }

	public SearchPartFragment() {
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
				
		mRootView = inflater.inflate(R.layout.fragment_search_part, container, false);
	
		//Configurar controles
		selMarca = (Spinner) mRootView.findViewById(R.id.selector_search_marca);
		selDepartamentos = (Spinner) mRootView.findViewById(R.id.selector_search_departamentos);
		selCiudades = (Spinner) mRootView.findViewById(R.id.selector_search_ciudad);	
		
		selDepartamentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {	
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 is passed straight through, so mDepartamentos must have an entry for
				// every spinner row.
				activity.setupCiudades(AyudaMotosApplication.mDepartamentos.get(position), selCiudades, null);
			}

		});
	
		//Configurar botones
		mRootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Fragment fragment;
				// Only mCiudades is tested, yet mMarcas is also indexed by position. For example,
				// selMarca at position 1 sends mMarcas.get(1).
				if (AyudaMotosApplication.mCiudades.size() > 0) {					
					
					// 3 matches the last argument of MapActivity.newIntent below. The brand fills
					// the slot where SearchCompanyFragment passes null.
					fragment = FindCompanyFragment.newInstance(
							3,
							AyudaMotosApplication.mCategorySelected,
							AyudaMotosApplication.mCiudades.get(selCiudades.getSelectedItemPosition()),
							AyudaMotosApplication.mMarcas.get(selMarca.getSelectedItemPosition()));
					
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
			        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Search Part - Action").build());
			    }
			}
		});
		
		mRootView.findViewById(R.id.btn_search_map).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LocationManager lm = (LocationManager) getActivity()
																.getApplicationContext()
																.getSystemService(Context.LOCATION_SERVICE);
				
				// The city check runs before the provider check. With an empty list, only the
				// toast appears, and no settings screen is opened.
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
								AyudaMotosApplication.mMarcas.get(selMarca.getSelectedItemPosition()),
								3);
						
						startActivity(intent);
										
						
					}
				}else{
					
					Toast.makeText(getActivity(), "Existen campos sin completar", Toast.LENGTH_SHORT).show();
				}
				
				// Sent on every tap, whichever branch ran.
				if (tracker != null) {
					tracker.send(new HitBuilders.EventBuilder()
					    .setCategory("Action")
					    .setAction("Search Part On Map - Action")
					    .build());
				}
			}
		});
		
		// Departments and brands are set up only with a connection. Offline, showOffline is
		// called, and neither spinner is set up here.
		activity.showProgress();
		if (AyudaMotosApplication.connection(HomeActivity.context)) {			
			
			activity.setupDepartamentos(selDepartamentos, null);
			activity.setupMarcas(selMarca, true, null);
			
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
	        tracker.setScreenName("Search Part - Fragment");
	        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	    }
	}
}
