/*
 * Tests the account screen, which lists the signed-in user's ads, and the editor that opens from
 * it, running the real activities under Robolectric against the backend the tests use. The helpers
 * open the account screen through the home screen and the ad results menu, read row texts and
 * spinner selections, and wait until the editor's catalogs have loaded. Each test then checks what
 * the screen shows against direct backend queries. The second test makes its own user and ad so
 * that the list holds exactly one row. The third checks the refusals and confirms that the stored
 * ad did not change.
 */
package co.elrarix.ayudamotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.elrarix.ayudamotos.activity.main.AccountActivity;
import co.elrarix.ayudamotos.activity.main.EditActivity;
import co.elrarix.ayudamotos.activity.main.HomeActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountTest extends AppTestCase {

    /**
     * The cast fails with ClassCastException if the id names a view that is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Compares by the "nombre" field of the ParseObject that the spinner shows, not by position.
     * It throws NullPointerException while the spinner has no selection, which is why the tests
     * wait on loaded before calling it.
     */
    static String selected(Activity activity, int id) {
        return ((ParseObject) ((Spinner) activity.findViewById(id)).getSelectedItem()).getString("nombre");
    }

    /** Every spinner of the editor holds its catalog. */
    static boolean loaded(Activity edit) {
        // Only these four spinners are polled. While any of them still has no selected item, its
        // background catalog query has not answered yet.
        for (int id : new int[] {R.id.selector_tipoMoto, R.id.selector_modelo, R.id.selector_cilindraje, R.id.selector_Ciudad}) {
            if (((Spinner) edit.findViewById(id)).getSelectedItem() == null) {
                return false;
            }
        }
        return true;
    }

    /** The rider opens "Cuenta" from the ad results' menu. */
    static AccountActivity openAccount() throws Exception {
        HomeActivity home = HomeTest.launch();
        // Tapping the first grid cell and then the clasificados button brings the home screen to
        // the ad results, whose menu holds the account item.
        HomeTest.grid(home).performItemClick(null, 0, 0);
        home.findViewById(R.id.imgButton_clasificados).performClick();
        HomeTest.content(home);
        shadowOf(home).clickMenuItem(R.id.menu_account);
        // Robolectric only records the started intent. The test checks its target class and then
        // builds the activity itself from that same intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        final AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        // The content container becomes visible only after the background query for the user's ads
        // answers. waitUntil keeps running the main looper until then.
        waitUntil(() -> account.findViewById(R.id.container_content).getVisibility() == View.VISIBLE);
        return account;
    }

    @Test
    public void listsTheSignedInRidersAds() throws Exception {
        // Signs in as a user the backend already has, so the list should hold exactly that user's
        // ads.
        ParseUser rider = ParseUser.logIn("rider@ayudamotos.test", "secret123");
        ListView list = (ListView) openAccount().findViewById(R.id.list_account);

        // Each row is built through the adapter's getView, so its texts can be read without the
        // ListView laying it out.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(text(row, R.id.list_account_title));
            // Only the row for ad adRider1 gets its fields checked. Every other row just adds its
            // title.
            if ("adRider1".equals(((ParseObject) list.getAdapter().getItem(i)).getObjectId())) {
                assertEquals("Yamaha - FZ 16 - 2015", text(row, R.id.list_account_title));
                assertEquals("$5500000", text(row, R.id.list_account_price));
                assertEquals("Medellín", text(row, R.id.list_account_location));
                // The image loader keeps the uri it is loading for each view, so this check holds
                // even if the download has not finished.
                String image = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.list_account_img));
                assertTrue(image, image.contains("/fz16.jpg"));
            }
        }
        // Queries the backend directly for ads whose "usuario" is this user, independently of the
        // screen.
        Set<String> own = new HashSet<>();
        for (ParseObject ad : ParseQuery.getQuery("anuncio").whereEqualTo("usuario", rider).find()) {
            own.add(ad.getString("titulo"));
        }
        assertTrue(own.contains("Yamaha - FZ 16 - 2015"));
        // The sets must be equal, so the screen shows every own title and nothing else. Sets drop
        // duplicates, so two ads with the same title count once.
        assertEquals(own, shown);
        // This title belongs to an ad of another user and must not appear.
        assertFalse(shown.contains("Yamaha - XTZ 125 - 2014"));
    }

    @Test
    public void editsAnAdAndAddsAPhoto() throws Exception {
        // A freshly signed-up user owns no ads, so once this ad is saved the account list must
        // have exactly one row.
        ParseUser user = signUp();
        ParseObject moto = new ParseObject("moto");
        moto.put("precio", 7000000);
        moto.put("kilometraje", 9000);
        moto.put("ano", 2019);
        moto.put("placa", "QWE12R");
        // The catalog fields are pointers made by id only. The editor has to resolve them to names
        // before the spinners can match.
        moto.put("tipoMoto", ParseObject.createWithoutData("tipoMoto", "tmDeport"));
        moto.put("modelo", ParseObject.createWithoutData("modelo", "moCB190"));
        moto.put("cilindraje", ParseObject.createWithoutData("cilindraje", "cc200"));
        ParseObject ad = new ParseObject("anuncio");
        ad.put("moto", moto);
        ad.put("ciudad", ParseObject.createWithoutData("ciudad", "cySoacha"));
        ad.put("usuario", user);
        ad.put("contacto", "Luis");
        ad.put("telefono", "6015551111");
        // Saving the ad also saves the new moto object it holds.
        ad.save();

        AccountActivity account = openAccount();
        ListView list = (ListView) account.findViewById(R.id.list_account);
        assertEquals(1, list.getAdapter().getCount());
        // The tap starts the editor. The ad being edited is handed over through the static
        // EditActivity.anuncio, as the assertion below checks.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(account).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ad.getObjectId(), EditActivity.anuncio.getObjectId());

        SaveAdTest.installCamera();
        final EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        waitUntil(() -> loaded(edit));
        // The ad stores only a city and a model. The expected department and brand therefore come
        // from the editor resolving them from those two.
        assertEquals("Soacha", selected(edit, R.id.selector_Ciudad));
        assertEquals("Deportiva", selected(edit, R.id.selector_tipoMoto));
        assertEquals("Honda", selected(edit, R.id.selector_marca));
        assertEquals("CB 190R", selected(edit, R.id.selector_modelo));
        assertEquals("200 cc", selected(edit, R.id.selector_cilindraje));
        assertEquals("Cundinamarca", selected(edit, R.id.selector_Departamentos));
        // The price field holds the plain integer, without the "$" the list shows.
        assertEquals("7000000", ((EditText) edit.findViewById(R.id.editText_precio)).getText().toString());
        assertEquals("QWE12R", ((EditText) edit.findViewById(R.id.editText_placa)).getText().toString());
        assertEquals("Luis", ((EditText) edit.findViewById(R.id.editText_contacto)).getText().toString());

        ((EditText) edit.findViewById(R.id.editText_precio)).setText("6500000");
        // The photo's file name is kept because the stored attachment url must end with it.
        String photo = SaveAdTest.takePhoto(edit, R.id.ad_image_2, Activity.RESULT_OK).getName();
        // The update saves the ad and then starts the home screen.
        edit.findViewById(R.id.btn_update).performClick();

        assertEquals(HomeActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // include("moto") fetches the moto together with the ad, so its price can be read without
        // another fetch.
        ParseObject saved = ParseQuery.getQuery("anuncio").include("moto").get(ad.getObjectId());
        assertEquals(6500000, saved.getParseObject("moto").getInt("precio"));
        // The title is rebuilt from the edited data as brand - model - mileage with "Km" - "$"
        // plus price. With 9000 km and the new price of 6500000, that gives the string expected
        // here.
        assertEquals("Honda - CB 190R - 9000Km - $6500000", saved.getString("titulo"));
        List<ParseObject> adjuntos = saved.getRelation("adjunto").getQuery().find();
        // Taking one photo gives one attachment. It is named Imagen_1 even though it was taken in
        // the second slot, and its url is the owner's object id, a slash and the file name.
        assertEquals(1, adjuntos.size());
        assertEquals("Imagen_1", adjuntos.get(0).getString("nombre"));
        assertEquals(user.getObjectId() + "/" + photo, adjuntos.get(0).getString("url"));
    }

    @Test
    public void refusesEmptyFieldsAndSignedOutUsers() throws Exception {
        // When signed out, the account screen shows its empty container.
        ParseUser.logOut();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(View.VISIBLE, account.findViewById(R.id.container_empty).getVisibility());

        ParseUser.logIn("rider@ayudamotos.test", "secret123");
        // The editor reads its ad from the static field, so the field is set before the activity
        // is built without an intent.
        EditActivity.anuncio = ParseQuery.getQuery("anuncio").get("adRider3");
        final EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        waitUntil(() -> loaded(edit));
        ((EditText) edit.findViewById(R.id.editText_telefono)).setText("");
        edit.findViewById(R.id.btn_update).performClick();
        assertEquals("Los campos marcados con (*) son obligatorios", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.findViewById(R.id.editText_telefono)).setText("6045552002");
        // Signing out after the editor has loaded shows that the sign-in check runs when the
        // button is tapped, not when the editor starts.
        ParseUser.logOut();
        edit.findViewById(R.id.btn_update).performClick();
        assertEquals("Debe iniciar sesión para realizar esta acción", ShadowToast.getTextOfLatestToast());
        // The ad is read again from the backend, so this checks stored data rather than the
        // in-memory copy. After both refused taps its estado is still false.
        assertFalse(ParseQuery.getQuery("anuncio").get("adRider3").getBoolean("estado"));
    }
}
