package co.elrarix.ayudamotos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.controller.MainActivity;

import com.parse.ParseObject;

/**
 * Edits one of the signed-in user's ads; the EditFragment is placed by the layout and edits the
 * ad set in {@link #anuncio} before this activity starts.
 */
public class EditActivity extends MainActivity {

    public static Context context;
    public static ParseObject anuncio;

    public static Intent newIntent(Context context) {
        return new Intent(context, EditActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getApplicationContext();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        setupToolbar();
        setTitle("Editar anuncio");
    }
}
