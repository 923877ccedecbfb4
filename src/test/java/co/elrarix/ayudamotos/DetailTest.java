/*
 * Tests the detail screen for ads and for company branches. An ad is opened through
 * DetailActivity.newIntent with an ad id, and a branch with a branch id plus a category id. The
 * tests read field texts, tap views and menu items, and check the intent each tap records; they
 * then query the backend to confirm that reports and favourites were stored. Further tests cover
 * an ad with no map point, a missing ad kept across recreation, and a carousel tile tapped before
 * its image loads.
 */
package co.elrarix.ayudamotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.elrarix.ayudamotos.activity.main.DetailActivity;
import co.elrarix.ayudamotos.activity.main.MapActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class DetailTest extends AppTestCase {

    static DetailActivity open(Intent intent) {
        // setup drives the activity to resumed. The tests read its fields straight after, without
        // waiting.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    static String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Intent next(DetailActivity activity) {
        // Each call removes the oldest recorded intent, so each call must follow the tap it
        // checks. It returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "es-rCO")
    public void adShowsItsDataAndActsOnTaps() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the activity starts, so a location request can be
        // answered later by the simulated fix.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        DetailActivity activity = open(DetailActivity.newIntent(context, "adRider1"));

        assertEquals("Yamaha - FZ 16 - 2015", text(activity, R.id.toolbar_image_title));
        assertEquals("Moto en buen estado, papeles al día.", text(activity, R.id.fragment_poi_detail_info_descripcion));
        assertEquals("$5500000", text(activity, R.id.fragment_poi_detail_product_precio));
        assertEquals("Calle", text(activity, R.id.fragment_poi_detail_product_tipo_moto));
        assertEquals("Yamaha", text(activity, R.id.fragment_poi_detail_product_marca));
        assertEquals("FZ 16", text(activity, R.id.fragment_poi_detail_product_modelo));
        assertEquals("2015", text(activity, R.id.fragment_poi_detail_product_ano));
        assertEquals("150 cc", text(activity, R.id.fragment_poi_detail_product_cilindraje));
        assertEquals("20000", text(activity, R.id.fragment_poi_detail_product_kilometraje));
        assertEquals("ABC12D", text(activity, R.id.fragment_poi_detail_product_placa));
        assertEquals("Negro", text(activity, R.id.fragment_poi_detail_product_color));
        assertEquals("Maletero", text(activity, R.id.fragment_poi_detail_product_accesorios));
        assertEquals("Rider", text(activity, R.id.fragment_poi_detail_location_contacto));
        assertEquals("rider@ayudamotos.test", text(activity, R.id.fragment_poi_detail_location_email));
        assertEquals("3105552000", text(activity, R.id.fragment_poi_detail_location_whatsapp));
        assertEquals("Antioquia, Medellín", text(activity, R.id.fragment_poi_detail_location_ubicacion));
        // No location fix has arrived yet, so the distance stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_poi_detail_info_distance).getVisibility());

        activity.findViewById(R.id.fragment_poi_detail_location_telefono).performClick();
        // The telefono tap dials the landline number as a tel: uri; the celular tap only checks
        // for the dial action.
        assertEquals("tel:6045552000", next(activity).getDataString());
        activity.findViewById(R.id.fragment_poi_detail_location_celular).performClick();
        assertEquals(Intent.ACTION_DIAL, next(activity).getAction());

        // One carousel tile per attachment; a tap opens the zoom dialog once the tile has a picture.
        final LinearLayout carousel = (LinearLayout) activity.findViewById(R.id.carousel);
        assertEquals(1, carousel.getChildCount());
        // A tile opens the zoom dialog only once it holds a picture, so the test waits until the
        // loader has set a BitmapDrawable.
        waitUntil(() -> ((ImageView) carousel.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        carousel.getChildAt(0).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        activity.findViewById(R.id.fragment_poi_detail_map_image_wrap).performClick();
        Intent map = next(activity);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("adRider1", map.getStringExtra(MapActivity.EXTRA_AD_ID));
        // The 1e-9 tolerance means the ad's latitude must come through as exactly 6.2442.
        assertEquals(6.2442, map.getDoubleExtra(MapActivity.EXTRA_AD_LATITUDE, 0), 1e-9);

        // The fix shares the ad's latitude and lies 0.0094 degrees of longitude west of it. At
        // about 6.24 degrees of latitude, one degree of longitude is roughly 110.7 km, so the gap
        // is about 1040 m. In kilometers with one decimal and this locale, that reads 1,0 km.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(6.2442);
        here.setLongitude(-75.5906);
        shadowOf(manager).simulateLocation(here);
        // Running the main looper delivers the fix that was posted to it, which makes the distance
        // view appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView distance = (TextView) activity.findViewById(R.id.fragment_poi_detail_info_distance);
        assertEquals(View.VISIBLE, distance.getVisibility());
        assertEquals("1,0 km", distance.getText().toString());
        distance.performClick();
        // The directions intent carries only the ad's destination point, not the device's
        // position.
        assertEquals("http://maps.google.com/maps?daddr=6.2442,-75.5812", next(activity).getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = next(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the title, contact, description and landline phone, joined by blank
        // lines.
        assertEquals("Yamaha - FZ 16 - 2015\n\nRider\n\nMoto en buen estado, papeles al día.\n\n6045552000",
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.menu_rate);
        assertEquals("https://play.google.com/store/apps/details?id=co.elrarix.ayudamotos", next(activity).getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        // Running the looper lets the dialog fragment commit, so it can then be found by its
        // "about" tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment about = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("about");
        assertTrue(about.getDialog().isShowing());
    }

    @Test
    public void branchShowsCompanyBranchAndRelations() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DetailActivity activity = open(DetailActivity.newIntent(context, "brTaller1a", "catTaller"));

        assertEquals("MotoExpress Laureles", text(activity, R.id.toolbar_image_title));
        assertEquals("motoexpress.test", text(activity, R.id.fragment_company_detail_website));
        assertEquals("Taller de motos con servicio completo.", text(activity, R.id.fragment_comapny_detail_description));
        assertEquals("facebook.com/motoexpress", text(activity, R.id.fragment_company_detail_facebook));
        assertEquals("Cra 70 # 44-10", text(activity, R.id.fragment_branch_detail_direccion));
        assertEquals("Medellín, Antioquia", text(activity, R.id.fragment_branch_detail_ciudad));
        assertEquals("6045551001", text(activity, R.id.fragment_branch_detail_telefono));
        assertEquals("3005551001", text(activity, R.id.fragment_branch_detail_whatsapp));
        assertEquals("Yamaha, Honda", text(activity, R.id.fragment_branch_detail_marcas));
        assertEquals("Mecánica general, Electricidad", text(activity, R.id.fragment_branch_detail_servicios));
        // The branch screen hides the accessories row and the product block that ads use.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_branch_detail_accesorios).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.container_detail_product).getVisibility());
        // The looper runs first so the toolbar menu exists. The report item is hidden for
        // branches.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_report_ad).isVisible());

        activity.findViewById(R.id.fragment_company_detail_website).performClick();
        assertEquals("http://motoexpress.test", next(activity).getDataString());
        activity.findViewById(R.id.fragment_branch_detail_telefono).performClick();
        assertEquals("tel:6045551001", next(activity).getDataString());

        activity.findViewById(R.id.fragment_poi_detail_map_explore).performClick();
        Intent map = next(activity);
        // For a branch, the map screen gets the branch and category ids instead of ad extras.
        assertEquals("brTaller1a", map.getStringExtra(MapActivity.EXTRA_BRANCH_ID));
        assertEquals("catTaller", map.getStringExtra(MapActivity.EXTRA_CATEGORY_ID));

        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The branch share text is the name, address, city and phone, joined by blank lines.
        assertEquals("MotoExpress Laureles\n\nCra 70 # 44-10\n\nMedellín\n\n6045551001",
                next(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void mapWithoutLocationSaysSo() throws Exception {
        // An inactive ad in Soacha with no "mapa": no search lists it.
        ParseObject ad = new ParseObject("anuncio");
        ad.put("titulo", "Sin mapa");
        ad.put("ciudad", ParseObject.createWithoutData("ciudad", "cySoacha"));
        ad.put("estado", false);
        ad.save();
        // Even without a map point the screen still fills its location text from the city pointer.
        DetailActivity activity = open(DetailActivity.newIntent(RuntimeEnvironment.getApplication(), ad.getObjectId()));
        assertEquals("Cundinamarca, Soacha", text(activity, R.id.fragment_poi_detail_location_ubicacion));
        activity.findViewById(R.id.fragment_poi_detail_map_explore).performClick();
        // No map screen is started; a toast explains why instead.
        assertNull(next(activity));
        assertEquals("No se proporcionó una localización geografica para este clasificado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportOnceTwiceAndSignedOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DetailActivity activity = open(DetailActivity.newIntent(context, "adRider1"));
        shadowOf(activity).clickMenuItem(R.id.menu_report_ad);
        // While signed out, the report item gives a toast instead of opening the dialog.
        assertEquals("Debe iniciar sesión para denunciar este anuncio", ShadowToast.getTextOfLatestToast());

        // signUp leaves the new user signed in, so the same activity now opens the report dialog.
        ParseUser user = signUp();
        for (String answer : new String[] {"Denuncio enviado", "Ya has denunciado este anuncio"}) {
            // Clearing earlier toasts makes waitUntil match only the answer to this round.
            ShadowToast.reset();
            shadowOf(activity).clickMenuItem(R.id.menu_report_ad);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.editText_comentario)).setText("Precio falso");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The report is saved in the background. The first round expects the sent toast and
            // the second expects the already-reported one.
            waitUntil(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }

        List<ParseObject> reports = ParseQuery.getQuery("denuncio").whereEqualTo("usuario", user)
                .whereEqualTo("anuncio", ParseObject.createWithoutData("anuncio", "adRider1")).find();
        // Two submissions leave exactly one stored report, holding the first round's comment.
        assertEquals(1, reports.size());
        assertEquals("Precio falso", reports.get(0).getString("comentario"));
        assertTrue(reports.get(0).getBoolean("estado"));
    }

    @Test
    public void favouritesAddAlreadyAndSignedOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DetailActivity activity = open(DetailActivity.newIntent(context, "brTaller1a", "catTaller"));
        activity.findViewById(R.id.fab).performClick();
        // While signed out, the favourite button only shows this toast.
        assertEquals("Dede iniciar sesión para ingresar esta empresa como una de sus favoritas", ShadowToast.getTextOfLatestToast());

        ParseUser user = signUp();
        // The activity is reopened after sign-up so the button reflects the favourite state loaded
        // when the screen starts.
        activity = open(DetailActivity.newIntent(context, "brTaller1a", "catTaller"));
        final ImageView fab = (ImageView) activity.findViewById(R.id.fab);
        assertEquals(R.drawable.ic_menu_favorite_unchecked, shadowOf(fab.getDrawable()).getCreatedFromResId());
        fab.performClick();
        // The icon changes only after the background save answers, so the test waits for the
        // checked drawable.
        waitUntil(() -> shadowOf(fab.getDrawable()).getCreatedFromResId() == R.drawable.ic_menu_favorite_checked);
        ParseObject favoritos = ParseQuery.getQuery("favoritos").whereEqualTo("usuario", user).getFirst();
        List<ParseObject> branches = favoritos.getRelation("sucursal").getQuery().find();
        assertEquals(1, branches.size());
        assertEquals("brTaller1a", branches.get(0).getObjectId());

        // A third opening loads the saved favourite, so the icon starts checked and a tap only
        // gives a toast.
        activity = open(DetailActivity.newIntent(context, "brTaller1a", "catTaller"));
        ImageView again = (ImageView) activity.findViewById(R.id.fab);
        assertEquals(R.drawable.ic_menu_favorite_checked, shadowOf(again.getDrawable()).getCreatedFromResId());
        again.performClick();
        assertEquals("Ya es uno de sus favoritos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingAdShowsEmptyAlsoAfterRecreate() throws Exception {
        // No ad has this id, so the screen shows its empty container instead of content.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
                DetailActivity.newIntent(RuntimeEnvironment.getApplication(), "noSuchAd")).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.container_empty).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.container_content).getVisibility());

        // The retained fragment shows its state on the new activity, not on the destroyed one.
        controller.recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.container_empty).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.container_content).getVisibility());
    }

    @Test
    public void tapOnATileStillLoadingDoesNothing() throws Exception {
        // Pausing the loader keeps the tile without a bitmap, so the tap finds no picture to zoom.
        ImageLoader.getInstance().pause();
        DetailActivity activity = open(DetailActivity.newIntent(RuntimeEnvironment.getApplication(), "adRider1"));
        ImageView tile = (ImageView) ((LinearLayout) activity.findViewById(R.id.carousel)).getChildAt(0);
        assertFalse(tile.getDrawable() instanceof BitmapDrawable);
        tile.performClick();
        // No dialog exists at all, so the tap on the loading tile was ignored.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Resuming lets the paused loads continue before the reset after the test destroys the
        // loader.
        ImageLoader.getInstance().resume();
    }
}
