/*
 * Shows a grid of active motorcycle ads ("anuncio" rows) that match the filters chosen before the
 * fragment was created. newInstance puts the filters' object ids into the arguments bundle and
 * keeps the objects themselves in the new fragment's fields. onCreate reads the ids back.
 * onCreateView sets up the grid and calls loadData, whose background query puts its results in
 * mObjectList before renderView builds or refills the adapter. The host must be a HomeActivity,
 * because its showProgress, showContent, showEmpty and showOffline calls switch the visible state.
 * The filter objects only reach the map screen.
 */
package co.elrarix.ayudamotos.fragment.home.find;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.LoginActivity;
import co.elrarix.ayudamotos.activity.main.AccountActivity;
import co.elrarix.ayudamotos.activity.main.DetailActivity;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;
import co.elrarix.ayudamotos.adapter.ParseListAdAdapter;
import co.elrarix.ayudamotos.dialog.AboutDialogFragment;
import co.elrarix.ayudamotos.fragment.GlobalOtherFragment;
import co.elrarix.ayudamotos.geolocation.Geolocation;
import co.elrarix.ayudamotos.view.GridSpacingItemDecoration;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link FindAdFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FindAdFragment extends GlobalOtherFragment
        implements ParseListAdAdapter.PoiViewHolder.OnItemClickListener
{
    /**
     * Bundle keys under which newInstance stores the chosen filters' object ids; onCreate reads
     * each one back with an empty-string default, so an absent key and an unchosen filter look the
     * same.
     */
    private static  final String ARGUMENT_CILINDRAJE = "cilindraje_query";
    private static  final String ARGUMENT_CIUDAD = "ciudad_query";
    private static  final String ARGUMENT_MARCA = "marca_query";
    private static  final String ARGUMENT_MODELO = "modelo_query";
    private static  final String ARGUMENT_TIPO_MOTO = "tipo_moto_query";
    private static  final String ARGUMENT_CATEGORY_ID = "category_id";
    private static  final String DIALOG_ABOUT = "about";
    /**
     * Filter ids read from the arguments; loadData treats null or empty as "not chosen" and adds
     * no constraint for that filter.
     */
    private  String mMarcaId;
    private  String mModeloId;
    private  String mCategoryId;
    private  String mCilindrajeId;
    private  String mTipoMotoId;
    private  String mCiudadId;
    private Tracker tracker;

    private View mRootView;
    private Geolocation mGeolocation = null;
    private Location mLocation = null;
    /**
     * Ads returned by the query, in the order they were received; the adapter is built on this
     * list, onItemClick indexes into it, and each completed query replaces its contents.
     */
    private List<ParseObject> mObjectList = new ArrayList<>();
    private ParseListAdAdapter mAdapter;
    /**
     * Host captured in onCreate and again in onCreateView, so a retained instance follows each new
     * host; the cast means any other host activity throws ClassCastException there.
     */
    private HomeActivity activity;

    // Selected search filters
    private ParseObject mMarca;
    private ParseObject mModelo;
    private ParseObject mCilindraje;
    private ParseObject mTipoMoto;
    private ParseObject mCiudad;
    private ParseObject mCategoria;

    /**
     * Every filter except categoria may be null and is then left out of the bundle; a null
     * categoria throws NullPointerException at its getObjectId call.
     */
    public static FindAdFragment newInstance(ParseObject categoria, ParseObject tipoMoto,
                                             ParseObject marca, ParseObject modelo,
                                             ParseObject cilindraje, ParseObject ciudad) {
        FindAdFragment fragment = new FindAdFragment();
        Bundle args = new Bundle();

        if (cilindraje != null)
            args.putString(ARGUMENT_CILINDRAJE, cilindraje.getObjectId());
        if (tipoMoto != null)
            args.putString(ARGUMENT_TIPO_MOTO, tipoMoto.getObjectId());
        if (ciudad != null)
            args.putString(ARGUMENT_CIUDAD, ciudad.getObjectId());
        if (marca != null)
            args.putString(ARGUMENT_MARCA, marca.getObjectId());
        if (modelo != null)
            args.putString(ARGUMENT_MODELO, modelo.getObjectId());

        args.putString(ARGUMENT_CATEGORY_ID, categoria.getObjectId());

        // Instance objects
        fragment.mCategoria = categoria;
        // The bundle carries only ids, while startMapActivity needs whole objects, so they are
        // kept in this fragment's fields as well.
        fragment.mCiudad = ciudad;
        fragment.mTipoMoto = tipoMoto;
        fragment.mMarca = marca;
        fragment.mModelo = modelo;
        fragment.mCilindraje = cilindraje;

        fragment.setArguments(args);
        return fragment;
    }

    public FindAdFragment() { }

    /**
     * With setRetainInstance(true) this object, with its list and adapter, survives configuration
     * changes: onCreate runs once, while onCreateView runs again for each new view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeActivity) getActivity();
        setHasOptionsMenu(true);
        setRetainInstance(true);

        Bundle args = getArguments();
        // With no arguments the id fields stay null, and loadData then skips every filter, because
        // it checks for null as well as empty.
        if (args != null) {
            mCategoryId = args.getString(ARGUMENT_CATEGORY_ID, "");
            mMarcaId = args.getString(ARGUMENT_MARCA, "");
            mModeloId = args.getString(ARGUMENT_MODELO, "");
            mCilindrajeId = args.getString(ARGUMENT_CILINDRAJE, "");
            mTipoMotoId = args.getString(ARGUMENT_TIPO_MOTO, "");
            mCiudadId = args.getString(ARGUMENT_CIUDAD, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (HomeActivity) getActivity();
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_find_list, container, false);

        // Progress is shown first and replaced later by content, empty or offline; offline, the
        // grid is never set up and no query runs.
        activity.showProgress();
        // verify if the connection is avaible
        if(AyudaMotosApplication.connection(activity.context)){
            // Initialize recyclerView
            setupRecyclerView();

            // Execute query search
            loadData();
        } else {
            activity.showOffline();
        }
        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // mAdapter stays null until the first non-empty result has rendered, and nothing here
        // assigns mGeolocation, so both calls are guarded.
        if (mAdapter != null)
            mAdapter.stop();

        if (mGeolocation != null)
            mGeolocation.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the retained instance does not keep the destroyed view; loadData and
        // getRecyclerView treat null as "no view attached".
        mRootView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_poi_list, menu);
    }

    /**
     * Called before the menu is shown, so the login/logout items follow the current session;
     * exactly one of the two is visible at a time.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // See if we have a user logged in
        final ParseUser user = ParseUser.getCurrentUser();

        // Showing/hiding option menu
        final MenuItem mnuLogout = menu.findItem(R.id.menu_logout);
        final MenuItem mnuLogin = menu.findItem(R.id.menu_login);
        if (user != null) {
            mnuLogout.setVisible(true);
            mnuLogin.setVisible(false);
        } else {
            mnuLogout.setVisible(false);
            mnuLogin.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item handled in the switch counts as consumed; unknown ids go to the superclass.
        boolean isConsumed = true;
        switch (item.getItemId()) {
            case R.id.menu_logout:
                ParseUser.logOut();
                // Starts an intent of the log in activity
                Intent intentLogout = LoginActivity.newIntent(getActivity());
                // Together with finishing the host, these flags bring up the login screen after
                // logout without leaving the home screen behind it.
                intentLogout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentLogout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentLogout);
                activity.finish();
                break;
            case R.id.menu_login:
                Intent intentLogin = LoginActivity.newIntent(getActivity());
                startActivity(intentLogin);
                break;
            case R.id.menu_account:
                Intent intentAccount = AccountActivity.newIntent(getActivity());
                startActivity(intentAccount);
                break;
            case R.id.menu_rate:
                // The store address comes from a format string resource, with the package name as
                // its argument.
                String url = getString(
                        R.string.app_store_uri,
                        AyudaMotosApplication.getContext().getPackageName()
                );
                startWebActivity(url);
                break;
            case R.id.menu_about:
                showAboutDialog();
                break;
            case R.id.menu_map:
                startMapActivity();
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    /**
     * Callback method from ParseListAdAdapter.PoiViewHolder.OnItemClickListener
     *
     * Listen for clicked ParseObjects
     *
     * @param v View
     * @param position ParseObject position in the adapter
     * @param itemId Item id
     * @param viewType Type of card
     */
    @Override
    public void onItemClick(View v, int position, long itemId, int viewType) {
        // Get poi position
        int poiPosition = mAdapter.getPoiPosition(position);

        // Get ParseObject from ArrayList
        ParseObject anuncio = mObjectList.get(poiPosition);
        // The adapter position is passed through getPoiPosition before it indexes mObjectList, so
        // the adapter's row numbering is translated into a list index; the detail screen receives
        // only the ad's object id.
        Intent intent = DetailActivity.newIntent(getActivity(), anuncio.getObjectId());

        // Starts a scale up animation on android version 16 or higher
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // The detail screen scales up from the clicked card's full bounds, 0,0 to its width
            // and height; below API 16 the plain start is used, since ActivityOptions.toBundle is
            // not available there.
            @SuppressWarnings("deprecation")
            ActivityOptions options = ActivityOptions
                    .makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
            getActivity().startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tracker is fetched again on every resume and may be null, in which case no screen
        // view is sent.
        tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();
        if (tracker != null) {
            tracker.setScreenName("Find Ad - Fragment");
            // Send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Builds a nested query for ads in the chosen city whose moto matches the moto filters,
     * limited to estado true and sorted newest first. It runs in the background and replaces the
     * list's contents with the results on the callback. Nothing happens when no view is attached.
     */
    private void loadData(){
        if(mRootView != null){
            // verify if the connection is avaible
            if(AyudaMotosApplication.connection(activity.context)){

                ParseQuery<ParseObject> queryAnuncios = ParseQuery.getQuery("anuncio");
                ParseQuery<ParseObject> innerQueryModelo = ParseQuery.getQuery("modelo");
                // queryMoto is always attached to the ad query; with no moto filters it matches
                // every moto, so only city and estado then narrow the ads.
                ParseQuery<ParseObject> queryMoto = ParseQuery.getQuery("moto");

                if (mCiudadId != null && !mCiudadId.isEmpty()) {
                    // A pointer built from the id alone is enough for the equality match; no
                    // object is fetched.
                    ParseObject parseCity = ParseObject.createWithoutData("ciudad", mCiudadId);
                    queryAnuncios.whereEqualTo("ciudad", parseCity);
                }

                // The model constraint sits inside the brand check, so a model id without a brand
                // id adds no constraint.
                if (mMarcaId != null && !mMarcaId.isEmpty()) {
                    // Example: brand B with model M limits models to objectId M and marca B, while
                    // brand B alone matches every model of B.
                    if (mModeloId != null && !mModeloId.isEmpty())
                        innerQueryModelo.whereEqualTo("objectId", mModeloId);

                    // Query with one of its attributes
                    ParseObject parseBrand = ParseObject.createWithoutData("marca", mMarcaId);
                    innerQueryModelo.whereEqualTo("marca", parseBrand);
                    queryMoto.whereMatchesQuery("modelo", innerQueryModelo);
                }

                if (mTipoMotoId != null && !mTipoMotoId.isEmpty()) {
                    // Query with one of its attributes
                    ParseObject parseTypeMoto = ParseObject.createWithoutData("tipoMoto", mTipoMotoId);
                    queryMoto.whereEqualTo("tipoMoto", parseTypeMoto);
                }

                if (mCilindrajeId != null && !mCilindrajeId.isEmpty()) {
                    // Query with one of its attributes
                    ParseObject parseCilindraje = ParseObject.createWithoutData("cilindraje", mCilindrajeId);
                    queryMoto.whereEqualTo("cilindraje", parseCilindraje);
                }

                // This query will check anuncio referencing moto
                queryAnuncios.whereMatchesQuery("moto", queryMoto);
                queryAnuncios.orderByDescending("updatedAt");
                queryAnuncios.whereEqualTo("estado", true);
                queryAnuncios.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> anuncios, ParseException e) {
                        // The view is gone once the user has left the screen; a later view runs
                        // its own query.
                        if (mRootView == null)
                            return;
                        // On error a debug log line is written and the offline state is shown.
                        if (e == null) {
                            if (anuncios.size() > 0) {
                                // Results replace what the list held, so a query rerun for a new
                                // view shows each ad once; then the adapter is created or refilled.
                                mObjectList.clear();
                                for (int i = 0; i < anuncios.size(); i++)
                                    mObjectList.add(anuncios.get(i));

                                renderView();
                                activity.showContent();
                                // The find succeeded.
                            } else {
                                activity.showEmpty();
                            }
                        } else {
                            // Something went wrong.
                            Log.d("score", "Error: " + e.getMessage());
                            activity.showOffline();
                        }
                    }
                });
            } else {
                activity.showOffline();
            }
        }
    }

    /**
     * Creates or refills the adapter, then attaches the spacing decoration, the animator, the
     * adapter and a scroll listener. Must run while the view exists, because getRecyclerView would
     * otherwise return null.
     */
    private void renderView() {
        // Assign adapter to recycle view
        RecyclerView homeRecycler = getRecyclerView();
        // A recycler with no adapter marks the first render; later calls reuse mAdapter with the
        // current list and span count.
        if (homeRecycler.getAdapter() == null)
            mAdapter = new ParseListAdAdapter(
                    mObjectList, this, getGridSpanCount(), mLocation, 1
            );
        else
            mAdapter.refill(
                    mObjectList, this, getGridSpanCount(), mLocation, 1
            );

        // setup recyclerView
        // item size is not fixed
        homeRecycler.setHasFixedSize(false);

        // add padding item decoration
        RecyclerView.ItemDecoration itemDecoration = new GridSpacingItemDecoration(
                getResources().getDimensionPixelSize(
                        R.dimen.fragment_poi_list_recycler_item_padding
                )
        );
        homeRecycler.addItemDecoration(itemDecoration);

        // add simple animator
        homeRecycler.setItemAnimator(new DefaultItemAnimator());

        // add adapter
        homeRecycler.setAdapter(mAdapter);

        // add scroll listener to know when user scroll down or up
        homeRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int mCounter = 0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // disables animation once the user starts dragging
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mCounter = 0;
                }
                // Once the user starts dragging, item animation is switched off in the adapter;
                // nothing in this listener switches it back on.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mAdapter.setAnimationEnabled(false);
                }
            }

        });
    }

    /*
     * Search for recyclerView on inflated view
     */
    private RecyclerView getRecyclerView() {
        // Returns null when no view is inflated; setupRecyclerView and renderView use the result
        // unchecked.
        return (RecyclerView) (mRootView != null ?
                mRootView.findViewById(R.id.fragment_poi_list_recycler) : null);
    }

    /*
     * Creates grid layout manager to be sets on recycler view
     */
    private void setupRecyclerView(){
        // The layout manager gets the span count for the current screen width, and renderView
        // computes it again for the adapter.
        GridLayoutManager glm = new GridLayoutManager(getActivity(), getGridSpanCount());
        glm.setOrientation(GridLayoutManager.VERTICAL);
        RecyclerView homeRecycler = getRecyclerView(); // get recyclerView
        homeRecycler.setLayoutManager(glm); // add layout manager
    }

    /*
     * Finds out how many columns must be created to fill the screen
     * Based on cardView width
     */
    private int getGridSpanCount() {
        // Rounds screen width divided by cell width: a 1080 px screen with a 320 px cell gives
        // 3.375, so 3 columns; 1080 / 432 = 2.5 rounds up to 3.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float screenWidth = outMetrics.widthPixels;
        // the fixed item size is given in dimens file
        float cellWidth = getResources().getDimension(R.dimen.fragment_poi_list_recycler_item_size);
        return (Math.round(screenWidth / cellWidth));
    }

    /*
     * Call about dialog
     */
    private void showAboutDialog(){
        FragmentManager fm = getFragmentManager();
        DialogFragment about = AboutDialogFragment.newInstance();
        // Setting the target lets the dialog reach this fragment through getTargetFragment, with
        // request code 0.
        about.setTargetFragment(this, 0);
        about.show(fm, DIALOG_ABOUT);
    }

    /*
     * Starts the map activity
     */
    private void startMapActivity() {
        // With location services off, a toast explains this and the system location settings open
        // instead of the map.
        boolean gpsEnable = AyudaMotosApplication.locationServiceEnable(getActivity().getApplicationContext());
        if(gpsEnable){
            // This fragment's filter objects are forwarded.
            Intent intent = MapActivity.newIntent(getActivity(), mCategoria, mTipoMoto, mMarca, mModelo, mCilindraje, mCiudad);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "La ubicación no está disponible", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    private void startWebActivity(String url){
        // If no app can open the URL, the ActivityNotFoundException is caught and nothing else
        // happens.
        try {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(webIntent);
        } catch (ActivityNotFoundException ex) { }
    }
}
