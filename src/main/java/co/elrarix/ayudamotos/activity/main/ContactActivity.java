/*
 * Stores the application context in a static field before super.onCreate, so it is set before the
 * layout inflates the contact fragment. It then shows the layout with the shared toolbar titled
 * "Contacto".
 */
package co.elrarix.ayudamotos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.controller.MainActivity;

/**
 * The contact form; the ContactFragment is placed by the layout.
 */
public class ContactActivity extends MainActivity {

    public static Context context;

    public static Intent newIntent(Context context) {
        return new Intent(context, ContactActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = getApplicationContext();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        setupToolbar();
        setTitle("Contacto");
    }
}
