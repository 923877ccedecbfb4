/*
 * Robolectric tests that drive HomeActivity against the Parse backend. Most tests launch the
 * activity, wait until its category grid has an adapter, then tap a grid cell, drawer row or
 * button. They check which fragment lands in container_content, the toolbar title, the selection
 * shared through AyudaMotosApplication, and the next started Intent. Other tests switch the shadow
 * ConnectivityManager offline, delete the server session, recreate the activity, or set Parse up
 * again with a failing interceptor, to reach the offline and empty states. The last test drives
 * ParseListAdAdapter directly with a stubbed ImageLoader. LoginTest reuses launch, grid and
 * content.
 */
package co.elrarix.ayudamotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.elrarix.ayudamotos.ParseModel.CategoryModel;
import co.elrarix.ayudamotos.activity.main.ContactActivity;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;
import co.elrarix.ayudamotos.adapter.ParseListAdAdapter;
import co.elrarix.ayudamotos.fragment.home.EmergencyFragment;
import co.elrarix.ayudamotos.fragment.home.SaveAdFragment;
import co.elrarix.ayudamotos.fragment.home.SearchAccessoryFragment;
import co.elrarix.ayudamotos.fragment.home.SearchAdFragment;
import co.elrarix.ayudamotos.fragment.home.SearchCompanyFragment;
import co.elrarix.ayudamotos.fragment.home.SearchPartFragment;
import co.elrarix.ayudamotos.fragment.home.find.FindAdFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseReset;
import com.parse.ParseSession;
import com.parse.http.ParseHttpResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tests call waitUntil and signUp from AppTestCase, and read the static lists in
 * AyudaMotosApplication, so each test rebuilds its activity before reading them.
 */
public class HomeTest extends AppTestCase {

    /**
     * The order is the grid's order, so an index here is a grid position: 0 is Clasificados, 1
     * Talleres, 6 Accesorios and 10 Repuestos. In the drawer the same names sit after four fixed
     * rows, so Repuestos there is 4 + 10 = 14.
     */
    private static final List<String> CATEGORIES = Arrays.asList("Clasificados", "Talleres",
            "Concesionarios", "Mecánico a domicilio", "Grua a domicilio", "Despinche a domicilio",
            "Accesorios", "Lavaderos", "Seguros", "Escuelas de conducción", "Repuestos");

    /**
     * setup() runs the activity to resumed. The wait on the grid's adapter lets callers tap cells
     * as soon as this returns.
     */
    static HomeActivity launch() throws Exception {
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> grid(activity).getAdapter() != null);
        return activity;
    }

    static GridView grid(HomeActivity activity) {
        return (GridView) activity.findViewById(R.id.grid_categories);
    }

    /**
     * Idling the main looper first runs pending fragment transactions and posted work, so the
     * lookup sees the fragment just shown and not the one before it.
     */
    static Fragment content(HomeActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_content);
    }

    /**
     * Reads the app-wide static drawer list, so it reflects whichever HomeActivity built it last.
     */
    static List<String> drawerNames() {
        List<String> drawer = new ArrayList<>();
        for (CategoryModel category : AyudaMotosApplication.mCategoryListSlider) {
            drawer.add(category.getName());
        }
        return drawer;
    }

    /**
     * Each row is built with getView(i, null, list), a fresh view with no recycling, and its
     * list_nombre text is read.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.list_nombre)).getText().toString());
        }
        return names;
    }

    @Test
    public void launchShowsTitleGridAndDrawer() throws Exception {
        HomeActivity activity = launch();

        // The title is checked before any navigation, so it is the home screen's own title.
        assertEquals("AYUDAMOTOS", activity.getSupportActionBar().getTitle());
        GridView grid = grid(activity);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            shown.add(((TextView) cell.findViewById(R.id.grid_nombre)).getText().toString());
        }
        assertEquals(CATEGORIES, shown);

        // The expected drawer is 4 fixed rows + 11 categories + Contacto = 16 names.
        List<String> expected = new ArrayList<>(Arrays.asList("Inicio", "Publicar", "Me Varé", "Emergencias"));
        expected.addAll(CATEGORIES);
        expected.add("Contacto");
        assertEquals(expected, drawerNames());
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.activity_main_drawer_recycler);
        // The drawer's adapter reports 17 items, one more than the 16 names, so its adapter
        // positions run one ahead of the list indexes.
        assertEquals(17, recycler.getAdapter().getItemCount());

        // The fixed rows' drawable:// ids name these drawables.
        String[] drawables = {"ic_drawer_home", "ic_drawer_post", "ic_drawer_beached", "ic_drawer_emergency"};
        for (int i = 0; i < 4; i++) {
            int id = Integer.parseInt(AyudaMotosApplication.mCategoryListSlider.get(i).getImage().substring("drawable://".length()));
            assertEquals(drawables[i], activity.getResources().getResourceEntryName(id));
        }
        // Contacto comes after the 4 fixed rows and the 11 categories, so its index is 15.
        int contact = Integer.parseInt(AyudaMotosApplication.mCategoryListSlider.get(15).getImage().substring("drawable://".length()));
        assertEquals("ic_drawer_contact", activity.getResources().getResourceEntryName(contact));
    }

    @Test
    public void gridTapsRouteByPosition() throws Exception {
        HomeActivity activity = launch();
        Class<?>[] routes = {SearchAdFragment.class, SearchCompanyFragment.class, SearchAccessoryFragment.class, SearchPartFragment.class};
        int[] positions = {0, 1, 6, 10};
        for (int i = 0; i < positions.length; i++) {
            // The view argument is null, so routing must depend on the position alone.
            grid(activity).performItemClick(null, positions[i], 0);
            assertEquals(routes[i], content(activity).getClass());
            assertEquals(CATEGORIES.get(positions[i]), activity.getSupportActionBar().getTitle());
            // The tap also stores the chosen category as the app-wide selection, whose "nombre"
            // must match the tapped cell.
            assertEquals(CATEGORIES.get(positions[i]), AyudaMotosApplication.mCategorySelected.getString("nombre"));
            // Popping the back stack returns to the home screen before the next position is
            // tapped.
            activity.getSupportFragmentManager().popBackStackImmediate();
            // The home screen comes back and loads its categories again.
            waitUntil(() -> AyudaMotosApplication.mCategoryList.size() == CATEGORIES.size());
        }
    }

    @Test
    public void drawerRoutesToCategoriesAndContact() throws Exception {
        HomeActivity activity = launch();
        // Drawer index 14 is Repuestos (4 fixed rows + grid position 10), and index 15 is
        // Contacto, which opens an activity instead of a fragment.
        activity.selectDrawerItem(14);
        assertEquals(SearchPartFragment.class, content(activity).getClass());
        assertEquals("Repuestos", activity.getSupportActionBar().getTitle());

        activity.selectDrawerItem(15);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void publishButtonOpensTheForm() throws Exception {
        HomeActivity activity = launch();
        // The publish button swaps the form into the content container with no wait, so content()
        // only has to idle the looper.
        activity.findViewById(R.id.btn_publicar).performClick();
        assertEquals(SaveAdFragment.class, content(activity).getClass());
    }

    @Test
    public void meVareListsTheHomeServicesAndOpensTheNearMap() throws Exception {
        HomeActivity activity = launch();
        // Me Varé reuses the list_emergencies list to show the three home-service categories,
        // which are grid positions 3 to 5.
        activity.findViewById(R.id.btn_mevare).performClick();
        ListView list = (ListView) content(activity).getView().findViewById(R.id.list_emergencies);
        assertEquals(Arrays.asList("Mecánico a domicilio", "Grua a domicilio", "Despinche a domicilio"), names(list));

        // Position 1 is the tow service. The started MapActivity must have its static isNear flag
        // set and carry that category's object id from the test data.
        list.performItemClick(null, 1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(MapActivity.isNear);
        assertEquals("catGrua", started.getStringExtra(MapActivity.EXTRA_CATEGORY_ID));
    }

    @Test
    public void emergenciesListActiveLinesAndDial() throws Exception {
        HomeActivity activity = launch();
        activity.findViewById(R.id.btn_emergencias).performClick();
        final ListView list = (ListView) content(activity).getView().findViewById(R.id.list_emergencies);
        // The emergency lines arrive asynchronously, so the test waits for the adapter. Their
        // order is not asserted, so the police row is found by name before it is tapped.
        waitUntil(() -> list.getAdapter() != null);
        List<String> shown = names(list);
        assertEquals(3, shown.size());
        assertTrue(shown.containsAll(Arrays.asList("Policía", "Bomberos", "Cruz Roja")));

        int police = shown.indexOf("Policía");
        list.performItemClick(null, police, 0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping a line opens the dialer with its number and does not call it directly.
        assertEquals("tel:123", dial.getDataString());
    }

    @Test
    public void clasificadosListsTheSelectedCategorysAds() throws Exception {
        HomeActivity activity = launch();
        // Grid position 0 selects Clasificados, and the button then opens the ad results for that
        // category.
        grid(activity).performItemClick(null, 0, 0);
        activity.findViewById(R.id.imgButton_clasificados).performClick();
        assertEquals(FindAdFragment.class, content(activity).getClass());
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.fragment_poi_list_recycler);
        waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0);
        // Every active ad, whatever other tests have published.
        int active = ParseQuery.getQuery("anuncio").whereEqualTo("estado", true).count();
        // The server count is read directly, so the assertion holds however many ads earlier tests
        // left active. The count must be at least the three fixture ads.
        assertTrue(active >= 3);
        assertEquals(active, recycler.getAdapter().getItemCount());
        // The map shows the same ads: the category's, with no other filter.
        Intent map = SearchTest.map(activity, () -> shadowOf(activity).clickMenuItem(R.id.menu_map));
        // The map must be filtered by the selected category only, with no city extra.
        assertEquals(AyudaMotosApplication.mCategorySelected.getObjectId(), map.getStringExtra(MapActivity.EXTRA_CATEGORY_ID));
        assertNull(map.getStringExtra(MapActivity.EXTRA_CITY_ID));
    }

    @Test
    public void offlineShowsTheOfflineStateAndKeepsTheFixedRows() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared before the activity is built, so the very first load sees no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_offline).getVisibility());
        // With no categories loaded, only the four fixed rows and Contacto remain.
        assertEquals(Arrays.asList("Inicio", "Publicar", "Me Varé", "Emergencias", "Contacto"), drawerNames());

        // Me Varé and Emergencias are opened offline, and the offline container stays visible
        // under each.
        activity.selectDrawerItem(2);
        activity.selectDrawerItem(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_offline).getVisibility());

        // "Contacto" is the contact entry, which needs the network: nothing opens.
        RecyclerView drawerList = (RecyclerView) activity.findViewById(R.id.activity_main_drawer_recycler);
        // Adapter position 5 is one past list index 4, Contacto, as in the 17-item drawer above.
        // Tapping it offline starts nothing and leaves Emergencias on screen.
        drawerList.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(EmergencyFragment.class, content(activity).getClass());
        assertEquals("Emergencias", activity.getSupportActionBar().getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedCategoryQueryKeepsTheFixedRowsAndContact() throws Exception {
        // The rider's session ended on the server: the category query fails.
        signUp();
        // The current session is deleted on the server before the activity loads its categories.
        ParseQuery.getQuery(ParseSession.class).getFirst().delete();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No wait is needed: the drawer already has the fixed rows and Contacto. Contacto still
        // opens ContactActivity here, because the network is up.
        assertEquals(Arrays.asList("Inicio", "Publicar", "Me Varé", "Emergencias", "Contacto"), drawerNames());
        RecyclerView drawerList = (RecyclerView) activity.findViewById(R.id.activity_main_drawer_recycler);
        drawerList.findViewHolderForAdapterPosition(5).itemView.performClick();
        assertEquals(ContactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeScreensReportToTheRecreatedActivity() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is saved once so each iteration can restore it after the previous
        // one cleared it.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // Inicio, Publicar, Me Varé, Emergencias, ads, a company, accessories and parts.
        for (int position : new int[] {0, 1, 2, 3, 4, 5, 10, 14}) {
            shadowOf(manager).setActiveNetworkInfo(online);
            final ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            waitUntil(() -> grid(controller.get()).getAdapter() != null);
            controller.get().selectDrawerItem(position);
            // A hidden progress container marks the screen as loaded, so the later offline state
            // comes from recreation and not from a load still running.
            waitUntil(() -> controller.get().findViewById(R.id.container_progress).getVisibility() == View.GONE);

            // Rotated once the network is gone: the screen's new view shows that state.
            shadowOf(manager).setActiveNetworkInfo(null);
            // Recreating with no network rebuilds the fragment's view, which must show the
            // no-network state.
            controller.recreate();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Drawer position 4 (the ads list) expects the empty container, and every other
            // position expects the offline container.
            int state = position == 4 ? R.id.container_empty : R.id.container_offline;
            assertEquals("position " + position, View.VISIBLE, controller.get().findViewById(state).getVisibility());
        }
    }

    @Test
    public void inicioTappedTwiceListsTheCategoriesOnce() throws Exception {
        final HomeActivity activity = launch();
        // Inicio tapped twice: the first new home screen is gone before its query returns.
        for (int i = 0; i < 2; i++) {
            activity.selectDrawerItem(0);
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        waitUntil(() -> grid(activity).getAdapter() != null);
        // Lets that first query's answer arrive too.
        Thread.sleep(1000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Had the discarded first screen filled the grid too, the count would exceed the 11
        // categories.
        assertEquals(CATEGORIES.size(), grid(activity).getAdapter().getCount());
    }

    @Test
    public void failedQueriesShowTheEmptyState() throws Exception {
        // The server fails the emergency lines and every category query after the drawer's.
        final AtomicInteger categoryQueries = new AtomicInteger();
        Context app = RuntimeEnvironment.getApplication();
        // Parse is reset and set up again with the app's own id, key and server plus the
        // interceptor. CategoryModel is registered again before initialize.
        ParseReset.reset();
        ParseObject.registerSubclass(CategoryModel.class);
        Parse.initialize(new Parse.Configuration.Builder(app)
                .applicationId(app.getString(R.string.parse_application_id))
                .clientKey(app.getString(R.string.parse_client_key))
                .server(app.getString(R.string.parse_server_url))
                .addNetworkInterceptor(chain -> {
                    String url = chain.getRequest().getUrl();
                    // && binds tighter than ||, so emergency requests always fail. The counter
                    // only advances on category URLs, and those fail from the second request on.
                    if (url.contains("/classes/emergencia")
                            || url.contains("/classes/categoria") && categoryQueries.incrementAndGet() > 1) {
                        // A 400 reply with a Parse error body makes the query callback receive an
                        // error instead of results.
                        return new ParseHttpResponse.Builder().setStatusCode(400)
                                .setContent(new ByteArrayInputStream("{\"code\":1,\"error\":\"down\"}".getBytes())).build();
                    }
                    return chain.proceed(chain.getRequest());
                })
                .build());

        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home grid's query is the second category request, so the home screen lands in its
        // empty state.
        waitUntil(() -> activity.findViewById(R.id.container_empty).getVisibility() == View.VISIBLE);

        // Emergencias always fails, so it too must end on the empty container.
        activity.selectDrawerItem(3);
        waitUntil(() -> content(activity) instanceof EmergencyFragment
                && activity.findViewById(R.id.container_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * Returns null for a placeholder or any drawable that is not a BitmapDrawable, so a cleared
     * card never matches a loaded photo.
     */
    static Bitmap bitmap(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    @Test
    public void recycledAdCardShowsOnlyTheAdItIsBoundTo() throws Exception {
        // Every image URL answers with the same small picture.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 PNG is enough for the decoder. The downloader below returns these same bytes for
        // every URI.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Context context = RuntimeEnvironment.getApplication();
        // Destroying the loader first lets init take the new configuration.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .imageDownloader((uri, extra) -> new ByteArrayInputStream(png.toByteArray())).build());
        // Dropping the cached bitmap forces the first bind to load the photo afresh.
        AyudaMotosApplication.mapMarkersLogo.remove("adRider1");
        ParseObject withPhoto = ParseObject.createWithoutData("anuncio", "adRider1").fetch();
        ParseObject bare = ParseObject.createWithoutData("anuncio", "adRider2").fetch();
        // The "moto" field is removed only from the local object, giving a second ad with no moto
        // and no photo.
        bare.remove("moto");
        ParseListAdAdapter adapter = new ParseListAdAdapter(Arrays.asList(withPhoto, bare), null, 2, null, 1);
        // A single holder is reused for both positions, as RecyclerView would recycle one card.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.fragment_poi_list_item_image);
        TextView price = (TextView) holder.itemView.findViewById(R.id.fragment_poi_list_item_name);
        TextView description = (TextView) holder.itemView.findViewById(R.id.fragment_poi_list_item_distance);

        adapter.onBindViewHolder(holder, 0);
        // The loaded photo is stored in mapMarkersLogo under the ad id, and that same Bitmap
        // object must be the one shown.
        waitUntil(() -> AyudaMotosApplication.mapMarkersLogo.containsKey("adRider1"));
        Bitmap photo = AyudaMotosApplication.mapMarkersLogo.get("adRider1");
        assertSame(photo, bitmap(image));
        assertEquals("$5500000", price.getText().toString());

        // Bound to an ad with no moto and no photo: nothing of the first ad stays.
        adapter.onBindViewHolder(holder, 1);
        // Rebinding must replace the image, hide the price and clear the description, so nothing
        // of the first ad stays on the card.
        assertNotSame(photo, bitmap(image));
        assertEquals(View.GONE, price.getVisibility());
        assertEquals("", description.getText().toString());

        // Rebound before the first ad's photo arrives: the late photo stays off the card.
        AyudaMotosApplication.mapMarkersLogo.remove("adRider1");
        // Binding 0 and then 1 at once starts the first ad's load. The wait lets it finish after
        // the card already belongs to the second ad.
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        waitUntil(() -> AyudaMotosApplication.mapMarkersLogo.containsKey("adRider1"));
        assertNotSame(AyudaMotosApplication.mapMarkersLogo.get("adRider1"), bitmap(image));
    }
}
