/*
 * Lists active company branches ("sucursal" rows) for a category and a city, optionally narrowed
 * by an accessory or a brand. newInstance puts its inputs' ids into the arguments bundle, and
 * onCreate reads them back into this instance's fields. onCreateView wires the list's click
 * handler and calls setupBranch. setupBranch queries in the background and fills
 * mCompanyBranchsList before it attaches a ParseListCompanyAdapter built on that list. A tap opens
 * the detail screen for the branch and its category. The host must be a HomeActivity, whose state
 * methods show progress, content, empty or offline.
 */
package co.elrarix.ayudamotos.fragment.home.find;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.LoginActivity;
import co.elrarix.ayudamotos.activity.main.AccountActivity;
import co.elrarix.ayudamotos.activity.main.DetailActivity;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;
import co.elrarix.ayudamotos.adapter.ParseListCompanyAdapter;
import co.elrarix.ayudamotos.dialog.AboutDialogFragment;
import co.elrarix.ayudamotos.fragment.GlobalOtherFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class FindCompanyFragment extends GlobalOtherFragment {

    private static final String DIALOG_ABOUT = "about";
    private static final String ARGUMENT_TYPE_SEARCH = "type_search";
    private static final String ARGUMENT_CATEGORY_ID = "category_id";
    private static final String ARGUMENT_CIUDAD = "ciudad_query";
    private static final String ARGUMENT_FILTER = "filter_query";
    private View mRootView;
    private Tracker tracker;

    // Filter Find Companys
    private int mTypeSearch;
    /**
     * Filter state rebuilt from the arguments' ids in onCreate and read by setupBranch, the item
     * click and startMapActivity; mTypeSearch decides which column mFilter is matched against.
     */
    private ParseObject mFilter;
    private ParseObject mCiudad;
    private ParseObject mCategoria;

    // Company branches
    private ListView list;
    /**
     * Branches in the order the query returned them; the adapter is built on this same list, so
     * list positions index straight into it.
     */
    private List<ParseObject> mCompanyBranchsList = new ArrayList<>();
    private HomeActivity activity;

    /**
     * Only the ids go into the arguments bundle, so the fragment gets its filters back when the
     * system rebuilds it; setupBranch skips null filters, and a null categoria throws
     * NullPointerException at its getObjectId call.
     */
    public static FindCompanyFragment newInstance(int typeSearch, ParseObject selCategoria, ParseObject selCiudad, ParseObject selFilter) {
        FindCompanyFragment fragment = new FindCompanyFragment();
        Bundle args = new Bundle();

        // Instance objects' ids
        args.putInt(ARGUMENT_TYPE_SEARCH, typeSearch);
        args.putString(ARGUMENT_CATEGORY_ID, selCategoria.getObjectId());
        if (selCiudad != null)
            args.putString(ARGUMENT_CIUDAD, selCiudad.getObjectId());
        if (selFilter != null)
            args.putString(ARGUMENT_FILTER, selFilter.getObjectId());

        fragment.setArguments(args);
        return fragment;
    }

    public FindCompanyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeActivity) getActivity();
        setHasOptionsMenu(true);
        // As a retained instance, onCreate runs once while each new view calls setupBranch again,
        // and setupBranch clears the list first.
        setRetainInstance(true);

        // Pointers built from the ids are enough: only their object ids are read.
        Bundle args = getArguments();
        mTypeSearch = args.getInt(ARGUMENT_TYPE_SEARCH);
        mCategoria = ParseObject.createWithoutData("categoria", args.getString(ARGUMENT_CATEGORY_ID));
        if (args.getString(ARGUMENT_CIUDAD) != null)
            mCiudad = ParseObject.createWithoutData("ciudad", args.getString(ARGUMENT_CIUDAD));
        if (args.getString(ARGUMENT_FILTER) != null)
            mFilter = ParseObject.createWithoutData(mTypeSearch == 2 ? "accesorio" : "marca", args.getString(ARGUMENT_FILTER));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (HomeActivity) getActivity();
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_company_branch_list, container, false);

        // Associate ListView
        list = (ListView) mRootView.findViewById(R.id.list_company);
        // Items Click Listeners
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items to get information from
                ParseObject companyBranch = mCompanyBranchsList.get(position);
                // The detail screen gets both the branch id and the category id, unlike the ad
                // flow, which passes only one id.
                Intent intent = DetailActivity.newIntent(getActivity(), companyBranch.getObjectId(), mCategoria.getObjectId());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Scales up from the tapped row's bounds where ActivityOptions exists (API 16
                    // and up); older versions start the activity without an animation.
                    @SuppressWarnings("deprecation")
                    ActivityOptions options = ActivityOptions
                            .makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
                    getActivity().startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        // Runs after list is assigned, because setupBranch sets and clears its adapter.
        setupBranch();

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_poi_list, menu);
    }

    /**
     * Called before the menu is shown, so exactly one of login or logout is visible, following the
     * current session.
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
        boolean isConsumed = true;
        switch (item.getItemId()) {
            case R.id.menu_logout:
                ParseUser.logOut();
                // Starts an intent of the log in activity
                Intent intentLogout = LoginActivity.newIntent(getActivity());
                // Together with finishing the host, these flags leave the login screen in place
                // after logout without the home screen behind it.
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

    @Override
    public void onResume() {
        super.onResume();

        // A null tracker means no screen view is sent for this resume.
        tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();
        if (tracker != null) {
            tracker.setScreenName("Edit Company - Fragment");
            // Send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /*
     * Call about dialog
     */
    private void showAboutDialog(){
        FragmentManager fm = getFragmentManager();
        DialogFragment about = AboutDialogFragment.newInstance();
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
            // Forwards category, city, filter and the search type, so the map shows what the list does.
            Intent intent = MapActivity.newIntent(getActivity(), mCategoria, mCiudad, mFilter, mTypeSearch);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "La ubicación no está disponible", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    private void startWebActivity(String url){
        // If no app can handle the URL, the exception is caught and nothing else happens.
        try {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(webIntent);
        } catch (ActivityNotFoundException ex) { }
    }

    // Load the information from data base
    private void setupBranch(){
        // Needs an attached view; offline it only switches the host to the offline state.
        if(mRootView != null){
            // verify if the connection is avaible
            if(AyudaMotosApplication.connection(activity.context)){

                // Detaching the adapter and clearing the list before a rerun keeps taps and rows
                // from pointing at the previous results.
                list.setAdapter(null);
                mCompanyBranchsList.clear();

                // Show progress while load
                activity.showProgress();

                // The category is matched through two hops: branches whose empresa belongs to a
                // usuario with that categoria.
                ParseQuery<ParseUser> queryUser = ParseUser.getQuery();
                ParseQuery<ParseObject> queryEmpresa = ParseQuery.getQuery("empresa");
                ParseQuery<ParseObject> queryCompanyBranch = ParseQuery.getQuery("sucursal");

                if(mFilter != null){
                    // Only types 2 and 3 add a constraint, on "accesorio" and "marca"
                    // respectively; any other value ignores mFilter, and a filter without an
                    // object id adds nothing.
                    switch (mTypeSearch){
                        // Search accessories
                        case 2:
                            if (mFilter.getObjectId() != null) {
                                ParseObject parseAccessory = ParseObject.createWithoutData("accesorio", mFilter.getObjectId());
                                queryCompanyBranch.whereEqualTo("accesorio", parseAccessory);
                            }
                            break;
                        // Search by brands
                        case 3:
                            if (mFilter.getObjectId() != null) {
                                ParseObject parseBrands = ParseObject.createWithoutData("marca", mFilter.getObjectId());
                                queryCompanyBranch.whereEqualTo("marca", parseBrands);
                            }
                            break;
                    }
                }

                // The city's id is turned back into a bare pointer for the equality match.
                if (mCiudad != null) {
                    ParseObject parseCity = ParseObject.createWithoutData("ciudad", mCiudad.getObjectId());
                    queryCompanyBranch.whereEqualTo("ciudad", parseCity);
                }

                if (mCategoria != null) {
                    ParseObject parseCategories = ParseObject.createWithoutData("categoria", mCategoria.getObjectId());
                    queryUser.whereEqualTo("categoria", parseCategories);
                    // Example: with category C, queryUser finds users in C, queryEmpresa finds
                    // companies owned by those users, and the branch query keeps branches of those
                    // companies.
                    queryEmpresa.whereMatchesQuery("usuario", queryUser);
                    queryCompanyBranch.whereMatchesQuery("empresa", queryEmpresa);
                }
                queryCompanyBranch.orderByDescending("updatedAt");
                // Only rows with estado true are listed, the most recently updated first.
                queryCompanyBranch.whereEqualTo("estado", true);
                queryCompanyBranch.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> sucursales, ParseException e) {
                        if (e == null) {
                            if (sucursales.size() > 0) {
                                // Copies the results into the shared list, which both the adapter
                                // and the click handler read; a query still pending from an
                                // earlier view may have filled it, so it is cleared first.
                                mCompanyBranchsList.clear();
                                for (int i = 0; i < sucursales.size(); i++) {
                                    ParseObject branch = sucursales.get(i);
                                    mCompanyBranchsList.add(branch);
                                }
                                // The adapter is attached only after the list is full; an empty
                                // result shows the empty state and leaves the list without an
                                // adapter.
                                list.setAdapter(new ParseListCompanyAdapter(HomeActivity.context, R.layout.parse_list_item_company, mCompanyBranchsList));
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
}
