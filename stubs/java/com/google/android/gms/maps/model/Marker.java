/*
 * Stand-in for the Google Maps renderer: a marker placed on the map (its handle).
 */
package com.google.android.gms.maps.model;

public final class Marker {
}
