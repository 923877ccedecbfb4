/*
 * Robolectric tests of HomeActivity's search forms: the ad form at grid cell 0 and company forms
 * at cells 1, 6 and 10. openSearch opens a form once its cities load, and select chooses spinner
 * rows despite late refills. cards and rows read the ad and branch results, including the detail
 * intent each item starts, and map checks the map buttons with location off and then on. The tests
 * compare results with the seeded data queried through ParseQuery and check MapActivity's intent
 * extras and static mode flags. The last tests recreate the activity or leave the results while
 * loading, and check that the back stack keeps each search's filters.
 */
package co.elrarix.ayudamotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.elrarix.ayudamotos.activity.main.DetailActivity;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;
import co.elrarix.ayudamotos.fragment.home.SearchAdFragment;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchTest extends AppTestCase {

    /** Taps the home grid's cell and waits until its form has loaded the cities. */
    static HomeActivity openSearch(int cell) throws Exception {
        // Medellín at position 0 of the city spinner shows that the default department's cities
        // have loaded.
        HomeActivity activity = HomeTest.launch();
        HomeTest.grid(activity).performItemClick(null, cell, 0);
        HomeTest.content(activity);
        waitUntil(() -> position(activity, R.id.selector_search_ciudad, "Medellín") == 0);
        return activity;
    }

    static int position(HomeActivity activity, int spinner, String name) {
        Spinner list = (Spinner) activity.findViewById(spinner);
        // Returns -1 while the spinner has no adapter or lacks the name. Every item is cast to
        // ParseObject and matched by its "nombre".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ParseObject) list.getAdapter().getItem(i)).getString("nombre"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses a row of a form's spinner once it is offered, again if a loader the form started
     * earlier refills the list, until the choice stays.
     */
    static void select(HomeActivity activity, int spinner, String name) throws Exception {
        Spinner list = (Spinner) activity.findViewById(spinner);
        // Each try selects the row, runs the main looper, sleeps 500 ms so background loaders can
        // answer, and runs it again. The choice counts as kept when the name's position is still
        // the selected one. Twenty tries allow about ten seconds plus the waits.
        for (int tries = 0; tries < 20; tries++) {
            waitUntil(() -> position(activity, spinner, name) >= 0);
            list.setSelection(position(activity, spinner, name));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            if (position(activity, spinner, name) == list.getSelectedItemPosition()) {
                return;
            }
        }
        fail(name + " is not kept");
    }

    static boolean empty(HomeActivity activity) {
        return activity.findViewById(R.id.container_empty).getVisibility() == View.VISIBLE;
    }

    /** Taps a map control with location off (toast, location settings), then on: the map intent. */
    static Intent map(HomeActivity activity, Runnable tap) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Both providers off must give the toast and open the location settings.
        // getNextStartedActivity consumes that settings intent, so the second tap's map intent is
        // the next one read.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tap.run();
        assertEquals("La ubicación no está disponible", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap.run();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Each card of the ad results: price, "modelo - marca" and the ad a tap opens. */
    static List<String> cards(HomeActivity activity) throws Exception {
        // Running the main looper first lets pending fragment transactions and posted UI work
        // finish before the recycler is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.fragment_poi_list_recycler);
        waitUntil(() -> recycler.getChildCount() > 0 || empty(activity));
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View card = recycler.getChildAt(i);
            // Clicking each card starts DetailActivity, and consuming that intent adds the ad id.
            // An entry reads as price, then "model - brand", then the id, e.g. "$5500000 FZ 16 -
            // Yamaha adRider1".
            card.performClick();
            cards.add(text(card, R.id.fragment_poi_list_item_name) + " "
                    + text(card, R.id.fragment_poi_list_item_distance) + " "
                    + shadowOf(activity).getNextStartedActivity().getStringExtra(DetailActivity.EXTRA_AD_ID));
        }
        return cards;
    }

    /** Each row of the branch results: name, address, phone, the WhatsApp line when shown. */
    static List<String> rows(HomeActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.list_company);
        waitUntil(() -> list.getAdapter() != null || empty(activity));
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position, including
            // ones not on screen.
            View row = list.getAdapter().getView(i, null, list);
            String text = text(row, R.id.list_branch_name) + "|" + text(row, R.id.list_branch_address)
                    + "|" + text(row, R.id.list_branch_phone);
            // The hours line is added only when visible. A row with a background must have
            // bg_list_item_primary and is marked "highlighted".
            if (row.findViewById(R.id.list_content_branch_hours).getVisibility() == View.VISIBLE) {
                text += "|" + text(row, R.id.list_branch_hours);
            }
            if (row.getBackground() != null) {
                assertEquals(R.drawable.bg_list_item_primary, shadowOf(row.getBackground()).getCreatedFromResId());
                text += "|highlighted";
            }
            rows.add(text);
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void back(HomeActivity activity) throws Exception {
        // Pops the results back to the form, which reloads its cities before the next select.
        activity.getSupportFragmentManager().popBackStackImmediate();
        waitUntil(() -> position(activity, R.id.selector_search_ciudad, "Medellín") == 0);
    }

    @Test
    public void adSearchListsTheCitysActiveAdsNewestFirst() throws Exception {
        HomeActivity activity = openSearch(0);
        for (int spinner : new int[]{R.id.selector_search_tipoMoto, R.id.selector_search_marca,
                R.id.selector_search_modelo, R.id.selector_search_cilindraje}) {
            // All four filters must sit on "Todas" at position 0 before searching, so no filter
            // applies.
            waitUntil(() -> position(activity, spinner, "Todas") == 0);
        }
        activity.findViewById(R.id.btn_search).performClick();

        List<String> expected = new ArrayList<>();
        // The expected list comes from the store: active ads in the city, newest updatedAt first.
        // Known ids map to their card text, and any other ad stays as its bare id.
        for (ParseObject ad : ParseQuery.getQuery("anuncio").whereEqualTo("estado", true)
                .whereEqualTo("ciudad", ParseObject.createWithoutData("ciudad", "cyMedell"))
                .orderByDescending("updatedAt").find()) {
            expected.add(ad.getObjectId().equals("adRider1") ? "$5500000 FZ 16 - Yamaha adRider1"
                    : ad.getObjectId().equals("adOther1") ? "$4200000 XTZ 125 - Yamaha adOther1" : ad.getObjectId());
        }
        assertTrue(expected.size() >= 2);
        assertEquals(expected, cards(activity));
    }

    @Test
    public void adFiltersNarrowTheResultsAndNoMatchShowsTheEmptyState() throws Exception {
        HomeActivity activity = openSearch(0);
        select(activity, R.id.selector_search_marca, "Yamaha");
        select(activity, R.id.selector_search_modelo, "FZ 16");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("$5500000 FZ 16 - Yamaha adRider1"), cards(activity));

        back(activity);
        select(activity, R.id.selector_search_tipoMoto, "Calle");
        select(activity, R.id.selector_search_cilindraje, "150 cc");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("$5500000 FZ 16 - Yamaha adRider1"), cards(activity));

        back(activity);
        select(activity, R.id.selector_search_marca, "Honda");
        // Waiting for the brand's model to appear after position 0 keeps "Todas" selected as the
        // model, so only the brand filters, and no ad matches.
        waitUntil(() -> position(activity, R.id.selector_search_modelo, "CB 190R") > 0);
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList(), cards(activity));
        assertTrue(empty(activity));
    }

    @Test
    public void adFormRefusesToSearchBeforeItLoadsAndOpensTheMap() throws Exception {
        HomeActivity activity = HomeTest.launch();
        HomeTest.grid(activity).performItemClick(null, 0, 0);
        // The form exists but has not loaded its lists, so the search is refused with a toast.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals("Existen campos sin completar", ShadowToast.getTextOfLatestToast());

        waitUntil(() -> position(activity, R.id.selector_search_ciudad, "Medellín") == 0);
        select(activity, R.id.selector_search_departamentos, "Cundinamarca");
        select(activity, R.id.selector_search_ciudad, "Bogotá");
        select(activity, R.id.selector_search_marca, "Honda");
        select(activity, R.id.selector_search_modelo, "CB 190R");
        Intent intent = map(activity, () -> activity.findViewById(R.id.btn_search_map).performClick());
        // The map button sets MapActivity's static flags and passes each chosen id as an extra.
        assertTrue(MapActivity.isAD && MapActivity.hasFilter);
        assertEquals("l4xPTE3PB8", intent.getStringExtra(MapActivity.EXTRA_CATEGORY_ID));
        assertEquals("cyBogota", intent.getStringExtra(MapActivity.EXTRA_CITY_ID));
        assertEquals("mkHonda", intent.getStringExtra(MapActivity.EXTRA_MARCA));
        assertEquals("moCB190", intent.getStringExtra(MapActivity.EXTRA_MODELO));
        // The type was left on "Todas", so no type extra is sent.
        assertNull(intent.getStringExtra(MapActivity.EXTRA_TIPO_MOTO));

        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("$7800000 CB 190R - Honda adRider2"), cards(activity));
        // The results' map menu item carries the same city and model as the form.
        intent = map(activity, () -> shadowOf(activity).clickMenuItem(R.id.menu_map));
        assertEquals("cyBogota", intent.getStringExtra(MapActivity.EXTRA_CITY_ID));
        assertEquals("moCB190", intent.getStringExtra(MapActivity.EXTRA_MODELO));
    }

    @Test
    public void companySearchListsTheCategorysBranchesInTheCity() throws Exception {
        HomeActivity activity = openSearch(1);
        Intent intent = map(activity, () -> activity.findViewById(R.id.btn_search_map).performClick());
        assertTrue(MapActivity.isBranch && MapActivity.hasFilter);
        assertEquals("catTaller", intent.getStringExtra(MapActivity.EXTRA_CATEGORY_ID));
        assertEquals("cyMedell", intent.getStringExtra(MapActivity.EXTRA_CITY_ID));
        // Cell 1 sends company search type 1, the accessory cell 6 sends 2 and the parts cell 10
        // sends 3. Each also sends its category and city, and the accessory and parts forms send
        // their filter id.
        assertEquals(1, intent.getIntExtra(MapActivity.EXTRA_COMPANY_SEARCH_TYPE, 0));

        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("El Piñón Belén|Cra 76 # 30-15|6045551004",
                "MotoExpress Laureles|Cra 70 # 44-10|6045551001|WhatsApp: 3005551001|highlighted"), rows(activity));
        ListView list = (ListView) activity.findViewById(R.id.list_company);
        // Tapping position 1 opens that branch's detail with the category from the search.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("brTaller1a", detail.getStringExtra(DetailActivity.EXTRA_COMPANY_BRANCH_ID));
        assertEquals("catTaller", detail.getStringExtra(DetailActivity.EXTRA_CATEGORY_ID));

        intent = map(activity, () -> shadowOf(activity).clickMenuItem(R.id.menu_map));
        assertEquals("cyMedell", intent.getStringExtra(MapActivity.EXTRA_CITY_ID));
        assertEquals(1, intent.getIntExtra(MapActivity.EXTRA_COMPANY_SEARCH_TYPE, 0));
    }

    @Test
    public void accessorySearchNarrowsByTheAccessory() throws Exception {
        HomeActivity activity = openSearch(6);
        waitUntil(() -> position(activity, R.id.selector_search_accessorios, "Todas") == 0);
        select(activity, R.id.selector_search_accessorios, "Chaquetas");
        activity.findViewById(R.id.btn_search).performClick();
        // No branch in the default city sells this accessory, so the empty state shows. After
        // going back, choosing another city finds one.
        assertEquals(Arrays.asList(), rows(activity));
        assertTrue(empty(activity));

        back(activity);
        select(activity, R.id.selector_search_ciudad, "Envigado");
        select(activity, R.id.selector_search_accessorios, "Chaquetas");
        Intent intent = map(activity, () -> activity.findViewById(R.id.btn_search_map).performClick());
        assertEquals("cyEnvigad", intent.getStringExtra(MapActivity.EXTRA_CITY_ID));
        assertEquals("acChaqueta", intent.getStringExtra(MapActivity.EXTRA_FILTER_ID));
        assertEquals(2, intent.getIntExtra(MapActivity.EXTRA_COMPANY_SEARCH_TYPE, 0));
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("Accesorios Rider Envigado|Cl 38 Sur # 43-20|6045551006"), rows(activity));
        intent = map(activity, () -> shadowOf(activity).clickMenuItem(R.id.menu_map));
        assertEquals("acChaqueta", intent.getStringExtra(MapActivity.EXTRA_FILTER_ID));
    }

    @Test
    public void partSearchNarrowsByTheBrand() throws Exception {
        HomeActivity activity = openSearch(10);
        select(activity, R.id.selector_search_marca, "Honda");
        Intent intent = map(activity, () -> activity.findViewById(R.id.btn_search_map).performClick());
        assertEquals("mkHonda", intent.getStringExtra(MapActivity.EXTRA_FILTER_ID));
        assertEquals(3, intent.getIntExtra(MapActivity.EXTRA_COMPANY_SEARCH_TYPE, 0));
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList("Repuestos La 30|Cl 30 # 65-12|6045551007"), rows(activity));

        back(activity);
        select(activity, R.id.selector_search_marca, "Yamaha");
        activity.findViewById(R.id.btn_search).performClick();
        assertEquals(Arrays.asList(), rows(activity));
        assertTrue(empty(activity));
    }

    /** Opens a cell's form, searches Medellín and recreates the activity while the results load. */
    static HomeActivity searchAndRecreate(int cell, int... spinners) throws Exception {
        // The controller is built directly so the same activity can be recreated later.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        waitUntil(() -> HomeTest.grid(activity).getAdapter() != null);
        HomeTest.grid(activity).performItemClick(null, cell, 0);
        HomeTest.content(activity);
        waitUntil(() -> position(activity, R.id.selector_search_ciudad, "Medellín") == 0);
        for (int spinner : spinners) {
            waitUntil(() -> position(activity, spinner, "Todas") == 0);
        }
        activity.findViewById(R.id.btn_search).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Recreated right after the search starts, while its results are still loading.
        HomeActivity recreated = controller.recreate().get();
        // Lets both the first view's query and the new view's query answer.
        Thread.sleep(2000);
        return recreated;
    }

    @Test
    public void resultsRecreatedWhileLoadingShowOnceAndServeTheNewActivity() throws Exception {
        HomeActivity ads = searchAndRecreate(0, R.id.selector_search_tipoMoto, R.id.selector_search_marca,
                R.id.selector_search_modelo, R.id.selector_search_cilindraje);
        RecyclerView recycler = (RecyclerView) ads.findViewById(R.id.fragment_poi_list_recycler);
        waitUntil(() -> recycler.getAdapter() != null);
        // The adapter must hold exactly as many ads as are active in the city, so the results
        // appear once rather than from both queries.
        assertEquals(ParseQuery.getQuery("anuncio").whereEqualTo("estado", true)
                .whereEqualTo("ciudad", ParseObject.createWithoutData("ciudad", "cyMedell")).count(),
                recycler.getAdapter().getItemCount());
        // The logout item must finish the recreated activity, showing the menu works on the new
        // instance.
        shadowOf(ads).clickMenuItem(R.id.menu_logout);
        assertTrue(ads.isFinishing());

        HomeActivity branches = searchAndRecreate(1);
        assertEquals(Arrays.asList("El Piñón Belén|Cra 76 # 30-15|6045551004",
                "MotoExpress Laureles|Cra 70 # 44-10|6045551001|WhatsApp: 3005551001|highlighted"), rows(branches));
        shadowOf(branches).clickMenuItem(R.id.menu_logout);
        assertTrue(branches.isFinishing());
    }

    @Test
    public void leavingTheAdResultsBeforeTheyLoadReturnsToTheForm() throws Exception {
        HomeActivity activity = openSearch(0);
        activity.findViewById(R.id.btn_search).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Leaving before the results answer. After the wait, the content must still be the ad
        // form, so late results do not replace it.
        activity.getSupportFragmentManager().popBackStackImmediate();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SearchAdFragment.class, HomeTest.content(activity).getClass());
    }

    @Test
    public void companyResultsKeepTheirFiltersAfterAnotherSearch() throws Exception {
        HomeActivity activity = openSearch(1);
        activity.findViewById(R.id.btn_search).performClick();
        List<String> talleres = rows(activity);
        // Opens another company form from the drawer and runs a second search on top of the first
        // results.
        activity.selectDrawerItem(10);
        HomeTest.content(activity);
        select(activity, R.id.selector_search_accessorios, "Chaquetas");
        activity.findViewById(R.id.btn_search).performClick();
        rows(activity);

        // Back to the workshops' results: their rows and their category again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // After both pops, the first search's rows return unchanged, and a tap still carries its
        // own category, not the later form's.
        assertEquals(talleres, rows(activity));
        ListView list = (ListView) activity.findViewById(R.id.list_company);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("catTaller", shadowOf(activity).getNextStartedActivity().getStringExtra(DetailActivity.EXTRA_CATEGORY_ID));
    }
}
