/*
 * Builds a plain AlertDialog whose message joins the launcher label, the package's versionName and
 * a fixed description. Its single button only dismisses it.
 */
package co.elrarix.ayudamotos.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The "Acerca de" dialog: the application name, its version and what it offers.
 */
public class AboutDialogFragment extends DialogFragment {

    public static AboutDialogFragment newInstance() {
        return new AboutDialogFragment();
    }

    /**
     * The empty public constructor lets the framework recreate the dialog, for example after
     * rotation.
     */
    public AboutDialogFragment() {}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());

        // Stays empty when the package lookup fails, so the message then reads the name and
        // "versión" with nothing after it.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String message = appName + " versi\u00f3n " + version + "\n\n"
                + "Clasificados de motos, empresas y servicios, accesorios, repuestos y ayuda en la v\u00eda para motociclistas.";

        return new AlertDialog.Builder(context)
                .setTitle("Acerca de")
                .setMessage(message)
                .setPositiveButton("Aceptar", null)
                .create();
    }
}
