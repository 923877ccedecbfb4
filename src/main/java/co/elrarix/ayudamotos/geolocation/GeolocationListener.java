package co.elrarix.ayudamotos.geolocation;

import android.location.Location;

/**
 * Callback for Geolocation results; each call passes the source instance, so one listener can
 * serve several Geolocation objects.
 */
public interface GeolocationListener {

	/**
	 * Method to be called from {@link Geolocation} when we have a new location.
	 * 
	 * @param geolocation the {@link Geolocation}
	 * @param location the {@link Location}
	 */
	public void onGeolocationRespond(Geolocation geolocation, Location location);
	
	/**
	 * Method to be called from {@link Geolocation} when it couldn't get the location.
	 * 
	 * @param geolocation the {@link Geolocation}
	 */
	public void onGeolocationFail(Geolocation geolocation);
}
