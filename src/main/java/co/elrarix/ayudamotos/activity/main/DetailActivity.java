/*
 * Builds launch intents for a detail screen and sets that screen up. Each newIntent variant puts
 * either an ad id or a branch id plus a category id into the extras, and it sets the static
 * isAD/isBranch pair to match. onCreate locks the screen to portrait, inflates the detail layout,
 * wires the toolbar with an up arrow and names the analytics screen. It also stores the
 * application context in a static field. onStart and onStop bracket analytics reporting.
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

/**
 * Activity showing the detail of an ad or of a company branch.
 */
public class DetailActivity extends MainActivity {

    public static final String EXTRA_COMPANY_BRANCH_ID = "company_branch_id";
	public static final String EXTRA_COMPANY_BRANCH_ID_OFFLINE = "company_branch_id_offline";
	public static final String EXTRA_CATEGORY_ID = "category_id";
	public static final String EXTRA_AD_ID = "ad_id";
	public static Context context;
	/**
	 * These are static, not part of the intent, so they reflect the newIntent call made most
	 * recently anywhere in the process. Both stay false until either builder runs.
	 */
	public static Boolean isAD = false;
	public static Boolean isBranch = false;
	

	public static Intent newIntent(Context context, String adId) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra(EXTRA_AD_ID, adId);
		
		isAD = true;
		isBranch = false;
		
		return intent;
	}
	
	
	public static Intent newIntent(Context context, String companyBranchId, String categoryId) {
        Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra(EXTRA_COMPANY_BRANCH_ID, companyBranchId);
		intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
		
		isAD = false;
		isBranch = true;
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_detail);
		setupActionBar();

        AyudaMotosApplication application = (AyudaMotosApplication) getApplication();
        mTracker = application.getTracker();
        mTracker.setScreenName("Detail - View");

		// The application context is stored rather than this activity, so the shared handle stays
		// usable after the activity is destroyed.
		context = getApplicationContext();
        this.setTitle("Detalle");
	}

    /**
     * Track every Activity
     */
    @Override
    public void onStart() {
        super.onStart();
        // Get an analytics instance from the context
        GoogleAnalytics mGA = GoogleAnalytics.getInstance(this);
        // Start reporting the activity through this analytics
        mGA.reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Get an analytics instance from the context
        GoogleAnalytics mGA = GoogleAnalytics.getInstance(this);
        // Stop reporting the activity through this analytics
        mGA.reportActivityStop(this);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {		
		// The up arrow enabled in setupActionBar arrives as android.R.id.home. Finishing returns
		// to whatever activity is below in the back stack instead of launching a parent. Other
		// items fall through to the superclass.
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without a toolbar view skip the action bar setup entirely.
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
}
