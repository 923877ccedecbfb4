/*
 * Builds the motorcycle-ad search form, which has six spinners for type, brand, model, engine
 * size, department and city. HomeActivity's setup methods fill the spinners. Each choice is read
 * back by its position from static lists on AyudaMotosApplication, so each spinner's rows must
 * line up with its list. The brand and department listeners reload the model and city spinners
 * when a parent choice changes. The search button opens FindAdFragment in the content container.
 * The map button goes through startMapActivity, which checks location providers before it launches
 * MapActivity with the same six values.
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
import co.elrarix.ayudamotos.fragment.home.find.FindAdFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SearchAdFragment extends GlobalHomeFragment {
    
	private View mRootView;
	/**
	 * Set in onCreate and again in every onCreateView. The listeners and setup calls below go
	 * through it, so it must be the activity that owns the current view.
	 */
	private HomeActivity activity;
	private Spinner selTipoMoto;
	private Spinner selMarca;
	private Spinner selModelo;
	private Spinner selCilindraje;
	private Spinner selDepartamentos;
	private Spinner selCiudades;
	/**
	 * Null until the first onResume. Every send checks for null, so a tap handled before then logs
	 * nothing.
	 */
	private Tracker tracker;

	public static SearchAdFragment newInstance() {
        return new SearchAdFragment();
    }

    public SearchAdFragment() {
    	
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activity = (HomeActivity) getActivity();
        setHasOptionsMenu(true);
        // The retained instance keeps its fields across configuration changes; onCreateView
        // takes the new activity and rebuilds the spinners each time.
        setRetainInstance(true);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained fragment outlives its activity: each new view belongs to the current one.
		activity = (HomeActivity) getActivity();
		
		mRootView = inflater.inflate(R.layout.fragment_search, container, false);
		
		//Configurar controles
		selTipoMoto = (Spinner) mRootView.findViewById(R.id.selector_search_tipoMoto);
		selMarca = (Spinner) mRootView.findViewById(R.id.selector_search_marca);
		selModelo = (Spinner) mRootView.findViewById(R.id.selector_search_modelo);
		selCilindraje = (Spinner) mRootView.findViewById(R.id.selector_search_cilindraje);
		selDepartamentos = (Spinner) mRootView.findViewById(R.id.selector_search_departamentos);
		selCiudades = (Spinner) mRootView.findViewById(R.id.selector_search_ciudad);
		
		selMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Position 0 means no brand selected
				if (position != 0){
					// mMarcas is indexed by the spinner position, so a brand at position 3 reloads
					// selModelo with mMarcas.get(3). Position 0 passes null rather than
					// mMarcas.get(0).
					activity.setupModelos(AyudaMotosApplication.mMarcas.get(position), selModelo, true, null);
				}else{
					activity.setupModelos(null, selModelo, true, null);
				}
			}
		});
		selDepartamentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Unlike the brand listener, position 0 is passed straight through, so
				// mDepartamentos needs an entry for every spinner row, including the first.
				activity.setupCiudades(AyudaMotosApplication.mDepartamentos.get(position), selCiudades, null);
			}
		});
		
		//Configurar botones
		mRootView.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Fragment fragment;
				// Each spinner position is used directly as a list index. For example,
				// selCilindraje at position 2 sends mCilindrajes.get(2). mMarcas is indexed as
				// well, though the condition does not test its size.
				if (AyudaMotosApplication.mTiposMoto.size() > 0 &&
					AyudaMotosApplication.mModelos.size() > 0 && 
					AyudaMotosApplication.mCilindrajes.size() > 0 && 
					AyudaMotosApplication.mCiudades.size() > 0) {
									
					fragment = FindAdFragment.newInstance(
							AyudaMotosApplication.mCategorySelected,
							AyudaMotosApplication.mTiposMoto.get(selTipoMoto.getSelectedItemPosition()),
							AyudaMotosApplication.mMarcas.get(selMarca.getSelectedItemPosition()),
							AyudaMotosApplication.mModelos.get(selModelo.getSelectedItemPosition()),
							AyudaMotosApplication.mCilindrajes.get(selCilindraje.getSelectedItemPosition()),
							AyudaMotosApplication.mCiudades.get(selCiudades.getSelectedItemPosition()));
					
					FragmentManager fragmentManager = getFragmentManager();
					// Replacing the container and adding to the back stack means Back pops
					// FindAdFragment and shows this form again.
					fragmentManager.beginTransaction()
								   .replace(R.id.container_content, fragment)
								   .addToBackStack(null)
								   .commit();					
				}else{
					
					Toast.makeText(getActivity(), "Existen campos sin completar", Toast.LENGTH_SHORT).show();
				}
				
				// Runs after either branch, so the event is logged even when the toast rejected
				// the search.
				if (tracker != null) {
			        tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Search Ad - Action").build());
			    }
			}
		});	
		
		mRootView.findViewById(R.id.btn_search_map).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startMapActivity();
				
				if (tracker != null) {
					tracker.send(new HitBuilders.EventBuilder()
					    .setCategory("Action")
					    .setAction("Search Ad On Map - Action")
					    .build());
				}
			}
		});
				
		// Progress is shown first. With a connection, the five setup calls run and showContent
		// follows. Without one, showEmpty is called and none of the spinners is set up here.
		activity.showProgress();
		if (AyudaMotosApplication.connection(HomeActivity.context)) {
			activity.setupCilindrajes(selCilindraje, true, null);
			activity.setupTiposMoto(selTipoMoto, true, null);
			activity.setupMarcas(selMarca, true, null);
			// Models start with a null brand. The brand listener reloads them once a brand is
			// chosen.
			activity.setupModelos(null, selModelo, true, null);
			activity.setupDepartamentos(selDepartamentos, null);
			
			activity.showContent();
		}else{
			activity.showEmpty();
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
	        tracker.setScreenName("Search Ad - Fragment");
	        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	    }
	}
	
	/**
	 * Location comes first: if both the GPS and network providers are off, it shows a toast, opens
	 * the system location settings and never reaches the field check. If either provider is on, it
	 * applies the same four-list check as the search button and starts MapActivity with the six
	 * selections.
	 */
	private void startMapActivity() {
				
		LocationManager lm = (LocationManager) getActivity()
												.getApplicationContext()
												.getSystemService(Context.LOCATION_SERVICE);
		
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && 
			!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(getActivity().getApplicationContext(), 
					       "La ubicaci\u00f3n no est\u00e1 disponible", 
					       Toast.LENGTH_LONG).show();
			
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								
		}else{
													
			if (AyudaMotosApplication.mTiposMoto.size() > 0 &&
				AyudaMotosApplication.mModelos.size() > 0 && 
				AyudaMotosApplication.mCilindrajes.size() > 0 && 
				AyudaMotosApplication.mCiudades.size() > 0) {					
				
				Intent intent = MapActivity.newIntent(
						getActivity(),
						AyudaMotosApplication.mCategorySelected,
						AyudaMotosApplication.mTiposMoto.get(selTipoMoto.getSelectedItemPosition()),
						AyudaMotosApplication.mMarcas.get(selMarca.getSelectedItemPosition()),
						AyudaMotosApplication.mModelos.get(selModelo.getSelectedItemPosition()),
						AyudaMotosApplication.mCilindrajes.get(selCilindraje.getSelectedItemPosition()),
						AyudaMotosApplication.mCiudades.get(selCiudades.getSelectedItemPosition()));
				
				startActivity(intent);
							
			}else{
				
				Toast.makeText(getActivity(), "Existen campos sin completar", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
