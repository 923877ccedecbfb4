/*
 * Provides shared screen helpers: toolbar and up navigation, image loader options, publishing a
 * motorcycle ad, filling option spinners, and switching between content, progress, offline and
 * empty views. Each spinner helper clears a static list held by AyudaMotosApplication, runs an
 * asynchronous Parse query and, in its callback, refills the list with rows whose "estado" is
 * true. It then binds the list to the spinner through a ParseSpinnerAdapter that shows "nombre".
 * Dependent spinners (modelos by marca, ciudades by departamento) must be refilled after their
 * parent changes. save_AD publishes an ad through blocking Parse saves and queues image uploads to
 * S3.
 */
package co.elrarix.ayudamotos.activity.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.adapter.ParseSpinnerAdapter;
import co.elrarix.ayudamotos.listener.AnimateImageLoadingListener;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {

    /**
     * Set in every onCreate, so it is null until the first instance is created and afterwards
     * holds the application context.
     */
    public static Context context;
    public ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Null until setupImageLoader runs, so callers must call that method before passing these
     * options to mImageLoader.
     */
    public DisplayImageOptions mDisplayImageOptions;
    /**
     * Null until setupImageLoader runs, like the options above.
     */
    public ImageLoadingListener mImageLoadingListener;

    public static Tracker mTracker;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context lives as long as the process, so storing it in a static field
        // does not keep this activity alive after it is destroyed.
        context = getApplicationContext();
    }

    /**
     * Uses the layout's toolbar as the action bar, with an up arrow that closes the screen.
     */
    public void setupToolbar(){
        // The toolbar is looked up in the current layout, so this must run after setContentView
        // with a layout that has R.id.toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing the screen returns to whatever activity is below it in the back stack, and
        // returning true marks the up press as handled.
        finish();
        return true;
    }

    public void callHomeView(){
        // The application context only names the target component here; the activity itself starts
        // the intent, so it opens in the current task.
        Intent intentHome = HomeActivity.newIntent(getApplicationContext());
        startActivity(intentHome);
    }

    public void setupImageLoader(){
        // A transparent drawable is used for the loading, empty-URI and failure states, so a view
        // shows nothing instead of a placeholder graphic. Caching in both memory and on disk lets
        // a repeated image skip the network.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        mImageLoadingListener = new AnimateImageLoadingListener();
    }

    /**
     * Publishes an ad. The moto is saved first so the ad can point at a stored object. Each
     * non-empty image name is then looked up under the public Pictures folder, uploaded to S3
     * under the user's id and its file name, and recorded under that key as an "adjunto" in the
     * ad's relation. The ad is saved last, which also stores the relation. If no user is signed
     * in, nothing is saved.
     */
    public void save_AD(ParseObject moto,ParseObject anuncio,ArrayList<String> images){
        ParseUser currentUser = ParseUser.getCurrentUser();
        // The size is read before the user check, so images must be non-null even when nobody is
        // signed in.
        int tam_arr_image = images.size();
        if (currentUser != null){
            // Every save() in this block blocks until Parse answers, so the caller's thread waits
            // for the moto, each attachment and the ad in turn.
            try{
                // If this save throws, the outer catch skips the attachments and the ad save
                // entirely, and the user is told the ad was not published.
                moto.save();

                // The ad points at the saved moto and at the signed-in user.
                anuncio.put("moto", moto);
                anuncio.put("usuario", currentUser);

                // Upload each local picture to S3 and attach it to the ad
                for(int i=0; i < tam_arr_image; i++){
                    // Empty names are skipped but still use up an index, so attachment names
                    // follow list position. For example, images ["", "a.jpg"] gives the one
                    // attachment the name "Imagen_1".
                    if(!images.get(i).equals("")){
                        // The name is taken relative to the public Pictures folder. A name for a
                        // file that does not exist is skipped without any message.
                        File file = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES) + "/"+ images.get(i));

                        if(file.exists()){
                            // A new client and TransferUtility are built for each image, using the
                            // application-wide credentials provider and the SA_EAST_1 region.
                            AmazonS3Client s3Client = new AmazonS3Client(AyudaMotosApplication.credentialsProvider);
                            s3Client.setRegion(Region.getRegion(Regions.SA_EAST_1));
                            TransferUtility transferUtility = new TransferUtility(s3Client, getApplicationContext());
                            // The upload starts asynchronously. A non-null observer only means the
                            // transfer was queued, not that it has finished.
                            // The key starts with the user's id, so photos of different users that
                            // share a camera-generated file name do not overwrite each other.
                            String key = currentUser.getObjectId() + "/" + file.getName();
                            // "ayudamotos" is the bucket name.
                            TransferObserver observer = transferUtility.upload("ayudamotos", key, file);

                            if (observer != null) {

                                // Adding to the relation only changes the local ad; the link is
                                // written when anuncio is saved below.
                                ParseRelation rel_adjuntos = anuncio.getRelation("adjunto");
                                ParseObject adjunto = new ParseObject("adjunto");
                                adjunto.put("estado", true);
                                adjunto.put("nombre", "Imagen_"+i);
                                // Only the S3 key is stored, not a full URL. For example, user id
                                // "abc" and file "IMG_1.jpg" store "abc/IMG_1.jpg".
                                adjunto.put("url", key);

                                try{
                                    // If this save fails, the attachment is left out of the
                                    // relation and the loop moves on to the next image, although
                                    // its upload was already queued.
                                    adjunto.save();
                                    rel_adjuntos.add(adjunto);


                                    Toast.makeText(getApplicationContext(), "Su clacificado ha sido publicado",Toast.LENGTH_LONG).show();
                                }catch (ParseException e1) {
                                    e1.printStackTrace();
                                    Log.d("score", "Error: " + e1.getMessage());
                                }

                            }else{
                                Toast.makeText(getApplicationContext(), "Hubo un error al cargar la imagen",Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

                try{
                    // The home screen opens only when this save succeeds; on failure the user
                    // stays on this screen with an error message.
                    anuncio.save();
                    callHomeView();
                }catch (ParseException e1) {
                    e1.printStackTrace();
                    Log.d("score", "Error: " + e1.getMessage());
                    Toast.makeText(getApplicationContext(), "Hubo un error al publicar el anuncio",Toast.LENGTH_LONG).show();
                }
            }catch (ParseException e1) {
                e1.printStackTrace();
                Log.d("score", "Error: " + e1.getMessage());
                Toast.makeText(getApplicationContext(), "Hubo un error al publicar el anuncio",Toast.LENGTH_LONG).show();
            }

        }else{
            Toast.makeText(getApplicationContext(), "Debe iniciar sesi\u00f3n" ,Toast.LENGTH_LONG).show();
        }

    }

    public void setupTiposMoto(final Spinner list,final Boolean addElement,final String elementSelected){
        // The shared list and the spinner's adapter are cleared before the query, so the spinner
        // shows nothing while the answer is pending.
        AyudaMotosApplication.mTiposMoto.clear();
        list.setAdapter(null);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("tipoMoto");
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> tipos, ParseException e) {
                if (e == null) {
                    // Stays 0 when no row matches elementSelected, which selects the first entry
                    // ("Todas" when it was added).
                    int position = 0;
                    if (addElement) {
                        // The placeholder uses objectId "all", and it is always first when added,
                        // so its index is 0.
                        ParseObject object = new ParseObject("tipoMoto");
                        object.put("nombre", "Todas");
                        object.put("objectId", "all");
                        AyudaMotosApplication.mTiposMoto.add(object);
                    }
                    // With no rows returned, an adapter is still set when a "Todas" entry was
                    // added. This method also queries without checking the connection first,
                    // unlike the other setup methods.
                    if(tipos.size() > 0 || addElement){

                        for(int i = 0; i < tipos.size(); i++){
                            ParseObject p = tipos.get(i);
                            // Rows with estado false are skipped and take no index.
                            if(p.getBoolean("estado")){
                                if(elementSelected != null && !elementSelected.trim().isEmpty() && p.getObjectId().equals(elementSelected)){
                                    // The index is the list size just before the row is added, so
                                    // it counts the placeholder. For example, with "Todas" added
                                    // and the match being the second active row, the size is 2 at
                                    // that point, giving position 2.
                                    position = AyudaMotosApplication.mTiposMoto.size();
                                }
                                AyudaMotosApplication.mTiposMoto.add(p);
                            }
                        }

                        // The adapter reads each entry's "nombre" for its label and is bound to
                        // the same shared list that the query filled.
                        list.setAdapter(new ParseSpinnerAdapter(
                                getApplicationContext(),
                                R.layout.parse_spinner_item,
                                AyudaMotosApplication.mTiposMoto,
                                "nombre"));

                        list.setSelection(position);

                    }

                } else {
                    Log.d("score", "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Works like setupTiposMoto, but does nothing beyond clearing the list and adapter when
     * AyudaMotosApplication.connection reports no connection.
     */
    public void setupMarcas(final Spinner list,final Boolean addElement,final String elementSelected){
        AyudaMotosApplication.mMarcas.clear();
        list.setAdapter(null);
        // When offline, no query runs and no message is shown, so the spinner stays without an
        // adapter.
        if(AyudaMotosApplication.connection(getApplicationContext())){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("marca");

            query.findInBackground(new FindCallback<ParseObject>() {

                public void done(List<ParseObject> lista, ParseException e) {
                    if (e == null) {
                        int position = 0;
                        // The placeholder is added before the active rows, so it always sits at
                        // index 0.
                        if (addElement) {
                            ParseObject object = new ParseObject("marca");
                            object.put("nombre", "Todas");
                            object.put("objectId", "all");
                            AyudaMotosApplication.mMarcas.add(object);
                        }
                        // Unlike setupTiposMoto, an adapter is set even when the query returns no
                        // rows, leaving an empty spinner when addElement is false.
                        for(int i = 0; i < lista.size(); i++){
                            ParseObject p = lista.get(i);
                            if(p.getBoolean("estado")){
                                if(elementSelected != null && !elementSelected.trim().isEmpty() && p.getObjectId().equals(elementSelected)){
                                    position = AyudaMotosApplication.mMarcas.size();
                                }
                                AyudaMotosApplication.mMarcas.add(p);
                            }
                        }

                        list.setAdapter(new ParseSpinnerAdapter(
                                getApplicationContext(),
                                R.layout.parse_spinner_item,
                                AyudaMotosApplication.mMarcas,
                                "nombre"));

                        list.setSelection(position);

                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fills modelos for one marca. A null marca stands for no selection and yields only the
     * "Todas" entry.
     */
    public void setupModelos(ParseObject marca,final Spinner list,final Boolean addElement,final String elementSelected){
        AyudaMotosApplication.mModelos.clear();
        list.setAdapter(null);

        // With no marca, the single "Todas" entry is added whatever addElement says. No query
        // runs, so this path also works offline and sets no selection.
        if(marca == null){
            ParseObject object = new ParseObject("modelo");
            object.put("nombre",  "Todas");
            object.put("objectId",  "all");
            AyudaMotosApplication.mModelos.add(object);
            list.setAdapter(new ParseSpinnerAdapter(
                    getApplicationContext(),
                    R.layout.parse_spinner_item,
                    AyudaMotosApplication.mModelos,
                    "nombre"));

        }else {

            if (AyudaMotosApplication.connection(getApplicationContext())) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("modelo");
                // Only modelos whose "marca" pointer matches the given object are returned.
                query.whereEqualTo("marca", marca);
                query.findInBackground(new FindCallback<ParseObject>() {
                    public void done(List<ParseObject> modelos, ParseException e) {
                        if (e == null) {
                            // Cleared again here, as the marca can change before this answer and
                            // each call's answer would otherwise be appended to the same list.
                            AyudaMotosApplication.mModelos.clear();
                            int position = 0;
                            if (addElement) {
                                ParseObject object = new ParseObject("modelo");
                                object.put("nombre", "Todas");
                                object.put("objectId", "all");
                                AyudaMotosApplication.mModelos.add(object);
                            }

                            // With no rows, the loop is skipped but the adapter is still set,
                            // holding only "Todas" or nothing.
                            if (modelos.size() > 0) {
                                for (int i = 0; i < modelos.size(); i++) {
                                    ParseObject p = modelos.get(i);
                                    if (p.getBoolean("estado")) {

                                        // The same index rule as the other spinners applies: the
                                        // list size before adding, with "Todas" counted when
                                        // present.
                                        if (elementSelected != null && !elementSelected.trim().isEmpty() && p.getObjectId().equals(elementSelected)) {
                                            position = AyudaMotosApplication.mModelos.size();
                                        }

                                        AyudaMotosApplication.mModelos.add(p);
                                    }
                                }
                            }

                            list.setAdapter(new ParseSpinnerAdapter(
                                    getApplicationContext(),
                                    R.layout.parse_spinner_item,
                                    AyudaMotosApplication.mModelos,
                                    "nombre"));

                            list.setSelection(position);

                        } else {
                            Log.d("score", "Error: " + e.getMessage());
                        }
                    }
                });

            }
        }
    }

    /**
     * Works like setupMarcas for the "cilindraje" class, including the placeholder at index 0 and
     * the offline case.
     */
    public void setupCilindrajes(final Spinner list,final Boolean addElement,final String elementSelected){
        AyudaMotosApplication.mCilindrajes.clear();
        list.setAdapter(null);
        if(AyudaMotosApplication.connection(getApplicationContext())){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("cilindraje");

            query.findInBackground(new FindCallback<ParseObject>() {

                public void done(List<ParseObject> lista, ParseException e) {
                    if (e == null) {
                        int position = 0;
                        if (addElement) {
                            ParseObject object = new ParseObject("cilindraje");
                            object.put("nombre", "Todas");
                            object.put("objectId", "all");
                            AyudaMotosApplication.mCilindrajes.add(object);
                        }
                        for(int i = 0; i < lista.size(); i++){
                            ParseObject p = lista.get(i);
                            if(p.getBoolean("estado")){
                                // If elementSelected is null or blank, no row matches and the
                                // spinner starts at index 0.
                                if(elementSelected != null && !elementSelected.trim().isEmpty() && p.getObjectId().equals(elementSelected)){
                                    position = AyudaMotosApplication.mCilindrajes.size();
                                }
                                AyudaMotosApplication.mCilindrajes.add(p);
                            }
                        }

                        list.setAdapter(new ParseSpinnerAdapter(
                                getApplicationContext(),
                                R.layout.parse_spinner_item,
                                AyudaMotosApplication.mCilindrajes,
                                "nombre"));

                        list.setSelection(position);

                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Offers no "Todas" entry, so every entry is a real active departamento, and position 0 is the
     * first active one.
     */
    public void setupDepartamentos(final Spinner list,final String elementSelected){
        AyudaMotosApplication.mDepartamentos.clear();
        list.setAdapter(null);
        if(AyudaMotosApplication.connection(getApplicationContext())){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("departamento");

            query.findInBackground(new FindCallback<ParseObject>() {

                public void done(List<ParseObject> lista, ParseException e) {
                    if (e == null) {
                        int position = 0;
                        for(int i = 0; i < lista.size(); i++){
                            ParseObject p = lista.get(i);
                            if(p.getBoolean("estado")){
                                if(elementSelected != null && !elementSelected.trim().isEmpty() && p.getObjectId().equals(elementSelected)){
                                    // With no placeholder, the index is the count of active rows
                                    // seen before the match. For example, a match as the third
                                    // active row gives position 2.
                                    position = AyudaMotosApplication.mDepartamentos.size();
                                }
                                AyudaMotosApplication.mDepartamentos.add(p);
                            }
                        }

                        list.setAdapter(new ParseSpinnerAdapter(
                                getApplicationContext(),
                                R.layout.parse_spinner_item,
                                AyudaMotosApplication.mDepartamentos,
                                "nombre"));

                        list.setSelection(position);

                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fills ciudades for one departamento. Unlike setupModelos, there is no null branch, so the
     * query runs with whatever departamento is passed.
     */
    public void setupCiudades(ParseObject departamento,final Spinner list,final String elementSelected){
        AyudaMotosApplication.mCiudades.clear();
        list.setAdapter(null);
        if(AyudaMotosApplication.connection(getApplicationContext())){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("ciudad");
            // Only ciudades whose "departamento" pointer matches the given object are returned.
            query.whereEqualTo("departamento", departamento);
            query.findInBackground(new FindCallback<ParseObject>() {

                public void done(List<ParseObject> ciudades, ParseException e) {
                    if (e == null) {
                        // Cleared again here, as the departamento can change before this answer
                        // and each call's answer would otherwise be appended to the same list.
                        AyudaMotosApplication.mCiudades.clear();
                        // The empty-result message depends on the raw row count. If rows come back
                        // but all are inactive, an empty adapter is set and no message is shown.
                        if(ciudades.size() > 0) {
                            int position = 0;
                            for (int i = 0; i < ciudades.size(); i++) {
                                ParseObject p = ciudades.get(i);
                                if (p.getBoolean("estado")) {
                                    if(elementSelected != null && !elementSelected.trim().isEmpty() && p.getObjectId().equals(elementSelected)){
                                        position = AyudaMotosApplication.mCiudades.size();
                                    }
                                    AyudaMotosApplication.mCiudades.add(p);
                                }

                            }

                            list.setAdapter(new ParseSpinnerAdapter(
                                    getApplicationContext(),
                                    R.layout.parse_spinner_item,
                                    AyudaMotosApplication.mCiudades,
                                    "nombre"));

                            list.setSelection(position);
                        }else{
                            // On this path the list was already cleared and no adapter is set, so
                            // the spinner stays empty.
                            Toast.makeText(getApplicationContext(), "El departamento seleccionado no tiene ciudades asignadas", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fills accesorios without preselection. It is the only setup method that adds "Todas" before
     * the query starts rather than in the callback.
     */
    public void setupAccesorios(final Spinner list,final Boolean addElement){

        AyudaMotosApplication.mAccesorios.clear();
        list.setAdapter(null);

        if(AyudaMotosApplication.connection(getApplicationContext())) {

            // Adding the placeholder here means the callback appends active rows after it, so
            // "Todas" stays at index 0. The placeholder is only added when online.
            if (addElement) {
                if (addElement) {
                    ParseObject object = new ParseObject("accesorio");
                    object.put("nombre", "Todas");
                    object.put("objectId", "all");
                    AyudaMotosApplication.mAccesorios.add(object);
                }
            }


            ParseQuery<ParseObject> query = ParseQuery.getQuery("accesorio");
            // The callback does not clear the list first, so the appended rows come after whatever
            // the list holds when the answer arrives.
            query.findInBackground(new FindCallback<ParseObject>() {

                public void done(List<ParseObject> lista, ParseException e) {
                    if (e == null) {
                        for (ParseObject p : lista) {
                            if (p.getBoolean("estado")) {
                                AyudaMotosApplication.mAccesorios.add(p);
                            }
                        }

                        // No setSelection call follows, so the spinner starts at its first entry.
                        list.setAdapter(new ParseSpinnerAdapter(
                                getApplicationContext(),
                                R.layout.parse_spinner_item,
                                AyudaMotosApplication.mAccesorios,
                                "nombre"));

                    } else {
                        Log.d("score", "Error: " + e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Each of the four state methods makes exactly one container visible and hides the other three
     * with GONE, so the hidden ones take no space. The layout must contain all four ids; otherwise
     * findViewById returns null and setVisibility throws a NullPointerException.
     */
    public void showContent() {
        ViewGroup container_content = (ViewGroup) findViewById(R.id.container_content);
        ViewGroup container_progress = (ViewGroup) findViewById(R.id.container_progress);
        ViewGroup container_offline = (ViewGroup) findViewById(R.id.container_offline);
        ViewGroup container_empty = (ViewGroup) findViewById(R.id.container_empty);
        container_content.setVisibility(View.VISIBLE);
        container_progress.setVisibility(View.GONE);
        container_offline.setVisibility(View.GONE);
        container_empty.setVisibility(View.GONE);
    }

    /**
     * Shows only the progress container; the four views are looked up again on every call.
     */
    public void showProgress() {
        ViewGroup container_content = (ViewGroup) findViewById(R.id.container_content);
        ViewGroup container_progress = (ViewGroup) findViewById(R.id.container_progress);
        ViewGroup container_offline = (ViewGroup) findViewById(R.id.container_offline);
        ViewGroup container_empty = (ViewGroup) findViewById(R.id.container_empty);
        container_content.setVisibility(View.GONE);
        container_progress.setVisibility(View.VISIBLE);
        container_offline.setVisibility(View.GONE);
        container_empty.setVisibility(View.GONE);
    }

    /**
     * Shows only the offline container. The spinner helpers do not call it when they find no
     * connection.
     */
    public void showOffline() {
        ViewGroup container_content = (ViewGroup) findViewById(R.id.container_content);
        ViewGroup container_progress = (ViewGroup) findViewById(R.id.container_progress);
        ViewGroup container_offline = (ViewGroup) findViewById(R.id.container_offline);
        ViewGroup container_empty = (ViewGroup) findViewById(R.id.container_empty);
        container_content.setVisibility(View.GONE);
        container_progress.setVisibility(View.GONE);
        container_offline.setVisibility(View.VISIBLE);
        container_empty.setVisibility(View.GONE);
    }

    /**
     * Shows only the empty container, using the same lookup and hiding rules as showContent.
     */
    public void showEmpty() {
        ViewGroup container_content = (ViewGroup) findViewById(R.id.container_content);
        ViewGroup container_progress = (ViewGroup) findViewById(R.id.container_progress);
        ViewGroup container_offline = (ViewGroup) findViewById(R.id.container_offline);
        ViewGroup container_empty = (ViewGroup) findViewById(R.id.container_empty);
        container_content.setVisibility(View.GONE);
        container_progress.setVisibility(View.GONE);
        container_offline.setVisibility(View.GONE);
        container_empty.setVisibility(View.VISIBLE);
    }
}
