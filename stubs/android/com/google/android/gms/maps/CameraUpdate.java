/*
 * Stand-in for the Google Maps Android API, which is not served: a renderer is not rebuilt here.
 * It keeps what the app hands it so that a test can read it back, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	/** Null where the update keeps the target, NaN where it keeps the zoom. */
	private final LatLng target;
	private final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition apply(CameraPosition from) {
		return new CameraPosition(target != null ? target : from.target,
				Float.isNaN(zoom) ? from.zoom : zoom);
	}
}
