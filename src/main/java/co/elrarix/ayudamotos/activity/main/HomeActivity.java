/*
 * Runs the main screen: a navigation drawer whose rows come from a shared category list, a content
 * area swapped by drawer choice, and location tracking published to a static field. onCreate
 * builds the location request and client and seeds the location from the platform's last known
 * fixes. It then sets up the toolbar, loads the category list (fixed entries plus rows fetched
 * with Parse) into AyudaMotosApplication.mCategoryListSlider, attaches the drawer adapter over
 * that list and finally opens position 0. A drawer click maps the row to a category position, and
 * selectDrawerItem picks a fragment or the contact activity while updating the selected category
 * and the title. The location client connects in onStart and disconnects in onStop; once
 * connected, periodic fused updates keep AyudaMotosApplication.lastLocation current.
 */
package co.elrarix.ayudamotos.activity.main;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.ParseModel.CategoryModel;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.controller.MainActivity;
import co.elrarix.ayudamotos.adapter.DrawerAdapter;
import co.elrarix.ayudamotos.fragment.home.BeachedFragment;
import co.elrarix.ayudamotos.fragment.home.EmergencyFragment;
import co.elrarix.ayudamotos.fragment.home.HomeFragment;
import co.elrarix.ayudamotos.fragment.home.SaveAdFragment;
import co.elrarix.ayudamotos.fragment.home.SearchAccessoryFragment;
import co.elrarix.ayudamotos.fragment.home.SearchAdFragment;
import co.elrarix.ayudamotos.fragment.home.SearchCompanyFragment;
import co.elrarix.ayudamotos.fragment.home.SearchPartFragment;
import co.elrarix.ayudamotos.view.DrawerDividerItemDecoration;
import co.elrarix.ayudamotos.view.ScrimInsetsFrameLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends MainActivity implements DrawerAdapter.CategoryViewHolder.OnItemClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private LocationRequest locationRequest;
	private GoogleApiClient locationClient;
    private DrawerLayout mDrawerLayout;
    private ScrimInsetsFrameLayout mDrawerScrimInsetsFrameLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * This is the title shown in the action bar. The drawer callbacks re-apply it each time the
     * drawer settles open or closed.
     */
    private CharSequence mTitle;
    private DrawerAdapter mDrawerAdapter;


	public static Intent newIntent(Context packageContext) {
		Intent intent = new Intent(packageContext, HomeActivity.class);
		// With CLEAR_TOP, if a HomeActivity already sits in the task, the activities above it are
		// finished, so home ends up on top without a second copy stacked above them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);

        AyudaMotosApplication application = (AyudaMotosApplication) getApplication();
        mTracker = application.getTracker();
        mTracker.setScreenName("Home - View");

		// Asks for high-accuracy fixes about every 5000 ms, and accepts them as often as every
		// 1000 ms when they are available sooner.
		locationRequest = LocationRequest.create();
		locationRequest.setFastestInterval(1000);
		locationRequest.setInterval(5000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The client is only built here. Connecting and disconnecting happen in onStart and
        // onStop, and updates start from onConnected.
        locationClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Seeds the shared location before the fused client connects, so readers have a value
        // right away; it is null when neither provider has a fix.
        AyudaMotosApplication.lastLocation = getLastKnownLocation(locationManager);

        // The order matters. setupRecyclerView creates mDrawerAdapter, and setupDrawer assigns
        // mDrawerLayout before calling selectDrawerItem(0), which uses both, so the drawer setup
        // has to come last.
        showToolbar(true);
		setupActionBar();
		setupRecyclerView();
		setupImageLoader();
        setupDrawer(savedInstanceState);
	}

	@Override
    public void onStart() {
        super.onStart();
        // Get an analytics instance from the context
        GoogleAnalytics mGA = GoogleAnalytics.getInstance(this);
        // Start reporting the activity through this analytics
        mGA.reportActivityStart(this);
        // Each connect leads to onConnected, which requests periodic updates again; onStop
        // disconnects the client.
        locationClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Get an analytics instance from the context
        GoogleAnalytics mGA = GoogleAnalytics.getInstance(this);
        // Stop reporting the activity through this analytics
        mGA.reportActivityStop(this);
        locationClient.disconnect();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

	    // The toggle handles the home button by opening or closing the drawer and reporting true,
	    // so that tap never reaches the superclass.
	    if (mDrawerToggle.onOptionsItemSelected(item)) {
	        return true;
	    }
	    // Handle your other action bar items...
        switch (item.getItemId()) {
        }
	    return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle's drawer indicator follows the new configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Every setTitle call in this class, including those in selectDrawerItem, lands both in
        // the support action bar and in mTitle for the drawer callbacks.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);

    }

    @Override
    public void onItemClick(View view, int position, long id, int viewType) {
        // The clicked adapter row is not the list index. The adapter converts it to a category
        // position, and selectDrawerItem converts back with getRecyclerPositionByCategory when it
        // highlights the row.
        final int categoryPosition = mDrawerAdapter.getCategoryPosition(position);
        selectDrawerItem(categoryPosition);
    }
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Without a toolbar in the layout, the action bar is left unset.
        if (toolbar == null) {
            return;
        }
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
	}
	
	private void setupRecyclerView() {
 	    // get recycler view
        RecyclerView recyclerView = getRecyclerView();
        // set a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Fills the shared list before the adapter is built, so the adapter starts with every
        // entry; loadCategoryList can block on its network query.
        loadCategoryList();
        // set adapter with item objects list
        if (recyclerView.getAdapter() == null) { // for restoring views
            mDrawerAdapter = new DrawerAdapter(AyudaMotosApplication.mCategoryListSlider, this);
        } else {
            mDrawerAdapter.refill(AyudaMotosApplication.mCategoryListSlider, this);
        }
        recyclerView.setAdapter(mDrawerAdapter);

        // add divider to the recycler view
        final List<Integer> dividerPositions = new ArrayList<>();
        // A single divider position, 5, is passed to the decoration, with spacing from the xxs
        // dimension.
        dividerPositions.add(5);
        RecyclerView.ItemDecoration dividerItemDecoration =
                new DrawerDividerItemDecoration(this, null, dividerPositions, getResources().getDimensionPixelSize(R.dimen.global_spacing_xxs));
        recyclerView.addItemDecoration(dividerItemDecoration);
	}

    private void setupDrawer(Bundle savedInstanceState) {
    	mTitle = getTitle();

        // Both views are kept in fields because selectDrawerItem uses them to close the drawer.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_main_layout);
        mDrawerScrimInsetsFrameLayout = (ScrimInsetsFrameLayout) findViewById(R.id.activity_main_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerLayout.setStatusBarBackgroundColor(AyudaMotosApplication.getValueOfAttribute(this, R.attr.colorPrimaryDark));
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu();
            }
		};
		
        // The toggle is the drawer listener, so the open and close callbacks above run and the
        // toolbar indicator tracks the drawer slide.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
 
        // Only a fresh start opens the home content. After a restore the fragment manager brings
        // back the previous fragment, and choosing position 0 again would replace it.
        if (savedInstanceState == null) {
        	selectDrawerItem(0);
        }
    }

    /** Swaps fragments in the main content view */
    public void selectDrawerItem(int position) {
    	Fragment fragment = null;
    	// Create a new fragment based on the selected position
    	
    	if ((position > 3) && (position != 15)) {
    		AyudaMotosApplication.mCategorySelected = AyudaMotosApplication.mCategoryListSlider.get(position);
    		// Highlight the selected item, update the title, and close the drawer
    		setTitle(AyudaMotosApplication.mCategoryListSlider.get(position).getName());
            loadImgCategory();
    	}

        // Positions 0 to 3 are the fixed entries that loadCategoryList inserts; case 0 uses a
        // literal title instead of the list name. Position 4 opens the ad search without a
        // connection check, while 10, 14, 15 and every other position need a connection. Offline,
        // those cases leave fragment null, so the content stays as it was, yet the highlight still
        // moves and the drawer closes.
        switch(position) {
            case 0: // Fragment HOME
                fragment = HomeFragment.newInstance();
                setTitle("AYUDAMOTOS");
                break;
            case 1: // Fragment NEW_AD
                fragment = SaveAdFragment.newInstance();
                setTitle(AyudaMotosApplication.mCategoryListSlider.get(position).getName());
                break;
            case 2: // Fragment BEACHED
                fragment = BeachedFragment.newInstance();
                setTitle(AyudaMotosApplication.mCategoryListSlider.get(position).getName());
                break;
            case 3: // Fragment EMERGENCY
                fragment = EmergencyFragment.newInstance();
                setTitle(AyudaMotosApplication.mCategoryListSlider.get(position).getName());
                break;
            case 4: // Fragment AD
                fragment = SearchAdFragment.newInstance();
                break;
            case 10: // Fragment ACCESSORY
                if (AyudaMotosApplication.connection(getApplicationContext()))
                    fragment = SearchAccessoryFragment.newInstance();
                break;
            case 14: // Fragment PARTS
		    	if (AyudaMotosApplication.connection(getApplicationContext()))
		    		fragment = SearchPartFragment.newInstance();
                break;
            case 15: // ACITIVITY CONTACT
                if (AyudaMotosApplication.connection(getApplicationContext())) {
                    Intent contactActivityIntent = ContactActivity.newIntent(HomeActivity.this);
                    startActivity(contactActivityIntent);
                }
                break;
            default: // Fragment SEARCH_COMPANY (these show are loaded by parse categories)
                if (AyudaMotosApplication.connection(getApplicationContext()))
                    fragment = SearchCompanyFragment.newInstance();
                break;
        }
    	
    	// Home replaces the content without a back stack entry, while every other choice is added
    	// to the back stack so Back returns to the previous content. commitAllowingStateLoss lets
    	// the switch go through even after state has been saved, but the change is lost if the
    	// activity is then restored.
    	if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Insert the fragment by replacing any existing fragment
            if(position == 0)
                fragmentManager.beginTransaction().replace(R.id.container_content, fragment).commitAllowingStateLoss();
            else
            	fragmentManager.beginTransaction().replace(R.id.container_content, fragment).addToBackStack(null).commitAllowingStateLoss();
        }
    	
    	mDrawerAdapter.setSelected(mDrawerAdapter.getRecyclerPositionByCategory(position));
    	mDrawerLayout.closeDrawer(mDrawerScrimInsetsFrameLayout);
    }
    
    private void loadCategoryList() {
    	// load the categories...
    	AyudaMotosApplication.mCategoryListSlider.clear();
    	if (AyudaMotosApplication.connection(context)) {
    		// This is a synchronous query on the "categoria" class sorted by its "orden" field.
    		// find blocks the calling thread until results or an error arrive.
    		ParseQuery<CategoryModel> query = ParseQuery.getQuery("categoria");
            query.orderByAscending("orden");
    		try {
                List<CategoryModel> objects = query.find();
                // The first fetched category becomes the selected one, and its images start
                // loading. A null or empty result leaves the previous selection untouched. A
                // ParseException is only printed, so no fetched rows are added and the list ends
                // up with just the fixed entries.
                if ((objects != null) && (objects.size() > 0)) {
                    AyudaMotosApplication.mCategorySelected = objects.get(0);
                    loadImgCategory();

                    for (int i = 0; i < objects.size(); i++) {
                        CategoryModel categoryParse = objects.get(i);
                        AyudaMotosApplication.mCategoryListSlider.add(categoryParse);
                    }
                }
    		} catch (ParseException e) {
    			e.printStackTrace();
    		}
    	}
    	
        CategoryModel categoryHome = new CategoryModel();
        categoryHome.setId("HOME_VIEW");
        categoryHome.setName(getResources().getString(R.string.drawer_category_home));
        categoryHome.setImage("drawable://" + R.drawable.ic_drawer_home);
        CategoryModel categoryPost = new CategoryModel();
        categoryPost.setId("NEW_VIEW");
        categoryPost.setName(getResources().getString(R.string.drawer_category_post));
        categoryPost.setImage("drawable://" + R.drawable.ic_drawer_post);
        CategoryModel categoryBeached = new CategoryModel();
        categoryBeached.setId("BEACHED_VIEW");
        categoryBeached.setName(getResources().getString(R.string.drawer_category_beached));
        categoryBeached.setImage("drawable://" + R.drawable.ic_drawer_beached);
        CategoryModel categoryEmergency = new CategoryModel();
        categoryEmergency.setId("EMERGENCY_VIEW");
        categoryEmergency.setName(getResources().getString(R.string.drawer_category_emergency));
        categoryEmergency.setImage("drawable://" + R.drawable.ic_drawer_emergency);
        CategoryModel categoryContact = new CategoryModel();
        categoryContact.setId("CONTACT_VIEW");
        categoryContact.setName(getResources().getString(R.string.drawer_category_contact));
        categoryContact.setImage("drawable://" + R.drawable.ic_drawer_contact);
        
        // Inserting at 0 to 3 pushes the fetched rows down by four, so fetched row n ends at
        // position n + 4. With 20 fetched rows the list holds 24 entries before Contact goes in at
        // 15, which moves the rows from 15 onward up by one.
        AyudaMotosApplication.mCategoryListSlider.add(0, categoryHome);
        AyudaMotosApplication.mCategoryListSlider.add(1, categoryPost);
        AyudaMotosApplication.mCategoryListSlider.add(2, categoryBeached);
        AyudaMotosApplication.mCategoryListSlider.add(3, categoryEmergency);

        // Online, Contact goes at index 15, or at the end when fewer than 11 categories arrived
        // (or the query failed). Offline, the list holds only the four fixed entries, so Contact
        // goes at index 4, right after them.
        if (AyudaMotosApplication.connection(getApplicationContext()))
            AyudaMotosApplication.mCategoryListSlider.add(Math.min(15, AyudaMotosApplication.mCategoryListSlider.size()), categoryContact);
        else
            AyudaMotosApplication.mCategoryListSlider.add(4, categoryContact);
    }

    private RecyclerView getRecyclerView() {
        return (RecyclerView) findViewById(R.id.activity_main_drawer_recycler);
    }

    public void loadImgCategory() {
    	// Nothing happens until a category is selected. Each of the two image fields is loaded
    	// only when it is present and not blank. Loading is asynchronous, so the static bitmaps
    	// keep their previous values until the callbacks run, and a failed load leaves them
    	// unchanged.
    	if(AyudaMotosApplication.mCategorySelected != null) {
    		// Title Category Image
    		if(AyudaMotosApplication.mCategorySelected.getString("img_titulo") != null && !AyudaMotosApplication.mCategorySelected.getString("img_titulo").trim().isEmpty()) {
    			String url = "https://media-store.example/assets/" + AyudaMotosApplication.mCategorySelected.getString("img_titulo");
    			mImageLoader.loadImage(url, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        AyudaMotosApplication.imgCategoriaTitulo = loadedImage;
                    }
                });
    		}
    		
    		// Marker Category Image
    		if(AyudaMotosApplication.mCategorySelected.getString("img_marcador") != null && !AyudaMotosApplication.mCategorySelected.getString("img_marcador").trim().isEmpty()) {
    			String url = "https://media-store.example/assets/" + AyudaMotosApplication.mCategorySelected.getString("img_marcador");
    			mImageLoader.loadImage(url, new SimpleImageLoadingListener() {
    				
    				@Override
    				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    					AyudaMotosApplication.imgCategoriaMarcador = loadedImage;
    				}
    			});
    		}
    	}
    }

    /**
     * Animates the toolbar in or out over 200 ms. Showing makes it visible at the start and keeps
     * it disabled until the slide to translationY 0 ends. Hiding moves it up by its bottom edge
     * and sets it GONE at the end.
     */
    private void showToolbar(boolean isShow) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(isShow) {
            toolbar.animate()
                    .translationY(0)
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    toolbar.setVisibility(View.VISIBLE);
                    toolbar.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    toolbar.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            toolbar.animate()
                    .translationY(-toolbar.getBottom())
                    .setDuration(200)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    toolbar.setEnabled(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    toolbar.setVisibility(View.GONE);
                    toolbar.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });


        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLocation returns null when Play services is unavailable, and getLastLocation itself
        // can return null; either way the result replaces the value seeded in onCreate. Updates
        // are requested in both cases.
        AyudaMotosApplication.lastLocation = getLocation();
        startPeriodicUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fused update overwrites the shared location, so readers see the newest fix.
        AyudaMotosApplication.lastLocation = location;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private Location getLastKnownLocation(LocationManager locationManager) {
        // Picks the newer of the network and GPS fixes. A missing fix counts as time 0, and
        // network wins only when it is strictly newer. Example: network at 2000 with no GPS fix
        // returns network, equal times return GPS, and with neither fix the result is null.
        Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        long NetLocationTime = 0;
        if (null != locationNet) { NetLocationTime = locationNet.getTime(); }
        long GPSLocationTime = 0;
        if (null != locationGPS) {
            GPSLocationTime = locationGPS.getTime();
        }
        if ( 0 < NetLocationTime - GPSLocationTime ) {
            return locationNet;
        }
        else {
            return locationGPS;
        }
    }

    private Location getLocation() {
        Location location = null;
        if (servicesConnected()) {
            location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        }
        return location;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS; any other code shows a long toast and
     * returns false.
     */
    private boolean servicesConnected() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            // Continue
            return true;
        } else {
            // Show an error message
            Toast.makeText(context, "Google Play services no está disponible", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    private void startPeriodicUpdates() {
        // Registers this activity as the listener with the request built in onCreate, so
        // onLocationChanged receives the updates.
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, locationRequest, this);
    }
}
