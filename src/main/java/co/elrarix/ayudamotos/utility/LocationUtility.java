package co.elrarix.ayudamotos.utility;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Distance between two points and its text, in metric or imperial units.
 */
public class LocationUtility {

    private static final double METERS_PER_MILE = 1609.344;
    private static final double FEET_PER_METER = 3.28084;

    /**
     * Countries whose locale uses miles: United States, Liberia and Myanmar.
     */
    private static final String[] IMPERIAL_COUNTRIES = { "US", "LR", "MM" };

    private LocationUtility() {}

    /**
     * @return the distance between the two points, in meters
     */
    public static double getDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * @return false when the default locale's country uses miles, true otherwise
     */
    public static boolean isMetricSystem() {
        String country = Locale.getDefault().getCountry();
        for (String imperial : IMPERIAL_COUNTRIES) {
            if (imperial.equals(country)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Meters under 1 km and kilometers with one decimal above; feet under 0.1 mi and miles with
     * one decimal above, written in the default locale. For example 850 gives "850 m" and 2430
     * gives "2.4 km".
     *
     * @param distance the distance in meters
     * @param isMetric whether to use metric units
     * @return the distance text
     */
    public static String getDistanceString(double distance, boolean isMetric) {
        if (isMetric) {
            if (distance < 1000) {
                return String.format("%d m", Math.round(distance));
            }
            return String.format("%.1f km", distance / 1000);
        }
        double miles = distance / METERS_PER_MILE;
        if (miles < 0.1) {
            return String.format("%d ft", Math.round(distance * FEET_PER_METER));
        }
        return String.format("%.1f mi", miles);
    }
}
