/*
 * Robolectric tests of the map screen. Each test builds MapActivity from one of its intent
 * factories and waits until the map fragment's view holds the expected number of marker rows. It
 * then reads the rows' titles, the camera target and the DetailActivity intent a tap starts. The
 * helpers chain as start, then fragment, then markers, and titles, tap and camera all read from
 * that chain. Static fields on AyudaMotosApplication (ad logos, the category marker image, the
 * last location) are set before start, because the activity reads them while it builds markers.
 * The last test clears MapActivity's static mode fields to show that the intent alone carries the
 * search.
 */
package co.elrarix.ayudamotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.TextView;

import co.elrarix.ayudamotos.activity.main.DetailActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;
import co.elrarix.ayudamotos.fragment.map.MapFragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapTest extends AppTestCase {

    /**
     * The application context, used only as the first argument of MapActivity's intent factories.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the map with an intent of MapActivity's factories and waits for that many markers. */
    static MapActivity start(Intent intent, int markers) throws Exception {
        // setup() drives the activity through create, start and resume. Markers arrive
        // asynchronously, so the child count is polled rather than read once.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        waitUntil(() -> markers(activity).getChildCount() == markers);
        return activity;
    }

    static MapFragment fragment(MapActivity activity) {
        // The fragment is found by its layout id in the support fragment manager. The cast fails
        // if anything else sits in that container.
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_map_fragment);
    }

    /** The stand-in's view: one row per marker, titled. */
    static ViewGroup markers(MapActivity activity) {
        return (ViewGroup) fragment(activity).getView();
    }

    static List<String> titles(MapActivity activity) {
        List<String> titles = new ArrayList<>();
        // The view is fetched again on every pass. Each child must be a TextView or the cast
        // fails, and the list keeps the children's order, which is the order the assertions
        // compare against.
        for (int i = 0; i < markers(activity).getChildCount(); i++) {
            titles.add(((TextView) markers(activity).getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Taps the titled marker's info window: the detail it opens. */
    static Intent tap(MapActivity activity, String title) {
        // For an unknown title indexOf returns -1 and getChildAt(-1) returns null, so a missing
        // marker ends the test with a NullPointerException on the click.
        markers(activity).getChildAt(titles(activity).indexOf(title)).performClick();
        // getNextStartedActivity consumes the intent, so each tap is read once. If nothing was
        // started it is null and getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static CameraPosition camera(MapActivity activity) {
        // A one-element array lets the lambda hand back its value. It is read right after
        // getMapAsync returns, so the result is non-null only if the callback already ran.
        CameraPosition[] camera = new CameraPosition[1];
        fragment(activity).getMapAsync(map -> camera[0] = map.getCameraPosition());
        return camera[0];
    }

    static ParseObject row(String className, String id) {
        // A pointer with only a class name and objectId, which is what the intent factories read
        // from a row.
        return ParseObject.createWithoutData(className, id);
    }

    @Test
    public void oneAdOrBranchIsOneMarkerAtItsPointThatOpensItsDetail() throws Exception {
        AyudaMotosApplication.mapMarkersLogo.put("adRider1", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // The ad's point is passed in the intent, and the camera must land exactly on it (delta
        // 0).
        MapActivity activity = start(MapActivity.newIntent(context, "adRider1", 6.2442, -75.5812), 1);
        assertEquals(Arrays.asList("Yamaha - FZ 16 - 2015"), titles(activity));
        assertEquals(6.2442, camera(activity).target.latitude, 0);
        assertEquals(-75.5812, camera(activity).target.longitude, 0);
        assertNotNull(((TextView) markers(activity).getChildAt(0)).getCompoundDrawables()[0]);
        assertEquals("adRider1", tap(activity, "Yamaha - FZ 16 - 2015").getStringExtra(DetailActivity.EXTRA_AD_ID));

        // The branch form adds a category id. Its tap must carry both the branch id and that
        // category id.
        activity = start(MapActivity.newIntent(context, "brTaller1a", 6.2447, -75.5906, "catTaller"), 1);
        assertEquals(6.2447, camera(activity).target.latitude, 0);
        Intent detail = tap(activity, "MotoExpress Laureles");
        assertEquals("brTaller1a", detail.getStringExtra(DetailActivity.EXTRA_COMPANY_BRANCH_ID));
        assertEquals("catTaller", detail.getStringExtra(DetailActivity.EXTRA_CATEGORY_ID));
    }

    /**
     * Rows made with new ParseObject have no objectId, so type and model add no filter. Only one
     * ad matches, and the camera centres on it at 6.2675.
     */
    @Test
    public void adSearchShowsTheMatchingAdsWithTheResultsFilters() throws Exception {
        // "Todas" rows of the form spinners carry no id.
        MapActivity activity = start(MapActivity.newIntent(context, row("categoria", "l4xPTE3PB8"),
                new ParseObject("tipoMoto"), row("marca", "mkYamaha"), new ParseObject("modelo"),
                row("cilindraje", "cc125"), row("ciudad", "cyMedell")), 1);
        assertEquals(Arrays.asList("Yamaha - XTZ 125 - 2014"), titles(activity));
        assertEquals(6.2675, camera(activity).target.latitude, 0);
        assertEquals("adOther1", tap(activity, "Yamaha - XTZ 125 - 2014").getStringExtra(DetailActivity.EXTRA_AD_ID));
    }

    @Test
    public void companySearchesShowTheMatchingBranchesByTheirSearchType() throws Exception {
        AyudaMotosApplication.imgCategoriaMarcador = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The arguments are category, city, a null filter and search type 1. Two branches match,
        // listed in the asserted order.
        MapActivity activity = start(MapActivity.newIntent(context, row("categoria", "catTaller"),
                row("ciudad", "cyMedell"), null, 1), 2);
        assertEquals(Arrays.asList("El Piñón Belén", "MotoExpress Laureles"), titles(activity));
        assertNotNull(((TextView) markers(activity).getChildAt(0)).getCompoundDrawables()[0]);
        Intent detail = tap(activity, "El Piñón Belén");
        assertEquals("brTaller2", detail.getStringExtra(DetailActivity.EXTRA_COMPANY_BRANCH_ID));
        assertEquals("catTaller", detail.getStringExtra(DetailActivity.EXTRA_CATEGORY_ID));

        // Search type 2 filters by an accessory row, and type 3 further down filters by a brand
        // row; each leaves one branch.
        activity = start(MapActivity.newIntent(context, row("categoria", "catAccesor"),
                row("ciudad", "cyEnvigad"), row("accesorio", "acChaqueta"), 2), 1);
        assertEquals(Arrays.asList("Accesorios Rider Envigado"), titles(activity));

        activity = start(MapActivity.newIntent(context, row("categoria", "catRepuest"),
                row("ciudad", "cyMedell"), row("marca", "mkHonda"), 3), 1);
        assertEquals(Arrays.asList("Repuestos La 30"), titles(activity));
    }

    @Test
    public void nearShowsTheCategorysBranchesAroundTheUser() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(6.21);
        location.setLongitude(-75.57);
        // The user's position is read from the application's static field. The camera centres on
        // it (6.21, -75.57), not on the branch.
        AyudaMotosApplication.lastLocation = location;
        MapActivity activity = start(MapActivity.newIntent(context, row("categoria", "catGrua")), 1);
        assertEquals(Arrays.asList("Grúas Antioquia Medellín"), titles(activity));
        assertEquals(6.21, camera(activity).target.latitude, 0);
        assertEquals(-75.57, camera(activity).target.longitude, 0);
        assertEquals("brGrua", tap(activity, "Grúas Antioquia Medellín").getStringExtra(DetailActivity.EXTRA_COMPANY_BRANCH_ID));
    }

    @Test
    public void aRecreatedProcessKeepsTheModeAndSearchOfTheIntent() throws Exception {
        // The intent is built first, while the factory still sets MapActivity's static fields.
        // Clearing them afterwards gives the defaults of a fresh process, so two markers appear
        // only if the activity reads its mode and filters from the intent extras.
        Intent intent = MapActivity.newIntent(context, row("categoria", "catTaller"), row("ciudad", "cyMedell"), null, 1);
        // The process is killed; a new one starts the activity again from the saved intent.
        MapActivity.isBranch = MapActivity.hasFilter = false;
        MapActivity.categoryParse = MapActivity.cityParse = null;
        MapActivity activity = start(intent, 2);
        assertEquals(Arrays.asList("El Piñón Belén", "MotoExpress Laureles"), titles(activity));
    }
}
