package co.elrarix.ayudamotos.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments shown outside the home drawer.
 */
public class GlobalOtherFragment extends Fragment {

    /**
     * Run a callback on the UI thread, but only while the fragment is attached to its activity;
     * results that arrive after it was removed are dropped.
     *
     * @param callback the work to run
     */
    protected void runTaskCallback(Runnable callback) {
        Activity activity = getActivity();
        if (isAdded() && activity != null) {
            activity.runOnUiThread(callback);
        }
    }
}
