/*
 * Stand-in for the Google Maps Android API, which is not served: a renderer is not rebuilt here.
 * It keeps what the app hands it so that a test can read it back, and draws nothing.
 */
package com.google.android.gms.maps.model;

/** An icon handed to a marker; the stand-in draws nothing, so it holds nothing. */
public final class BitmapDescriptor {
}
