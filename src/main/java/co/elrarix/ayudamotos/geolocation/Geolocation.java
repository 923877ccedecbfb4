package co.elrarix.ayudamotos.geolocation;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks the platform for one location fix as soon as it is created, from the network provider or
 * else GPS, and hands the answer to its {@link GeolocationListener}.
 */
public class Geolocation implements LocationListener {

    private final LocationManager mLocationManager;
    private final GeolocationListener mListener;

    /**
     * Starts the request. When neither provider is enabled the listener's onGeolocationFail is
     * called right away.
     *
     * @param locationManager the platform location service
     * @param listener the receiver of the result
     */
    public Geolocation(LocationManager locationManager, GeolocationListener listener) {
        mLocationManager = locationManager;
        mListener = listener;

        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }

        if (provider != null) {
            // The answer comes on the calling thread's looper and the request ends by itself
            mLocationManager.requestSingleUpdate(provider, this, null);
        } else {
            mListener.onGeolocationFail(this);
        }
    }

    /**
     * Cancel the request if it has not been answered yet.
     */
    public void stop() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        mListener.onGeolocationRespond(this, location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
