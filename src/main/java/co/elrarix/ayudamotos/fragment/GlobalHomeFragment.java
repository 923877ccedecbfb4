package co.elrarix.ayudamotos.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments the home drawer places in the main content container.
 */
public class GlobalHomeFragment extends Fragment {
}
