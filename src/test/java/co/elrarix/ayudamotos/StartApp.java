package co.elrarix.ayudamotos;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import co.elrarix.ayudamotos.ParseModel.CategoryModel;
import co.elrarix.ayudamotos.activity.main.HomeActivity;

import org.junit.Test;

/**
 * The app's start here: Robolectric creates the real AyudaMotosApplication and launches the
 * launcher activity, HomeActivity; this prints what the home screen shows. Run it through the
 * README's start command (the backend must be up).
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        HomeActivity activity = HomeTest.launch();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.activity_main_drawer_recycler);
        System.out.println("Drawer (" + (drawer.getAdapter().getItemCount() - 1) + " entries after the header):");
        for (CategoryModel category : AyudaMotosApplication.mCategoryListSlider) {
            System.out.println("  " + category.getName());
        }
        GridView grid = HomeTest.grid(activity);
        System.out.println("Home grid:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("  " + AyudaMotosApplication.mCategoryList.get(i).getString("nombre"));
        }
    }
}
