/*
 * Drives the fleet map and the single-vehicle map on the stub server's data, and reads the markers
 * and camera from the GoogleMap held by each screen's map fragment. The tests expect a marker for
 * each vehicle that has a position, titled with its name and captioned with its speed, and the
 * header buttons to open the named screens.
 */
package com.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.drasalio.android.utils.Global;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import org.junit.Test;

public class MapsTest extends AppTestBase {

	static GoogleMap map(FragmentActivity screen) {
		// Takes the GoogleMap straight from the fragment with id map, which the screen has already
		// inflated during start's setup.
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void mapShowsEveryVehicle() throws Exception {
		VehicleListActivity list = openList();
		list.findViewById(R.id.mapicon).performClick();
		// the map screen fetches the vehicles itself
		Global.lstVehicles = new ArrayList<>();
		MapsActivity maps = start(nextStarted(list));
		GoogleMap map = map(maps);
		// Markers are added after a background request, so the test waits for them instead of
		// reading them at once.
		waitFor(() -> map.getMarkers().size() == 4);
		MarkerOptions first = map.getMarkers().get(0);
		assertEquals("TN01 AB 1234", first.getTitle());
		assertEquals("46 KPH", first.getSnippet());
		assertEquals(90f, first.getRotation(), 0);
		assertEquals(11.6643, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(5f, map.getCameraPosition().zoom, 0);

		// ":null" means the intent carries no selected vehicle id.
		assertEquals(".VehicleListActivity:null", VehicleInfoTest.opened(click(maps, R.id.iviconmenuright)));
		assertTrue(maps.isFinishing());
	}

	@Test
	public void vehicleWithoutPositionGetsNoMarker() throws Exception {
		VehicleListActivity list = start(logIn("zenith", "zen456"));
		waitFor(() -> text(list, R.id.tvheader).equals("List of Vehicles(2)"));
		MapsActivity maps = start(click(list, R.id.mapicon));
		GoogleMap map = map(maps);
		// The zenith fleet has two vehicles, but only one gets a marker because the other has no
		// position.
		assertEquals(1, map.getMarkers().size());
		assertEquals("KA05 ZX 1111", map.getMarkers().get(0).getTitle());
	}

	@Test
	public void singleVehicleMapShowsItsMarkerAndButtons() throws Exception {
		SingleVehicleMapActivity single = start(click(VehicleInfoTest.openInfo(), R.id.rlviewonmap));
		GoogleMap map = map(single);
		waitFor(() -> text(single, R.id.tvcarname).equals("TN01 AB 1234"));
		assertEquals("12 Harbour Road, Chennai", text(single, R.id.tvdetail));
		assertEquals("46", text(single, R.id.tvkmno));
		assertEquals("3", text(single, R.id.tvmsgno));
		assertEquals(1, map.getMarkers().size());
		assertEquals("TN01 AB 1234", map.getMarkers().get(0).getTitle());
		assertEquals(13.0827, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(13f, map.getCameraPosition().zoom, 0);
		// The single-vehicle map also turns on the device's own location layer.
		assertTrue(map.isMyLocationEnabled());

		assertEquals(".VehicleInfoActivity:101", VehicleInfoTest.opened(click(single, R.id.rlviewonstatus)));
		assertEquals(".VehicleMessageActivity:101", VehicleInfoTest.opened(click(single, R.id.rlmsg)));
		assertEquals(".VehicleListActivity:null", VehicleInfoTest.opened(click(single, R.id.ivhome)));
	}
}
