/*
 * Shows the category grid of the home screen and sends each tap to a follow-up screen in the
 * shared content container. onCreateView wires the grid and button clicks, shows progress and
 * calls setupCategories. That method clears the shared mCategoryList, queries the "categoria"
 * Parse class ordered by "orden" in the background, then refills the list and binds it to the
 * grid. Grid positions therefore index mCategoryList, and the tapped entry goes into the shared
 * mCategorySelected. Other screens, such as BeachedFragment, read the list this fragment fills.
 */
package co.elrarix.ayudamotos.fragment.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.adapter.ParseGridAdapter;
import co.elrarix.ayudamotos.fragment.GlobalHomeFragment;
import co.elrarix.ayudamotos.fragment.home.find.FindAdFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class HomeFragment extends GlobalHomeFragment {

    private Tracker tracker;
    private View mRootView;

    private GridView gridCategories;

    private HomeActivity activity;


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    // Required empty public constructor
    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setRetainInstance(true);
        activity = (HomeActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained fragment outlives its activity: each new view belongs to the current one.
        activity = (HomeActivity)getActivity();

        mRootView = inflater.inflate(R.layout.fragment_home, container, false);

        gridCategories = (GridView) mRootView.findViewById(R.id.grid_categories);

        gridCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Stored before navigating, so the classifieds button below and the screen about
                // to open can read it; the position indexes mCategoryList because the grid adapter
                // wraps that same list.
                AyudaMotosApplication.mCategorySelected = AyudaMotosApplication.mCategoryList.get(position);

                activity.setTitle(AyudaMotosApplication.mCategoryList.get(position).getString("nombre"));

                activity.loadImgCategory();

                // Fixed positions choose the screen: index 0 opens SearchAdFragment, 6 opens
                // SearchAccessoryFragment, 10 opens SearchPartFragment, and any other index opens
                // SearchCompanyFragment. Since positions follow the query's "orden" sort, adding
                // or reordering categories on the server changes which tile opens which screen.
                if(position == 6) {
                    Fragment fragment = SearchAccessoryFragment.newInstance();

                    FragmentManager fragmentManager = getFragmentManager();
                    // Each branch replaces the container and pushes a back stack entry, so Back
                    // returns here; the view is then recreated and the categories are fetched
                    // again.
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_content, fragment)
                            .addToBackStack(null)
                            .commit();
                }
                else if(position == 10) {
                    Fragment fragment = SearchPartFragment.newInstance();

                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_content, fragment)
                            .addToBackStack(null)
                            .commit();

                }
                else if(position == 0) {
                    Fragment fragment = SearchAdFragment.newInstance();

                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_content, fragment)
                            .addToBackStack(null)
                            .commit();

                }
                else {
                    //Seleccionamos empresa

                    Fragment fragment = SearchCompanyFragment.newInstance();

                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_content, fragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        // Click boton separado publicar
        mRootView.findViewById(R.id.btn_publicar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ( (HomeActivity)getActivity()).selectDrawerItem(1);
            }
        });

        mRootView.findViewById(R.id.btn_mevare).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BeachedFragment filters mCategoryList, so it lists entries only after this
                // screen's query has filled that list.
                BeachedFragment fragment = BeachedFragment.newInstance();

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container_content, fragment)
                        .addToBackStack(null)
                        .commit();

                // commit() only schedules the transaction, so the title changes before the new
                // screen is actually shown.
                activity.setTitle("Me Varé");

            }
        });

        mRootView.findViewById(R.id.btn_emergencias).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = EmergencyFragment.newInstance();

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container_content, fragment)
                        .addToBackStack(null)
                        .commit();

                activity.setTitle("Emergencias");


            }
        });
        mRootView.findViewById(R.id.imgButton_clasificados).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses whichever category was last tapped in the grid; because it is a static
                // field, the choice persists after leaving this screen.
                activity.setTitle(AyudaMotosApplication.mCategorySelected.getString("nombre"));


                Fragment fragment = FindAdFragment.newInstance(AyudaMotosApplication.mCategorySelected,null,null,null,null,null);

                FragmentManager fragmentManager = getFragmentManager();
                // The whole back stack is popped before the replace, so the classifieds screen is
                // the only stacked entry and Back skips any screens opened earlier.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentManager.beginTransaction()
                        .replace(R.id.container_content, fragment)
                        .addToBackStack(null)
                        .commit();

            }
        });

        // Progress stays visible until the query callback or the offline branch switches the
        // state.
        activity.showProgress();

        setupCategories();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Get tracker.
        tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();

        if (tracker != null) {
            // Set screen name.
            tracker.setScreenName("Home - Fragment");

            // Send a screen view.
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }


    }

    private void setupCategories(){

        // Emptied before the query starts, so until the callback runs, any screen reading the
        // shared list sees no categories.
        AyudaMotosApplication.mCategoryList.clear();

        if(AyudaMotosApplication.connection(activity.context)) {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("categoria");
            query.orderByAscending("orden");
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> categories, ParseException e) {
                    // The screen may be gone (or replaced) by the time the query returns.
                    if (!isAdded()) {
                        // Without this check, getActivity() in the adapter line below could return
                        // null once the fragment is detached.
                        return;
                    }
                    if (e == null) {

                        // Filled inside the callback, which runs on the main thread once the query
                        // completes; only then does the grid get an adapter. Cleared again here, as
                        // a query from an earlier view of this retained fragment may have filled it.
                        AyudaMotosApplication.mCategoryList.clear();
                        for (ParseObject category : categories) {

                            AyudaMotosApplication.mCategoryList.add(category);

                        }


                        // gridCategories is reassigned in each onCreateView, so the adapter goes
                        // to the grid of the most recent view.
                        gridCategories.setAdapter(new ParseGridAdapter(getActivity().getApplicationContext(), R.layout.parse_grid_item, AyudaMotosApplication.mCategoryList));

                        activity.showContent();

                    } else {

                        Log.d("score", "Error: " + e.getMessage());
                        // On a query error the shared list stays empty, so BeachedFragment will
                        // also show its empty state.
                        activity.showEmpty();
                    }

                }
            });
        }else {

            // No query is made here, so the list stays empty and the grid keeps no adapter.
            activity.showOffline();

        };

    }
}
