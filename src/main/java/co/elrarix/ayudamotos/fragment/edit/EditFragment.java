/*
 * Lets a signed-in user edit an existing motorcycle ad. onCreate fetches the ad's linked moto,
 * model, brand, type, displacement, city, department and attachment records from Parse.
 * onCreateView later fills the spinners and text fields from those records. Each of five image
 * slots can launch the camera, and onActivityResult shrinks the captured file and records its name
 * in the shared images_name list at that slot's index. updateAd writes the form back into the moto
 * and ad objects and saves the moto first. It then starts an S3 upload for each recorded photo and
 * relates a new attachment record to it, then saves the ad and opens the home screen.
 */
package co.elrarix.ayudamotos.fragment.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import co.elrarix.ayudamotos.AyudaMotosApplication;
import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.main.EditActivity;
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.fragment.GlobalOtherFragment;
import co.elrarix.ayudamotos.listener.AnimateImageLoadingListener;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Retained fragment whose Parse fields are loaded once in onCreate. Views are rebuilt and refilled
 * from those fields each time onCreateView runs.
 */
public class EditFragment extends GlobalOtherFragment {

    // Layout
    private View mRootView;
    /**
     * Host activity cast to EditActivity; its setup methods fill the spinners. It is cast again in
     * onCreateView so a rebuilt view talks to the current host.
     */
    private EditActivity activity;
    private Tracker tracker;
    private Button btn_update;

    // Layout Foto
    private ImageView image_1, image_2, image_3, image_4, image_5;

    // Layout Controles
    private Spinner selTipoMoto, selMarca, selModelo, selCilindraje, selDepartamentos, selCiudades;

    // Layout Campos Texto
    private EditText edAccesorios,edPrecio, edKilometos, edAno, edPlaca, edColor, edContacto, edTelefono, edCelular, edWhatsapp;

    // Layout Fotos
    private DisplayImageOptions mDisplayImageOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private ImageLoadingListener mImageLoadingListener;
    /**
     * One-based slot (1 to 5) of the latest camera launch. onActivityResult maps it to the
     * matching ImageView and to images_name index cameraPosition - 1.
     */
    private int cameraPosition;

    // Parse Variables
    private ParseObject moto, anuncio, tipoMoto, modeloMoto, cilindrajeMoto, marcaMoto, departamento, ciudad;
    /**
     * Attachment records reached through the ad's "adjunto" relation. List position i feeds image
     * slot i in setupImages. The field stays null when offline or when the query fails.
     */
    private List<ParseObject> adjuntos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (EditActivity) getActivity();
        cameraPosition = 1;
        setHasOptionsMenu(true);
        // With instance retention, onCreate and its blocking fetches run once per fragment, not on
        // every configuration change, while onCreateView runs again for each new view.
        setRetainInstance(true);

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        mImageLoadingListener = new AnimateImageLoadingListener();


        // The ad is taken from EditActivity's static field, so it must be set before this fragment
        // is created, because setupAdData dereferences it at once.
        anuncio = EditActivity.anuncio;
        // The photo name list is shared application state; it is cleared so names left from
        // another screen are not uploaded with this ad, and refilled with the five empty slots
        // that updateAd and onActivityResult index 0..4.
        AyudaMotosApplication.images_name.clear();
        AyudaMotosApplication.images_name.addAll(Arrays.asList("", "", "", "", ""));
        // Fetching happens here, before any view exists, so the Parse objects are ready when
        // onCreateView calls setupViewData.
        setupAdData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (EditActivity) getActivity();

        // Activity View Fragment
        mRootView = inflater.inflate(R.layout.fragment_edit_ad, container, false);
        // The progress container is shown first; setupViewData switches to the content or offline
        // container once it has run.
        showProgress();

        // Controles Layout
        btn_update = (Button) mRootView.findViewById(R.id.btn_update);

        // Layout Imagenes
        image_1 = (ImageView) mRootView.findViewById(R.id.ad_image_1);
        image_2 = (ImageView) mRootView.findViewById(R.id.ad_image_2);
        image_3 = (ImageView) mRootView.findViewById(R.id.ad_image_3);
        image_4 = (ImageView) mRootView.findViewById(R.id.ad_image_4);
        image_5 = (ImageView) mRootView.findViewById(R.id.ad_image_5);

        // Layout Selectores
        selTipoMoto = (Spinner) mRootView.findViewById(R.id.selector_tipoMoto);
        selTipoMoto.setPrompt("Tipo de Motocicleta");

        selMarca = (Spinner) mRootView.findViewById(R.id.selector_marca);
        selMarca.setPrompt("Marca");

        selModelo = (Spinner) mRootView.findViewById(R.id.selector_modelo);
        selModelo.setPrompt("Modelo");

        selCilindraje = (Spinner) mRootView.findViewById(R.id.selector_cilindraje);
        selCilindraje.setPrompt("Cilindraje");

        selDepartamentos = (Spinner) mRootView.findViewById(R.id.selector_Departamentos);
        selDepartamentos.setPrompt("Departamento");

        selCiudades = (Spinner) mRootView.findViewById(R.id.selector_Ciudad);
        selCiudades.setPrompt("Ciudad");

        // Layout Textos
        edAccesorios = (EditText) mRootView.findViewById(R.id.editText_accesorios);
        edPrecio = (EditText) mRootView.findViewById(R.id.editText_precio);
        edKilometos = (EditText) mRootView.findViewById(R.id.editText_kilometros);
        edAno = (EditText) mRootView.findViewById(R.id.editText_ano);
        edPlaca = (EditText) mRootView.findViewById(R.id.editText_placa);
        edColor = (EditText) mRootView.findViewById(R.id.editText_color);
        edContacto = (EditText) mRootView.findViewById(R.id.editText_contacto);
        edTelefono = (EditText) mRootView.findViewById(R.id.editText_telefono);
        edCelular = (EditText) mRootView.findViewById(R.id.editText_celular);
        edWhatsapp = (EditText) mRootView.findViewById(R.id.editText_whatsapp);

        // The two-slot array goes through addTextFilter and its result is used. Slot 1 of that
        // result is then set to AllCaps, so plate text is upper-cased as it is typed.
        InputFilter filters[] = new InputFilter[2];
        filters = AyudaMotosApplication.addTextFilter(filters);
        filters[1] = new InputFilter.AllCaps();
        edPlaca.setFilters(filters);

        // Add imagen 1
        image_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slots are passed as 1 to 5 here and converted to list index 0 to 4 only in
                // onActivityResult.
                callViewCamera(1);
            }
        });

        // Add imagen 2
        image_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callViewCamera(2);
            }
        });

        // Add imagen 3
        image_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callViewCamera(3);
            }
        });

        // Add imagen 4
        image_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callViewCamera(4);
            }
        });

        // Add imagen 5
        image_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callViewCamera(5);
            }
        });

        // The selected position indexes AyudaMotosApplication.mMarcas, so the spinner's items must
        // be in the same order as that list. The model spinner is reloaded for that brand, and the
        // ad's current model id is passed along.
        selMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity.setupModelos(AyudaMotosApplication.mMarcas.get(position), selModelo, false, modeloMoto.getObjectId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern for location: the position indexes mDepartamentos, and the city spinner is
        // reloaded with the ad's current city id passed along.
        selDepartamentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity.setupCiudades(AyudaMotosApplication.mDepartamentos.get(position), selCiudades, ciudad.getObjectId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAd();
            }
        });

        // Called last, after every view and listener is bound, because it writes into all of them.
        setupViewData();
        return mRootView;
    }

    /////// ACTIVITY RESULT ////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a finished capture is kept; any other outcome clears the pending file name.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == AyudaMotosApplication.TAKE_PICTURE)) {

            // The capture is looked up in the public Pictures directory under the name
            // callViewCamera stored in AyudaMotosApplication.image. The camera app was told to
            // write there, so the result Intent's data is not read.
            File fileImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + AyudaMotosApplication.image);

            if (fileImage.exists()) {
                // The full file is decoded, and the same file is then overwritten as a JPEG at
                // quality 50, shrinking what updateAd will later upload. The decoded bitmap is
                // what the slot displays.
                Bitmap bitmap_image = BitmapFactory.decodeFile(fileImage.getAbsolutePath());

                try{
                    OutputStream fOut = new FileOutputStream(fileImage.getAbsolutePath());
                    try {
                        bitmap_image.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                    } finally {
                        // Closing in finally releases the stream even when compress throws; the
                        // outer catch then only logs, and the slot below is still assigned.
                        fOut.close();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Error Image Capture", e.toString());
                }

                // Example: tapping image_3 set cameraPosition to 3, so image_3 shows the photo and
                // images_name index 2 gets the file name. Clearing the background resource removes
                // the slot's placeholder behind the bitmap.
                switch (cameraPosition) {
                    case 1:
                        image_1.setBackgroundResource(0);
                        image_1.setImageBitmap(bitmap_image);
                        AyudaMotosApplication.images_name.set(0, AyudaMotosApplication.image);
                        break;
                    case 2:
                        image_2.setBackgroundResource(0);
                        image_2.setImageBitmap(bitmap_image);
                        AyudaMotosApplication.images_name.set(1, AyudaMotosApplication.image);
                        break;
                    case 3:
                        image_3.setBackgroundResource(0);
                        image_3.setImageBitmap(bitmap_image);
                        AyudaMotosApplication.images_name.set(2, AyudaMotosApplication.image);
                        break;
                    case 4:
                        image_4.setBackgroundResource(0);
                        image_4.setImageBitmap(bitmap_image);
                        AyudaMotosApplication.images_name.set(3, AyudaMotosApplication.image);
                        break;
                    case 5:
                        image_5.setBackgroundResource(0);
                        image_5.setImageBitmap(bitmap_image);
                        AyudaMotosApplication.images_name.set(4, AyudaMotosApplication.image);
                        break;
                }

            } else {
                // When the file is missing, only a toast appears and images_name keeps whatever
                // that slot held before.
                Toast.makeText(EditActivity.context, "No se puedo guardar la imagen", Toast.LENGTH_LONG).show();
            }

        } else {
            AyudaMotosApplication.image = "";
            // The slot's entry in images_name is not touched, so a photo captured earlier for that
            // slot stays queued for upload.
            Toast.makeText(EditActivity.context, "No se obtuvo la imagen", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker is read on every resume. When it is null, the screen-view hit is skipped.
        tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();
        if (tracker!=null) {
            tracker.setScreenName("Edit Ad - Fragment");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    //////// Camera ///////
    private void callViewCamera(int position) {
        // Without a camera or a default capture app, nothing happens and no message is shown.
        if (AyudaMotosApplication.hasCamera(EditActivity.context)) {
            if (AyudaMotosApplication.hasDefaultCameraApp(EditActivity.context, MediaStore.ACTION_IMAGE_CAPTURE)) {
                // All six shared catalog lists must be non-empty, meaning their loading has
                // finished; updateAd indexes these lists by spinner position.
                if (AyudaMotosApplication.mCilindrajes.size() > 0 &&
                        AyudaMotosApplication.mTiposMoto.size() > 0 &&
                        AyudaMotosApplication.mMarcas.size() > 0 &&
                        AyudaMotosApplication.mModelos.size() > 0 &&
                        AyudaMotosApplication.mDepartamentos.size() > 0 &&
                        AyudaMotosApplication.mCiudades.size() > 0) {
                    // The slot is stored before launching, because the result callback only learns
                    // the slot from this field.
                    cameraPosition = position;
                    // The name is built from the current time in milliseconds, for example
                    // "photo-12345" followed by extension_image. It is kept in the shared field so
                    // onActivityResult can find the same file.
                    AyudaMotosApplication.image = "photo-" + String.valueOf(System.currentTimeMillis()) + AyudaMotosApplication.extension_image;
                    File file = AyudaMotosApplication.createFileImage(AyudaMotosApplication.image);
                    // If the file could not be created, the camera is not launched and no message
                    // is shown.
                    if (file != null) {
                        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        startActivityForResult(imageIntent, AyudaMotosApplication.TAKE_PICTURE);
                    }
                } else {
                    Toast.makeText(EditActivity.context, "La carga de contenido no ha finalizado", Toast.LENGTH_LONG).show();
                }

            }
        }
    }


    //////// Data Methods ////////
    private void setupAdData() {
        // Runs only with a connection; offline, every Parse field stays null and setupViewData
        // shows the offline container. fetchIfNeeded and find are synchronous Parse calls, so each
        // one blocks the calling thread, here the one running onCreate.
        if (AyudaMotosApplication.connection(getActivity().getApplicationContext())) {
            if (anuncio.getParseObject("moto") != null) {
                try {
                    // fetchIfNeeded downloads a pointer's data only when it is not present yet.
                    // The chain goes level by level: moto, then its type, model and displacement,
                    // and the model's brand.
                    moto = anuncio.getParseObject("moto").fetchIfNeeded();
                    if (moto.getParseObject("tipoMoto") != null) {
                        tipoMoto = moto.getParseObject("tipoMoto").fetchIfNeeded();
                    }
                    if (moto.getParseObject("modelo") != null) {
                        modeloMoto = moto.getParseObject("modelo").fetchIfNeeded();
                        if (modeloMoto.getParseObject("marca")!=null) {
                            marcaMoto = modeloMoto.getParseObject("marca").fetchIfNeeded();
                        }
                    }
                    if (moto.getParseObject("cilindraje") != null) {
                        cilindrajeMoto = moto.getParseObject("cilindraje").fetchIfNeeded();
                    }
                } catch (ParseException e1) {
                    // Any failure in the chain nulls all five moto-related fields together,
                    // including ones that were already fetched.
                    moto = null;
                    tipoMoto = null;
                    modeloMoto = null;
                    marcaMoto = null;
                    cilindrajeMoto = null;
                    e1.printStackTrace();
                }
            }

            if (anuncio.getRelation("adjunto") != null) {
                try {
                    // Runs the relation's query and returns every related attachment record. On
                    // failure the list is null and setupImages skips it.
                    adjuntos = anuncio.getRelation("adjunto").getQuery().find();
                } catch (ParseException e) {
                    adjuntos = null;
                    e.printStackTrace();
                }
            }

            // The city is fetched and then its department; a failure in either nulls both.
            if (anuncio.getParseObject("ciudad") != null) {
                try {
                    ciudad = anuncio.getParseObject("ciudad").fetchIfNeeded();
                    if (ciudad.getParseObject("departamento") != null) {
                        departamento = ciudad.getParseObject("departamento").fetchIfNeeded();
                    }
                } catch (ParseException e) {
                    ciudad = null;
                    departamento = null;
                    e.printStackTrace();
                }
            }
        }

    }
    private void setupViewData() {
        // The connection is checked again. This method reads the ids of cilindrajeMoto, tipoMoto,
        // marcaMoto and departamento and the fields of moto without null checks, so it relies on
        // setupAdData having loaded them.
        if (AyudaMotosApplication.connection(getActivity().getApplicationContext())) {
            setupImages();

            // Each setup call receives the spinner and the id of the ad's current record of that
            // kind, so it can match the stored value.
            activity.setupCilindrajes(selCilindraje, false, cilindrajeMoto.getObjectId());
            activity.setupTiposMoto(selTipoMoto, false, tipoMoto.getObjectId());
            activity.setupMarcas(selMarca, false, marcaMoto.getObjectId());
            activity.setupDepartamentos(selDepartamentos, departamento.getObjectId());

            edAccesorios.setText(moto.getString("accesorios"));
            edPrecio.setText(String.valueOf(moto.getNumber("precio")));
            edKilometos.setText(String.valueOf(moto.getNumber("kilometraje")));
            edAno.setText(String.valueOf(moto.getNumber("ano")));
            edPlaca.setText(moto.getString("placa"));
            edColor.setText(moto.getString("color"));

            edContacto.setText(anuncio.getString("contacto"));
            edTelefono.setText(anuncio.getString("telefono"));
            edCelular.setText(anuncio.getString("celular"));
            edWhatsapp.setText(anuncio.getString("whatsapp"));

            // Content is revealed only after every field has been filled.
            showContent();
        } else {
            showOffline();
        }
    }
    private void setupImages() {
        String urlImage;

        // Only records already saved on the server are shown here. They do not touch images_name,
        // so updateAd uploads a slot again only after a new photo is captured for it.
        if (adjuntos!=null && adjuntos.size()>0) {
            for (int i = 0; i<adjuntos.size(); i++) {
                final ParseObject image = adjuntos.get(i);
                // The URL is the bucket's base address plus the record's "url" field, which
                // updateAd fills with the S3 key (user id, slash, file name).
                urlImage = "https://s3-sa-east-1.amazonaws.com/ayudamotos/" + image.getString("url");
                // Copied into a final local because the asynchronous callback needs a fixed slot
                // index. Records past the fifth are still requested, but the switch ignores them.
                final int finalI = i;
                mImageLoader.loadImage(urlImage, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        switch (finalI) {
                            case 0:
                                image_1.setBackgroundResource(0);
                                image_1.setImageBitmap(loadedImage);
                                break;
                            case 1:
                                image_2.setBackgroundResource(0);
                                image_2.setImageBitmap(loadedImage);
                                break;
                            case 2:
                                image_3.setBackgroundResource(0);
                                image_3.setImageBitmap(loadedImage);
                                break;
                            case 3:
                                image_4.setBackgroundResource(0);
                                image_4.setImageBitmap(loadedImage);
                                break;
                            case 4:
                                image_5.setBackgroundResource(0);
                                image_5.setImageBitmap(loadedImage);
                                break;
                        }
                    }
                });
            }
        }
    }
    private void updateAd() {
        // Read once; after onCreate this is 5, one entry per slot.
        int tam_arr_image = AyudaMotosApplication.images_name.size();
        ParseUser usuario = ParseUser.getCurrentUser();

        if (usuario!=null) { // Si hay usuario

            // Price, mileage, contact and phone must be non-empty, and the catalog lists must be
            // loaded. Price, mileage and year later go through Integer.parseInt, so they must hold
            // decimal integers in int range.
            if (!edPrecio.getText().toString().isEmpty() &&
                    !edKilometos.getText().toString().isEmpty() &&
                    !edAno.getText().toString().isEmpty() &&
                    !edContacto.getText().toString().isEmpty() &&
                    !edTelefono.getText().toString().isEmpty() &&
                    AyudaMotosApplication.mTiposMoto.size() > 0 &&
                    AyudaMotosApplication.mModelos.size() > 0 &&
                    AyudaMotosApplication.mCilindrajes.size() > 0 &&
                    AyudaMotosApplication.mCiudades.size() > 0)  {

                // Title format: brand - model - km "Km - $" price; for example "Yamaha - XTZ -
                // 12000Km - $5000000".
                String titulo = AyudaMotosApplication.mMarcas.get(selMarca.getSelectedItemPosition()).getString("nombre") + " - " +
                        AyudaMotosApplication.mModelos.get(selModelo.getSelectedItemPosition()).getString("nombre") + " - " + edKilometos.getText().toString() + "Km - $" + edPrecio.getText().toString();

                moto.put("precio", Integer.parseInt(edPrecio.getText().toString()));
                // Spinner positions index the shared catalog lists directly, so each spinner must
                // list items in the same order as its list.
                moto.put("tipoMoto", AyudaMotosApplication.mTiposMoto.get(selTipoMoto.getSelectedItemPosition()));
                moto.put("modelo", AyudaMotosApplication.mModelos.get(selModelo.getSelectedItemPosition()));
                moto.put("cilindraje", AyudaMotosApplication.mCilindrajes.get(selCilindraje.getSelectedItemPosition()));
                moto.put("kilometraje", Integer.parseInt(edKilometos.getText().toString()));
                moto.put("accesorios", edAccesorios.getText().toString());
                moto.put("ano", Integer.parseInt(edAno.getText().toString()));
                moto.put("placa", edPlaca.getText().toString());
                moto.put("color", edColor.getText().toString());
                moto.put("estado", true);

                anuncio.put("contacto", edContacto.getText().toString());
                anuncio.put("titulo", titulo);
                anuncio.put("ciudad", AyudaMotosApplication.mCiudades.get(selCiudades.getSelectedItemPosition()));
                anuncio.put("telefono", edTelefono.getText().toString());
                anuncio.put("celular", edCelular.getText().toString());
                anuncio.put("whatsapp", edWhatsapp.getText().toString());
                anuncio.put("estado", true);
                // Every successful edit sets the ad active and resets its likes to 0.
                anuncio.put("likes", 0);


                // Si la ubicacion es diferente de null guardamos
                if (AyudaMotosApplication.lastLocation != null) {
                    anuncio.put("mapa", new ParseGeoPoint(AyudaMotosApplication.lastLocation.getLatitude(),
                            AyudaMotosApplication.lastLocation.getLongitude()));
                }

                try {
                    // The moto is saved before the ad so the ad's pointer refers to a stored
                    // object. If this save fails, uploads and the ad save are skipped and the
                    // outer catch reports the error.
                    moto.save();
                    anuncio.put("moto", moto);
                    anuncio.put("usuario", usuario);

                    // Each of the five slots is visited. Empty names mean no new photo, and a
                    // named file must still exist on disk to be uploaded.
                    for (int i = 0; i < tam_arr_image; i++) {
                        if (!AyudaMotosApplication.images_name.get(i).equals("")) {

                            File fileImageS3 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + AyudaMotosApplication.images_name.get(i));
                            if (fileImageS3.exists()) {

                                // A client is built for each image with the SA_EAST_1 region,
                                // matching the region in the URL used by setupImages.
                                AmazonS3Client s3 = new AmazonS3Client(AyudaMotosApplication.credentialsProvider);
                                s3.setRegion(Region.getRegion(Regions.SA_EAST_1));
                                TransferUtility transferUtility = new TransferUtility(s3, getActivity().getApplicationContext());
                                // The upload runs in the background under the user's id and the
                                // file name as key, so users' photos that share a camera-generated
                                // name do not overwrite each other. The attachment's "url" holds
                                // that same key, which setupImages appends to the bucket URL.
                                String key = usuario.getObjectId() + "/" + fileImageS3.getName();
                                TransferObserver observer = transferUtility.upload("ayudamotos", key, fileImageS3);

                                // The attachment record is written as soon as the transfer is
                                // queued; completion of the upload is not awaited. Existing
                                // attachments stay in the relation, and new ones are added.
                                if (observer!=null) {
                                    ParseRelation rel_adjuntos = anuncio.getRelation("adjunto");
                                    ParseObject adjunto = new ParseObject("adjunto");
                                    adjunto.put("estado", true);
                                    // The name uses the zero-based slot index; a photo in the
                                    // third slot becomes "Imagen_2".
                                    adjunto.put("nombre", "Imagen_" + i);
                                    adjunto.put("url", key);

                                    try {
                                        adjunto.save();
                                        // The attachment is added to the relation only after its
                                        // own save succeeds, because a relation refers to saved
                                        // objects. On failure, the error is logged and the loop
                                        // moves on to the next slot.
                                        rel_adjuntos.add(adjunto);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                        Log.d("score", "Error: " + e.getMessage());
                                    }
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "Hubo un error al cargar la imagen", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }

                    try {
                        // Saving the ad stores the changed fields and the relation additions. Only
                        // a successful save leads to the home screen.
                        anuncio.save();
                        callHomeView();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        Log.d("score", "Error: " + e.getMessage());
                        Toast.makeText(getActivity().getApplicationContext(), "Hubo un error al publicar el anuncio", Toast.LENGTH_LONG).show();
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.d("score", "Error: " + e.getMessage());
                    Toast.makeText(getActivity().getApplicationContext(), "Hubo un error al publicar el anuncio", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Los campos marcados con (*) son obligatorios", Toast.LENGTH_LONG).show();
            }
        }  else {
            Toast.makeText(getActivity().getApplicationContext(), "Debe iniciar sesi\u00f3n para realizar esta acci\u00f3n", Toast.LENGTH_LONG).show();
        }
    }

    public void callHomeView() {
        // Starts HomeActivity through its newIntent factory; this activity is not finished here.
        Intent intentHome = HomeActivity.newIntent(getActivity().getApplicationContext());
        startActivity(intentHome);
    }


    //////// Methods User Interface  ////////
    public void showContent() {
        // Each show method looks up the four containers in mRootView and leaves exactly one
        // visible. They need onCreateView to have inflated mRootView first.
        final ViewGroup containerContent = (ViewGroup) mRootView.findViewById(R.id.container_content);
        final ViewGroup containerProgress = (ViewGroup) mRootView.findViewById(R.id.container_progress);
        final ViewGroup containerOffline = (ViewGroup) mRootView.findViewById(R.id.container_offline);
        final ViewGroup containerEmpty = (ViewGroup) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.VISIBLE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);
    }
    /**
     * Used at the start of onCreateView while the views are still being filled.
     */
    public void showProgress() {
        final ViewGroup containerContent = (ViewGroup) mRootView.findViewById(R.id.container_content);
        final ViewGroup containerProgress = (ViewGroup) mRootView.findViewById(R.id.container_progress);
        final ViewGroup containerOffline = (ViewGroup) mRootView.findViewById(R.id.container_offline);
        final ViewGroup containerEmpty = (ViewGroup) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.VISIBLE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.GONE);
    }
    /**
     * Used by setupViewData when no connection is available, leaving the form fields empty.
     */
    public void showOffline() {
        final ViewGroup containerContent = (ViewGroup) mRootView.findViewById(R.id.container_content);
        final ViewGroup containerProgress = (ViewGroup) mRootView.findViewById(R.id.container_progress);
        final ViewGroup containerOffline = (ViewGroup) mRootView.findViewById(R.id.container_offline);
        final ViewGroup containerEmpty = (ViewGroup) mRootView.findViewById(R.id.container_empty);


        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.VISIBLE);
        containerEmpty.setVisibility(View.GONE);
    }
    public void showEmpty() {
        final ViewGroup containerContent = (ViewGroup) mRootView.findViewById(R.id.container_content);
        final ViewGroup containerProgress = (ViewGroup) mRootView.findViewById(R.id.container_progress);
        final ViewGroup containerOffline = (ViewGroup) mRootView.findViewById(R.id.container_offline);
        final ViewGroup containerEmpty = (ViewGroup) mRootView.findViewById(R.id.container_empty);

        containerContent.setVisibility(View.GONE);
        containerProgress.setVisibility(View.GONE);
        containerOffline.setVisibility(View.GONE);
        containerEmpty.setVisibility(View.VISIBLE);
    }

}
