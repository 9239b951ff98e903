/*
 * Stand-in for the Google Maps Android API, which is not served: a renderer is not rebuilt here.
 * It keeps what the app hands it so that a test can read it back, and draws nothing.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(0xFFE0E0E0);
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
