/*
 * Once per process, onCreate starts the Parse client, the image loader, the analytics tracker and
 * the Cognito credentials, reading every key and address from string resources. The public static
 * fields are shared state that screens fill and read directly. Because they are static, they live
 * only as long as the process and nothing here saves them. The static helpers each answer one
 * question: whether there is a network, whether an email is valid, whether a camera or location
 * provider exists, and what a theme attribute's value is. Two more build a plate input filter and
 * create empty photo files.
 */
package co.elrarix.ayudamotos;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;

import co.elrarix.ayudamotos.ParseModel.CategoryModel;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;
import com.parse.ParseObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application entry point. It starts Parse, the image loader, the analytics tracker and the S3
 * credentials, and keeps the state the screens share: the catalog lists, the selected category,
 * the last known location and the names of the photos taken for an ad.
 */
public class AyudaMotosApplication extends Application {

    public static final int TAKE_PICTURE = 1;
    public static final String extension_image = ".jpg";
    public static final String id_advanced_plan = "advPlan001";

    /**
     * Both are filled from string resources in onCreate and stay null until the application has
     * started.
     */
    public static String api_url_contact;
    public static String api_url_recovery;
    /**
     * Built in onCreate against the identity pool in the US East 1 region; it is null before that.
     */
    public static CognitoCachingCredentialsProvider credentialsProvider;

    /**
     * The catalog lists start empty and are shared by reference, so clearing or filling one
     * affects every screen that holds it.
     */
    public static List<ParseObject> mTiposMoto = new ArrayList<>();
    public static List<ParseObject> mMarcas = new ArrayList<>();
    public static List<ParseObject> mModelos = new ArrayList<>();
    public static List<ParseObject> mCilindrajes = new ArrayList<>();
    public static List<ParseObject> mDepartamentos = new ArrayList<>();
    public static List<ParseObject> mCiudades = new ArrayList<>();
    public static List<ParseObject> mAccesorios = new ArrayList<>();
    public static List<ParseObject> mCategoryList = new ArrayList<>();
    public static List<ParseObject> mMeVare = new ArrayList<>();
    public static List<CategoryModel> mCategoryListSlider = new ArrayList<>();
    public static ParseObject mCategorySelected;

    /** One slot per photo of an ad; an empty name marks a slot without a photo. */
    public static ArrayList<String> images_name = new ArrayList<>(Arrays.asList("", "", "", "", ""));
    /** Name of the photo the camera is writing now. */
    public static String image = "";
    /**
     * Keyed by ad objectId; MapFragment takes an ad marker's icon from here and keeps the default
     * marker when the id is absent.
     */
    public static Map<String, Bitmap> mapMarkersLogo = new HashMap<>();
    public static Bitmap imgCategoriaTitulo;
    public static Bitmap imgCategoriaMarcador;
    /**
     * Null until some screen stores a fix; MapFragment centres a near-me branch map on it only
     * when it is set.
     */
    public static Location lastLocation;

    /**
     * Holds the application context rather than an activity, so keeping it in a static field
     * doesn't hold a screen alive.
     */
    private static Context context;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the libraries start, so getContext returns non-null from this point on.
        context = getApplicationContext();
        api_url_contact = getString(R.string.api_url_contact);
        api_url_recovery = getString(R.string.api_url_recovery);

        // The subclass is registered before Parse.initialize so that queries on the categoria
        // class return CategoryModel instances.
        ParseObject.registerSubclass(CategoryModel.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());

        // Default configuration; every ImageLoader.getInstance() call in the adapters needs this
        // init to have run first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        credentialsProvider = new CognitoCachingCredentialsProvider(this,
                getString(R.string.aws_identity_pool_id), Regions.US_EAST_1);
    }

    /**
     * Null only before onCreate has run, which is why callers check it.
     */
    public synchronized Tracker getTracker() {
        return mTracker;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * False when there is no active network or it isn't connected yet, for example while it is
     * still connecting; it doesn't check that the internet is reachable.
     */
    public static boolean connection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Puts in slot 0 a filter that keeps only letters and digits, as a plate has. */
    public static InputFilter[] addTextFilter(InputFilter[] filters) {
        // Overwrites slot 0 in place, so the array needs at least one element and whatever filter
        // was there, such as a length limit, is lost. The same array is returned.
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (Character.isLetterOrDigit(source.charAt(i))) {
                        kept.append(source.charAt(i));
                    }
                }
                // Null tells the platform to accept the input unchanged; otherwise the stripped
                // text replaces it. Typing "ab-1" keeps 3 of 4 characters and returns "ab1", while
                // "ABC123" keeps all 6 and returns null.
                return kept.length() == end - start ? null : kept.toString();
            }
        };
        return filters;
    }

    public static int getValueOfAttribute(Context context, int attribute) {
        TypedValue value = new TypedValue();
        // The final true follows references, so an attribute that points to a colour resource
        // yields the colour itself. When the theme lacks the attribute, data stays 0.
        context.getTheme().resolveAttribute(attribute, value, true);
        return value.data;
    }

    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * True when at least one activity accepts the bare action with the default category, so
     * launching that intent finds a handler.
     */
    public static boolean hasDefaultCameraApp(Context context, String action) {
        return !context.getPackageManager()
                .queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Creates an empty file under the public Pictures folder; null when it can't be made. */
    public static File createFileImage(String name) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, name);
        try {
            // The result of mkdirs is ignored; a missing folder surfaces as an IOException from
            // createNewFile, which gives null. An existing file is returned as it is.
            folder.mkdirs();
            file.createNewFile();
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * True when either GPS or network location is switched on; it says nothing about permission or
     * whether a fix exists yet.
     */
    public static boolean locationServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
