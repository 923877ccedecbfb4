/*
 * Publishes a motorcycle sale ad from a form of spinners, text fields and five photo slots, with
 * the spinners filled through the host HomeActivity. Tapping a slot records it in cameraPosition,
 * names a new photo file in the shared AyudaMotosApplication.image and launches the camera app.
 * When the photo comes back, onActivityResult recompresses the file, shows a 64x64 thumbnail in
 * the recorded slot and stores the file name in the shared images_name list at index slot - 1.
 * saveAd checks the required fields and that all five names are set, then builds "moto" and
 * "anuncio" Parse objects and hands them, with the names, to the activity's save_AD. Spinner
 * positions are used directly as indexes into the shared AyudaMotosApplication lists, so each list
 * must match its spinner's contents.
 */
package co.elrarix.ayudamotos.fragment.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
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
import co.elrarix.ayudamotos.activity.main.HomeActivity;
import co.elrarix.ayudamotos.fragment.GlobalHomeFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SaveAdFragment extends GlobalHomeFragment {

    private HomeActivity activity;
    /**
     * Slot number, 1 to 5, that the pending camera photo belongs to; callViewCamera sets it just
     * before launching the camera and onActivityResult reads it when the photo arrives.
     */
    private int cameraPosition;
    private View mRootView;
    private Spinner selTipoMoto;
    private Spinner selModelo;
    private Spinner selMarca;
    private Spinner selCilindraje;
    private Spinner selCiudades;
    private Spinner selDepartamentos;
    private EditText edAccesorios;
    private EditText edPrecio;
    private EditText edContacto;
    private EditText edKilometos;
    private EditText edTelefono;
    private EditText edCelular;
    private EditText edWhatsapp;
    private EditText edAno;
    private EditText edPlaca;
    private EditText edColor;
    private ImageView image_1;
    private ImageView image_2;
    private ImageView image_3;
    private ImageView image_4;
    private ImageView image_5;
    private Button btn_save;
    private Tracker tracker;

    public static SaveAdFragment newInstance() {
        return new SaveAdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException if the host activity is not a HomeActivity; every
        // spinner loader and save_AD are reached through this reference.
        activity = (HomeActivity) getActivity();

        // Defaults to slot 1, so an OK camera result that arrives before any slot was tapped fills
        // the first slot.
        cameraPosition = 1;
        // Each new form starts with five empty photo slots, as the edit form does.
        AyudaMotosApplication.images_name.clear();
        // Index i holds the file name for slot i + 1; an empty string marks a slot with no photo,
        // and saveAd refuses to publish while any remains.
        AyudaMotosApplication.images_name.addAll(Arrays.asList("", "", "", "", ""));

        setHasOptionsMenu(true);
        // Retained across configuration changes, so cameraPosition survives a rotation while the
        // camera app is in front.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retained fragment outlives its activity: each new view belongs to the current one.
        activity = (HomeActivity) getActivity();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_save_ad, container, false);

        btn_save = (Button) mRootView.findViewById(R.id.btn_save);
        image_1 = (ImageView) mRootView.findViewById(R.id.ad_image_1);
        image_2 = (ImageView) mRootView.findViewById(R.id.ad_image_2);
        image_3 = (ImageView) mRootView.findViewById(R.id.ad_image_3);
        image_4 = (ImageView) mRootView.findViewById(R.id.ad_image_4);
        image_5 = (ImageView) mRootView.findViewById(R.id.ad_image_5);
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

        // Two entries are needed: addTextFilter's returned array replaces this one, and index 1 is
        // then overwritten with AllCaps, so whatever addTextFilter placed there is lost and plate
        // text is forced to upper case. A returned array shorter than two entries makes the
        // assignment throw.
        InputFilter[] filters = new InputFilter[2];
        filters = AyudaMotosApplication.addTextFilter(filters);
        filters[1] = new InputFilter.AllCaps();
        edPlaca.setFilters(filters);

        // Each slot passes its 1-based number, which onActivityResult later maps to images_name
        // index number - 1.
        image_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callViewCamera(1);
            }
        });

        image_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callViewCamera(2);
            }
        });

        image_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callViewCamera(3);
            }
        });

        image_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callViewCamera(4);
            }
        });

        image_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callViewCamera(5);
            }
        });

        // The selected brand position indexes mMarcas, and setupModelos refills selModelo for that
        // brand, so the model choices always follow the current brand.
        selMarca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity.setupModelos(AyudaMotosApplication.mMarcas.get(position), selModelo, false, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Same pattern for places: the department position indexes mDepartamentos and
        // setupCiudades refills selCiudades with that department's cities.
        selDepartamentos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                activity.setupCiudades(AyudaMotosApplication.mDepartamentos.get(position), selCiudades, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAd();
            }
        });

        // The progress state is replaced by showContent when the spinner loaders start, or by
        // showOffline when there is no connection; offline, no spinner loader is called here.
        activity.showProgress();

        if(AyudaMotosApplication.connection(activity.context)){
            activity.setupCilindrajes(selCilindraje, false, null);
            activity.setupTiposMoto(selTipoMoto, false, null);
            activity.setupMarcas(selMarca, false, null);
            activity.setupDepartamentos(selDepartamentos, null);
            activity.showContent();
        }else{
            activity.showOffline();
        }

        return mRootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* Get Data*/
        if (resultCode == Activity.RESULT_OK && requestCode == AyudaMotosApplication.TAKE_PICTURE) {
            // The camera was told to write to the file named in callViewCamera, so the photo is
            // looked up under that name in the public Pictures directory.
            File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + AyudaMotosApplication.image);
            Bitmap thumbImage;
            if (image.exists()) {
                // The file is decoded twice: b is the full image to recompress, and the thumbnail
                // comes from a second decode taken before the file is overwritten below.
                Bitmap b = BitmapFactory.decodeFile(image.getAbsolutePath());
                thumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(image.getPath()), 64, 64);
                try {
                    //save to sd card
                    OutputStream fOut = new FileOutputStream(image.getAbsolutePath());
                    try {
                        b.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                    } finally {
                        fOut.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Error Image Capture", e.toString());
                }
                // The slot chooses both the view and the list index, e.g. cameraPosition 3 shows
                // the thumbnail in image_3 and stores the name at index 2. Clearing the background
                // resource removes the slot's placeholder; a value outside 1 to 5 fills nothing.
                switch (cameraPosition) {
                    case 1:
                        image_1.setBackgroundResource(0);
                        image_1.setImageBitmap(thumbImage);
                        AyudaMotosApplication.images_name.set(0, AyudaMotosApplication.image);
                        break;
                    case 2:
                        image_2.setBackgroundResource(0);
                        image_2.setImageBitmap(thumbImage);
                        AyudaMotosApplication.images_name.set(1, AyudaMotosApplication.image);
                        break;
                    case 3:
                        image_3.setBackgroundResource(0);
                        image_3.setImageBitmap(thumbImage);
                        AyudaMotosApplication.images_name.set(2, AyudaMotosApplication.image);
                        break;
                    case 4:
                        image_4.setBackgroundResource(0);
                        image_4.setImageBitmap(thumbImage);
                        AyudaMotosApplication.images_name.set(3, AyudaMotosApplication.image);
                        break;
                    case 5:
                        image_5.setBackgroundResource(0);
                        image_5.setImageBitmap(thumbImage);
                        AyudaMotosApplication.images_name.set(4, AyudaMotosApplication.image);
                        break;
                }
            } else {
                // The slot and images_name are left unchanged when the file cannot be found.
                Toast.makeText(activity.context, "No se puedo guardar la imagen", Toast.LENGTH_LONG).show();
            }
        } else {
            AyudaMotosApplication.image = "";
            Toast.makeText(activity.context, "No se obtuvo la imagen", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Get tracker.
        tracker = ((AyudaMotosApplication) getActivity().getApplication()).getTracker();

        if(tracker != null) {
            tracker.setScreenName("Save Ad - Fragment");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private void saveAd(){
        boolean proceed = false;
        int tam_arr_image = AyudaMotosApplication.images_name.size();

        // Required: price, kilometres, year, contact and phone must be non-empty, and the shared
        // type, model, cylinder and city lists must have loaded. Accessories, plate, colour,
        // mobile and WhatsApp may stay empty.
        proceed = !edPrecio.getText().toString().isEmpty() &&
                !edKilometos.getText().toString().isEmpty() &&
                !edAno.getText().toString().isEmpty() &&
                !edContacto.getText().toString().isEmpty() &&
                !edTelefono.getText().toString().isEmpty() &&
                (AyudaMotosApplication.mTiposMoto.size() > 0) &&
                (AyudaMotosApplication.mModelos.size() > 0) &&
                (AyudaMotosApplication.mCilindrajes.size() > 0) &&
                (AyudaMotosApplication.mCiudades.size() > 0);

        if(proceed)
        {
            // Checking the size first keeps get(0) to get(4) in range before each name is tested
            // for the empty marker.
            proceed = tam_arr_image >= 5;
            proceed = proceed &&
                    !AyudaMotosApplication.images_name.get(0).equals("") &&
                    !AyudaMotosApplication.images_name.get(1).equals("") &&
                    !AyudaMotosApplication.images_name.get(2).equals("") &&
                    !AyudaMotosApplication.images_name.get(3).equals("") &&
                    !AyudaMotosApplication.images_name.get(4).equals("");

            if(proceed) {

                // The title joins brand, model, kilometres and price, e.g. brand A, model B,
                // "12000" km and price "5000000" give "A - B - 12000Km - $5000000".
                String lMarca = AyudaMotosApplication.mMarcas.get(selMarca.getSelectedItemPosition()).getString("nombre");
                String lModelo = AyudaMotosApplication.mModelos.get(selModelo.getSelectedItemPosition()).getString("nombre");
                String lPrecio = edPrecio.getText().toString();
                String lKm = edKilometos.getText().toString();
                String lTitulo = lMarca+" - "+lModelo+" - "+lKm+"Km - $"+lPrecio;

                final ParseObject moto = ParseObject.create("moto");
                // Price, kilometres and year pass the non-empty check but are parsed here; text
                // that is not a valid int, such as a value above 2147483647, makes parseInt throw
                // NumberFormatException, which this method does not catch.
                moto.put("precio", Integer.parseInt(edPrecio.getText().toString()));
                moto.put("tipoMoto", AyudaMotosApplication.mTiposMoto.get(selTipoMoto.getSelectedItemPosition()));
                moto.put("modelo", AyudaMotosApplication.mModelos.get(selModelo.getSelectedItemPosition()));
                moto.put("cilindraje", AyudaMotosApplication.mCilindrajes.get(selCilindraje.getSelectedItemPosition()));
                moto.put("kilometraje",  Integer.parseInt(edKilometos.getText().toString()));
                moto.put("accesorios", edAccesorios.getText().toString());
                moto.put("ano", Integer.parseInt(edAno.getText().toString()));
                moto.put("placa", edPlaca.getText().toString());
                moto.put("color", edColor.getText().toString());
                // Both objects are created active, and the ad starts with zero likes.
                moto.put("estado", true);

                final ParseObject anuncio = ParseObject.create("anuncio");
                anuncio.put("contacto", edContacto.getText().toString());
                anuncio.put("titulo", lTitulo);
                anuncio.put("ciudad", AyudaMotosApplication.mCiudades.get(selCiudades.getSelectedItemPosition()));
                anuncio.put("telefono", edTelefono.getText().toString());
                anuncio.put("celular", edCelular.getText().toString());
                anuncio.put("whatsapp", edWhatsapp.getText().toString());
                anuncio.put("estado", true);
                anuncio.put("likes", 0);

                // The map point is set only when a last location is known; otherwise the "mapa"
                // key is left unset on the ad.
                if(AyudaMotosApplication.lastLocation != null){
                    anuncio.put("mapa", new ParseGeoPoint(AyudaMotosApplication.lastLocation.getLatitude(),
                            AyudaMotosApplication.lastLocation.getLongitude()));
                }

                // The shared images_name list itself is passed, holding the five file names in
                // slot order.
                activity.save_AD(moto, anuncio, AyudaMotosApplication.images_name);

            }else{
                Toast.makeText(activity.context, "Cargue todas las imagenes", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(activity.context, "Los campos marcados con (*) son obligatorios", Toast.LENGTH_LONG).show();
        }

        // The event is sent on every tap of the save button, whether the ad was handed on or
        // rejected.
        if(tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Save Ad - Action")
                    .build());
        }
    }

    /**
     * Returns without feedback when the device has no camera or no app handles
     * ACTION_IMAGE_CAPTURE; it shows a toast instead if any shared spinner list is still empty.
     */
    private void callViewCamera(int position) {
        if (AyudaMotosApplication.hasCamera(activity.context)) {

            if (AyudaMotosApplication.hasDefaultCameraApp(activity.context, MediaStore.ACTION_IMAGE_CAPTURE)) {

                if (AyudaMotosApplication.mCilindrajes.size() > 0 &&
                        AyudaMotosApplication.mTiposMoto.size() > 0 &&
                        AyudaMotosApplication.mMarcas.size() > 0 &&
                        AyudaMotosApplication.mModelos.size() > 0 &&
                        AyudaMotosApplication.mDepartamentos.size() > 0 &&
                        AyudaMotosApplication.mCiudades.size() > 0) {

                    cameraPosition = position;

                    // The current time in milliseconds gives each photo its own file name, and
                    // onActivityResult reads the name back from this shared field.
                    AyudaMotosApplication.image = "photo-" + String.valueOf(System.currentTimeMillis()) + AyudaMotosApplication.extension_image;

                    File CameraFile = AyudaMotosApplication.createFileImage(AyudaMotosApplication.image);

                    // When no file could be created the camera is not launched, but cameraPosition
                    // and the shared name have already changed.
                    if (CameraFile != null) {
                        Intent iCamara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera app write the full-size photo to this
                        // file, which is the file onActivityResult reads.
                        iCamara.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CameraFile));
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult with the TAKE_PICTURE code.
                        startActivityForResult(iCamara, AyudaMotosApplication.TAKE_PICTURE);
                    }
                } else {
                    Toast.makeText(activity.context, "La carga de contenido no ha finalizado", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
