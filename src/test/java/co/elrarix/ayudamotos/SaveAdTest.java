/*
 * Robolectric tests of the ad publishing form shown in HomeActivity. installCamera registers a
 * capture activity and a content provider under the media store authority. takePhoto taps a photo
 * slot, writes a JPEG through the content uri that provider handed out, and returns the result to
 * the activity. openForm fills every field through select and type, waiting between steps for the
 * catalogs the form loads into AyudaMotosApplication's static lists. The tests check the saved
 * Parse rows and the S3 uploads queued through TransferUtility. They also check the validation
 * toasts, in the order the form raises them, and that two quick model loads leave a single list.
 */
package co.elrarix.ayudamotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import co.elrarix.ayudamotos.activity.main.HomeActivity;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SaveAdTest extends AppTestCase {

    /**
     * Slot i pairs with index i of images_name and with the attachment named "Imagen_" + i.
     */
    private static final int[] SLOTS = {R.id.ad_image_1, R.id.ad_image_2, R.id.ad_image_3, R.id.ad_image_4, R.id.ad_image_5};

    /**
     * The phone's media store as the camera intent uses it: Android scans the EXTRA_OUTPUT file of
     * an app targeting API 22 into the store and hands the camera a content uri that writes it.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Files are kept in call order. The list's size numbers each uri, and takePhoto reads the
         * last entry as the photo just requested.
         */
        final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            final File file = new File(arg);
            files.add(file);
            Uri uri = Uri.parse("content://media/external/images/media/" + files.size());
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    // The supplier lambda cannot throw a checked exception, so a missing directory
                    // surfaces as IllegalStateException when the stream is opened.
                    throw new IllegalStateException(e);
                }
            });
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        /**
         * The remaining provider methods do nothing; only call takes part in the photo flow.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /**
     * Static so takePhoto can reach it. Each installCamera call replaces it, and with it the
     * recorded file list.
     */
    static MediaStoreProvider media;

    /** A camera, a capture app and the media store, as on a phone. */
    static void installCamera() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Capture";
        // Without this resolve info no activity answers ACTION_IMAGE_CAPTURE. The feature flag
        // reports a camera on the device.
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers the provider under MediaStore.AUTHORITY, so content calls to that authority
        // reach it.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Taps a photo slot; the capture app writes a small JPEG where asked and answers resultCode. */
    static File takePhoto(Activity activity, int slot, int resultCode) throws Exception {
        activity.findViewById(slot).performClick();
        // Consumes the next started-for-result intent, which must be the capture action.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The form must have asked the provider for a file in the public Pictures directory named
        // like photo-<digits>.jpg.
        File photo = media.files.get(media.files.size() - 1);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertTrue(photo.getName().matches("photo-\\d+\\.jpg"));
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream out = activity.getContentResolver().openOutputStream(output);
        // An 80x60 bitmap at JPEG quality 90 is written through the EXTRA_OUTPUT uri, just as a
        // capture app fills the file it was given.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result carries no data intent, so the form must read the photo from its own file.
        shadowOf(activity).receiveResult(started.intent, resultCode, null);
        return photo;
    }

    static void select(Activity activity, int id, List<ParseObject> rows, String name) {
        // Uses the name as the failure message, so a missing catalog row names itself instead of
        // selecting position -1.
        assertTrue(name, nombres(rows).contains(name));
        ((Spinner) activity.findViewById(id)).setSelection(nombres(rows).indexOf(name));
    }

    static List<String> nombres(List<ParseObject> rows) {
        List<String> names = new ArrayList<>();
        for (ParseObject row : rows) {
            names.add(row.getString("nombre"));
        }
        return names;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens "Publicar" and fills every field for a Yamaha XTZ 125 in Soacha. */
    static HomeActivity openForm() throws Exception {
        // Installed before launch so the form finds a camera and the media store when its slots
        // are tapped.
        installCamera();
        HomeActivity activity = HomeTest.launch();
        activity.findViewById(R.id.btn_publicar).performClick();
        HomeTest.content(activity);
        final Spinner modelo = (Spinner) activity.findViewById(R.id.selector_modelo);
        final Spinner ciudad = (Spinner) activity.findViewById(R.id.selector_Ciudad);
        // Spinner adapters and the static catalogs fill asynchronously, and selecting before then
        // would pick from empty lists.
        waitUntil(() -> ciudad.getAdapter() != null && modelo.getAdapter() != null
                && AyudaMotosApplication.mTiposMoto.size() > 0 && AyudaMotosApplication.mCilindrajes.size() > 0);
        // Active rows only: one of each seeded catalog is inactive.
        assertEquals(3, AyudaMotosApplication.mTiposMoto.size());
        assertEquals(3, AyudaMotosApplication.mMarcas.size());
        assertEquals(3, AyudaMotosApplication.mCilindrajes.size());
        assertEquals(2, AyudaMotosApplication.mDepartamentos.size());

        // Choosing a brand starts loading its models. Models are selected only once the list holds
        // the wanted one and the spinner has an adapter, and that list must then have 2 rows.
        select(activity, R.id.selector_marca, AyudaMotosApplication.mMarcas, "Yamaha");
        waitUntil(() -> nombres(AyudaMotosApplication.mModelos).contains("XTZ 125") && modelo.getAdapter() != null);
        assertEquals(2, AyudaMotosApplication.mModelos.size());
        select(activity, R.id.selector_modelo, AyudaMotosApplication.mModelos, "XTZ 125");
        // The department choice loads its cities the same way, so the city is chosen after the
        // second wait.
        select(activity, R.id.selector_Departamentos, AyudaMotosApplication.mDepartamentos, "Cundinamarca");
        waitUntil(() -> nombres(AyudaMotosApplication.mCiudades).contains("Soacha") && ciudad.getAdapter() != null);
        select(activity, R.id.selector_Ciudad, AyudaMotosApplication.mCiudades, "Soacha");
        select(activity, R.id.selector_tipoMoto, AyudaMotosApplication.mTiposMoto, "Calle");
        select(activity, R.id.selector_cilindraje, AyudaMotosApplication.mCilindrajes, "125 cc");
        type(activity, R.id.editText_precio, "3900000");
        type(activity, R.id.editText_kilometros, "15000");
        type(activity, R.id.editText_ano, "2016");
        // Typed in lower case with a dash; the assertion at 334 expects the form to show it as
        // XYZ98E.
        type(activity, R.id.editText_placa, "xyz-98e");
        type(activity, R.id.editText_color, "Rojo");
        type(activity, R.id.editText_accesorios, "Casco");
        type(activity, R.id.editText_contacto, "Ana");
        type(activity, R.id.editText_telefono, "6015550000");
        type(activity, R.id.editText_celular, "3105550000");
        type(activity, R.id.editText_whatsapp, "3105550001");
        return activity;
    }

    @Test
    public void publishesAnAdWithFivePhotos() throws Exception {
        // signUp comes from AppTestCase. The last known GPS fix set here becomes the ad's geo
        // point, checked at 4.5794 within 1e-6.
        ParseUser user = signUp();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(4.5794);
        here.setLongitude(-74.2168);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        HomeActivity activity = openForm();
        assertEquals("XYZ98E", ((EditText) activity.findViewById(R.id.editText_placa)).getText().toString());
        List<String> photos = new ArrayList<>();
        for (int slot : SLOTS) {
            photos.add(takePhoto(activity, slot, Activity.RESULT_OK).getName());
            assertNotNull(((ImageView) activity.findViewById(slot)).getDrawable());
        }
        // images_name must hold the five file names in slot order.
        assertEquals(photos, AyudaMotosApplication.images_name);
        activity.findViewById(R.id.btn_save).performClick();

        // A successful save returns to HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // include fetches the linked moto and ciudad rows in the same query, so their fields can
        // be read below.
        ParseObject ad = ParseQuery.getQuery("anuncio").whereEqualTo("usuario", user).include("moto").include("ciudad").getFirst();
        // The title joins brand, model, kilometres and price from the inputs: 15000 gives
        // "15000Km" and 3900000 gives "$3900000".
        assertEquals("Yamaha - XTZ 125 - 15000Km - $3900000", ad.getString("titulo"));
        assertEquals("Soacha", ad.getParseObject("ciudad").getString("nombre"));
        assertTrue(ad.getBoolean("estado"));
        assertEquals(0, ad.getInt("likes"));
        assertEquals(4.5794, ad.getParseGeoPoint("mapa").getLatitude(), 1e-6);
        ParseObject moto = ad.getParseObject("moto");
        assertEquals(3900000, moto.getInt("precio"));
        assertEquals(2016, moto.getInt("ano"));
        assertEquals("XYZ98E", moto.getString("placa"));
        assertEquals("tmCalle", moto.getParseObject("tipoMoto").getObjectId());
        assertEquals("moXTZ125", moto.getParseObject("modelo").getObjectId());
        assertEquals("cc125", moto.getParseObject("cilindraje").getObjectId());
        // Sorting by name gives Imagen_0 to Imagen_4 in slot order. Each url is the user's
        // objectId, a slash and the slot's file name.
        List<ParseObject> adjuntos = ad.getRelation("adjunto").getQuery().orderByAscending("nombre").find();
        assertEquals(5, adjuntos.size());
        for (int i = 0; i < 5; i++) {
            assertEquals("Imagen_" + i, adjuntos.get(i).getString("nombre"));
            assertEquals(user.getObjectId() + "/" + photos.get(i), adjuntos.get(i).getString("url"));
        }

        // Each photo is queued for the upload service.
        Application app = RuntimeEnvironment.getApplication();
        // The next started service must be TransferService, which runs the queued uploads.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TransferService.class.getName(), service.getComponent().getClassName());
        List<String> queued = new ArrayList<>();
        // A fresh TransferUtility reads the stored transfer records. Every upload goes to the
        // "ayudamotos" bucket, and every attachment url must be among the upload keys.
        for (TransferObserver upload : new TransferUtility(new AmazonS3Client(AyudaMotosApplication.credentialsProvider), app)
                .getTransfersWithType(TransferType.UPLOAD)) {
            assertEquals("ayudamotos", upload.getBucket());
            queued.add(upload.getKey());
        }
        for (ParseObject adjunto : adjuntos) {
            assertTrue(queued.contains(adjunto.getString("url")));
        }

        // A new form starts without the published ad's photos.
        activity = openForm();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Cargue todas las imagenes", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ParseQuery.getQuery("anuncio").whereEqualTo("usuario", user).count());
    }

    @Test
    public void refusesIncompleteFormsAndSignedOutUsers() throws Exception {
        // Signed out, the checks are hit in order: required fields, then all five images, then the
        // session.
        ParseUser.logOut();
        HomeActivity activity = openForm();
        ParseQuery<ParseObject> soacha = ParseQuery.getQuery("anuncio")
                .whereEqualTo("ciudad", ParseObject.createWithoutData("ciudad", "cySoacha"));
        int before = soacha.count();

        // Clearing a required field is enough to block the save.
        type(activity, R.id.editText_telefono, "");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Los campos marcados con (*) son obligatorios", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.editText_telefono, "6015550000");
        for (int i = 0; i < 4; i++) {
            takePhoto(activity, SLOTS[i], Activity.RESULT_OK);
        }
        // A cancelled capture shows a toast and leaves an empty name at index 4, which makes the
        // save stop at the image check.
        takePhoto(activity, SLOTS[4], Activity.RESULT_CANCELED);
        assertEquals("No se obtuvo la imagen", ShadowToast.getTextOfLatestToast());
        assertEquals("", AyudaMotosApplication.images_name.get(4));
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Cargue todas las imagenes", ShadowToast.getTextOfLatestToast());

        // With all five photos taken, the save reaches the session check and stops there; the
        // city's ad count is unchanged.
        takePhoto(activity, SLOTS[4], Activity.RESULT_OK);
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Debe iniciar sesión", ShadowToast.getTextOfLatestToast());
        assertEquals(before, soacha.count());
    }

    @Test
    public void twoUsersPhotosWithTheSameFileNameKeepTheirOwnKeys() throws Exception {
        HomeActivity activity = HomeTest.launch();
        // Both users attach a file with the same name. Only the first entry of the list is a photo
        // and the other four are empty strings.
        File photo = AyudaMotosApplication.createFileImage("photo-1700000000000.jpg");
        ArrayList<String> images = new ArrayList<>(Arrays.asList(photo.getName(), "", "", "", ""));
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Each signUp makes a new current user. The two urls differ only if the key is
            // prefixed by the saving user, and both must be queued as upload keys.
            signUp();
            ParseObject ad = new ParseObject("anuncio");
            activity.save_AD(new ParseObject("moto"), ad, images);
            urls.add(ad.getRelation("adjunto").getQuery().getFirst().getString("url"));
        }
        assertNotEquals(urls.get(0), urls.get(1));
        Application app = RuntimeEnvironment.getApplication();
        List<String> keys = new ArrayList<>();
        for (TransferObserver upload : new TransferUtility(new AmazonS3Client(AyudaMotosApplication.credentialsProvider), app)
                .getTransfersWithType(TransferType.UPLOAD)) {
            keys.add(upload.getKey());
        }
        assertTrue(keys.containsAll(urls));
    }

    @Test
    public void changingTheBrandTwiceQuicklyListsItsModelsOnce() throws Exception {
        HomeActivity activity = HomeTest.launch();
        final List<SpinnerAdapter> filled = new ArrayList<>();
        // An anonymous Spinner subclass that records every non-null adapter the form sets, so the
        // two loads can be counted.
        Spinner modelo = new Spinner(activity) {
            @Override
            public void setAdapter(SpinnerAdapter adapter) {
                super.setAdapter(adapter);
                if (adapter != null) filled.add(adapter);
            }
        };
        ParseObject yamaha = ParseObject.createWithoutData("marca", "mkYamaha");
        // Two back-to-back loads for the same brand. After both adapters arrive, the model list
        // must hold that brand's 2 models, not 4.
        activity.setupModelos(yamaha, modelo, false, null);
        activity.setupModelos(yamaha, modelo, false, null);
        waitUntil(() -> filled.size() == 2);
        assertEquals(2, AyudaMotosApplication.mModelos.size());
    }
}
