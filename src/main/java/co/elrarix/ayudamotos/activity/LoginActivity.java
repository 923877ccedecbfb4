package co.elrarix.ayudamotos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.elrarix.ayudamotos.R;
import co.elrarix.ayudamotos.activity.controller.MainActivity;

/**
 * Sign in, sign up and password recovery; the LoginFragment is placed by the layout.
 */
public class LoginActivity extends MainActivity {

    public static Context context;

    public static Intent newIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static context is set before the layout places the fragment, which reads it.
        context = getApplicationContext();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupToolbar();
        setTitle("Iniciar sesión");
    }
}
