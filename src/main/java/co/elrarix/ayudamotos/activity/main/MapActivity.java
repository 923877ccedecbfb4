/*
 * Hosts the map screen, which is reached only through the static newIntent factories. Each factory
 * packs ids or coordinates into Intent extras and also sets four static mode flags describing what
 * the map should show. The flags and the two static ParseObject fields live outside the Intent, so
 * onCreate sets them again from the extras of the Intent actually started; they then hold also
 * when the process was killed and the activity is recreated from its saved Intent. The activity
 * itself sets up a portrait layout, a toolbar with an up button, and analytics screen tracking.
 */
package co.elrarix.ayudamotos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.controller.MainActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.parse.ParseObject;

public class MapActivity extends MainActivity
{
    public static Context context;
    /**
     * Keys for Intent extras written by the factories below; any code reading them must use the
     * same constants so the keys match.
     */
    public static final String EXTRA_COMPANY_SEARCH_TYPE = "company_search_type";
    public static final String EXTRA_AD_ID = "ad_id";
    public static final String EXTRA_BRANCH_ID = "branch_id";
    public static final String EXTRA_CATEGORY_ID = "category_id";
    /**
     * Held as a static reference rather than an extra. The list-company and near factories
     * assign it, and onCreate sets it again from the category id extra when the Intent has one.
     */
    public static ParseObject categoryParse = null;
    public static final String EXTRA_CITY_ID = "city_id";
    public static ParseObject cityParse = null;
    public static final String EXTRA_FILTER_ID = "filter_id";
    public static final String EXTRA_AD_LATITUDE = "ad_latitude";
    public static final String EXTRA_BRANCH_LATITUDE = "branch_latitude";
    public static final String EXTRA_AD_LONGITUDE = "ad_longitude";
    public static final String EXTRA_BRANCH_LONGITUDE = "branch_longitude";
    public static final String EXTRA_TIPO_MOTO = "tipo_moto_query";
    public static final String EXTRA_CILINDRAJE = "cilindraje_query";
    public static final String EXTRA_MODELO = "modelo_query";
    public static final String EXTRA_MARCA = "marca_query";

    /**
     * Mode flags rewritten as a full set by every factory, and by onCreate from the extras that
     * only that factory writes: single ad (isAD), ad search (isAD and hasFilter), single branch
     * (isBranch), company list (isBranch and hasFilter), and nearby (isBranch and isNear).
     */
    public static Boolean isAD = false;
    public static Boolean isBranch = false;
    public static Boolean hasFilter = false;
    public static Boolean isNear = false;

    /**
     * Returns a new intent used to show a single ad
     * @param starting {@link android.content.Context}
     * @return {@link android.content.Intent}
     */
    public static Intent newIntent(Context starting, String id,double latitude, double longitude)
    {
        // Latitude and longitude are stored as double extras, so a reader must fetch them with
        // getDoubleExtra under the matching key.
        Intent intent = new Intent(starting, MapActivity.class);
        intent.putExtra(MapActivity.EXTRA_AD_ID, id);
        intent.putExtra(MapActivity.EXTRA_AD_LATITUDE, latitude);
        intent.putExtra(MapActivity.EXTRA_AD_LONGITUDE, longitude);

        isAD = true;
        isBranch = false;
        hasFilter = false;
        isNear = false;

        return intent;
    }

    /**
     * Builds the ad search Intent from six selections, storing only their object ids. A missing
     * filter selection is stored as a null id, which the map reads as no filter.
     */
    public static Intent newIntent(Context starting, ParseObject category, ParseObject tipoMoto,
                                   ParseObject marca, ParseObject modelo, ParseObject cilindraje,
                                   ParseObject ciudad)
    {
        Intent intent = new Intent(starting, MapActivity.class);
        intent.putExtra(MapActivity.EXTRA_CATEGORY_ID, category.getObjectId());
        intent.putExtra(MapActivity.EXTRA_CITY_ID, ciudad == null ? null : ciudad.getObjectId());
        intent.putExtra(MapActivity.EXTRA_TIPO_MOTO, tipoMoto == null ? null : tipoMoto.getObjectId());
        intent.putExtra(MapActivity.EXTRA_CILINDRAJE, cilindraje == null ? null : cilindraje.getObjectId());
        intent.putExtra(MapActivity.EXTRA_MODELO, modelo == null ? null : modelo.getObjectId());
        intent.putExtra(MapActivity.EXTRA_MARCA, marca == null ? null : marca.getObjectId());

        isAD = true;
        isBranch = false;
        hasFilter = true;
        isNear = false;

        return intent;
    }
    

    /**
     * Returns a new intent used to show a single branch
     * @param starting {@link android.content.Context}
     * @return {@link android.content.Intent}
     */
    public static Intent newIntent(Context starting, String id,double latitude, double longitude,String category)
    {
        Intent intent = new Intent(starting, MapActivity.class);
        intent.putExtra(MapActivity.EXTRA_BRANCH_ID, id);
        intent.putExtra(MapActivity.EXTRA_BRANCH_LATITUDE, latitude);
        intent.putExtra(MapActivity.EXTRA_BRANCH_LONGITUDE, longitude);
        // The category here is a plain String id, unlike the other factories, which take a
        // ParseObject and store its getObjectId under the same key.
        intent.putExtra(MapActivity.EXTRA_CATEGORY_ID, category);

        isAD = false;
        isBranch = true;
        hasFilter = false;
        isNear = false;

        return intent;
    }

    /**
     * Returns a new intent using for List Company
     * @param starting {@link android.content.Context}
     * @param filter may be null
     * @return {@link android.content.Intent}
     */
    public static Intent newIntent(Context starting, ParseObject category, ParseObject city, ParseObject filter, int mTypeSearchCompany)
    {
        Intent intent = new Intent(starting, MapActivity.class);
        intent.putExtra(MapActivity.EXTRA_CATEGORY_ID, category.getObjectId());
        intent.putExtra(MapActivity.EXTRA_CITY_ID, city.getObjectId());
        // filter is optional. When it is null the EXTRA_FILTER_ID key is simply absent, so a
        // reader finds no filter rather than an empty id.
        if (filter != null)
        {
            intent.putExtra(MapActivity.EXTRA_FILTER_ID, filter.getObjectId());
        }
        intent.putExtra(MapActivity.EXTRA_COMPANY_SEARCH_TYPE, mTypeSearchCompany);
        // Both objects are also kept in the static fields so that the full ParseObjects are
        // reachable, not just their ids; the Intent itself carries only the ids.
        MapActivity.categoryParse = category;
        MapActivity.cityParse = city;

        isAD = false;
        isBranch = true;
        hasFilter = true;
        isNear = false;

        return intent;
    }

    /**
     * Returns a new intent using for List Company Near
     * @param starting {@link Context}
     * @return {@link Intent}
     */
    public static Intent newIntent(Context starting, ParseObject category)
    {
        Intent intent = new Intent(starting, MapActivity.class);
        // Only the category travels; no city or filter extras are written, so the isNear flag is
        // what sets this mode apart.
        intent.putExtra(MapActivity.EXTRA_CATEGORY_ID, category.getObjectId());
        MapActivity.categoryParse = category;

        isAD = false;
        isBranch = true;
        hasFilter = false;
        isNear = true;

        return intent;
    }

    /**
     * Inflate the layout for this activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The map fragment reads these while the layout is set, so they are set from this
        // activity's own Intent first.
        Intent intent = getIntent();
        isAD = intent.hasExtra(EXTRA_AD_ID) || intent.hasExtra(EXTRA_TIPO_MOTO);
        isBranch = !isAD;
        hasFilter = intent.hasExtra(EXTRA_TIPO_MOTO) || intent.hasExtra(EXTRA_COMPANY_SEARCH_TYPE);
        isNear = isBranch && !hasFilter && !intent.hasExtra(EXTRA_BRANCH_ID);
        if (intent.getStringExtra(EXTRA_CATEGORY_ID) != null)
            categoryParse = ParseObject.createWithoutData("categoria", intent.getStringExtra(EXTRA_CATEGORY_ID));
        if (intent.getStringExtra(EXTRA_CITY_ID) != null)
            cityParse = ParseObject.createWithoutData("ciudad", intent.getStringExtra(EXTRA_CITY_ID));
        // Orientation is forced to portrait before the layout is set, so rotating the device does
        // not re-lay out the map.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_map);

        // Runs after setContentView because setupActionBar looks up the toolbar in the inflated
        // layout.
        setupActionBar();

        // Initialize an instance of Analytics tracker
        mTracker = ((AyudaMotosApplication)this.getApplication()).getTracker();
        // Set screen name and view
        mTracker.setScreenName("Map - View");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics records each visible period of the
        // activity.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    @Override
    public void onStop()
    {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            // The toolbar's up button just finishes this activity, returning to whichever screen
            // started it.
            case android.R.id.home:
                MapActivity.this.finish();
                break;
            default:
                // Other items go to MainActivity, whose result decides whether the event counts as
                // handled.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Find toolbar and mimic standard action bar
     */
    private void setupActionBar()
    {
        // Find toolbar on screen
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        // If the layout has no toolbar, no action bar is installed and the up button never
        // appears.
        if (null != toolbar)
        {
            // Use the toolbar as the support action bar
            this.setSupportActionBar(toolbar);

            // Provide references to action bar via support actionBar object
            // This can be used ActionBar specific things on the Toolbar
            final ActionBar actionBar = this.getSupportActionBar();

            // Show the title and the home/up button, without logo
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // Together these show the title and the up arrow; a press on the arrow reaches
            // onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }
}
