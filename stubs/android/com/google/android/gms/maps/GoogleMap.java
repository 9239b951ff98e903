/*
 * Stand-in for the Google Maps Android API, which is not served: a renderer is not rebuilt here.
 * It keeps what the app hands it so that a test can read it back, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraPosition camera = new CameraPosition(null, 2);
	private boolean myLocationEnabled;

	public void clear() {
		markers.clear();
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** The markers added since the last clear; the stand-in's own way to read them back. */
	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
