/*
 * Checks the vehicle info screen that opens when the first row of the logged-in acme list is
 * tapped: its header, its grid of records from the stub server, and the screens its buttons open.
 * The helpers here are shared with MapsTest, which opens the info screen the same way and compares
 * started intents by short class name and selected vehicle id. The last test runs the whole flow
 * under a Korean default locale, to show that update times come out the same whichever language
 * the device uses.
 */
package com.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.drasalio.android.utils.Constants;
import com.drasalio.android.utils.Global;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class VehicleInfoTest extends AppTestBase {

	/** Opens the first vehicle of the list, as a tap on its row does. */
	static VehicleInfoActivity openInfo() throws Exception {
		VehicleListActivity list = openList();
		VehicleListTest.row(list, 0).performClick();
		VehicleInfoActivity info = start(nextStarted(list));
		GridView grid = info.findViewById(R.id.gridView1);
		// The grid gets its adapter only once the record request returns, so an adapter being
		// present shows the data has loaded.
		waitFor(() -> grid.getAdapter() != null);
		return info;
	}

	static String opened(Intent intent) {
		// Gives a compact form such as ".VehicleMessageActivity:101", where the class name is
		// relative to the package and null means the intent has no vehicle id extra.
		return intent.getComponent().getShortClassName() + ":" + intent.getStringExtra(Constants.SelectedVehicleId);
	}

	@Test
	public void infoShowsHeaderRecordsAndButtons() throws Exception {
		VehicleInfoActivity info = openInfo();
		assertEquals("TN01 AB 1234", text(info, R.id.tvName));
		assertEquals("12 Harbour Road, Chennai", text(info, R.id.tvcontent));
		assertEquals("14 Mar 2026 14:15", text(info, R.id.tvarea));
		assertEquals("3", text(info, R.id.tvMessageCount));
		assertEquals(View.VISIBLE, info.findViewById(R.id.tvMessageCount).getVisibility());
		// Compared by the drawable resource that the background was built from, which
		// Robolectric's shadow records.
		assertEquals(R.drawable.green_fil, shadowOf(info.findViewById(R.id.rlkm).getBackground()).getCreatedFromResId());

		GridView grid = info.findViewById(R.id.gridView1);
		// Vehicle 101 has six records; position 0 is Speed, and its value also fills the header's
		// km value.
		assertEquals(6, grid.getAdapter().getCount());
		View speed = grid.getAdapter().getView(0, null, grid);
		assertEquals("Speed", text(speed, R.id.tvrecordname));
		assertEquals("46", text(speed, R.id.tvrecordvalue));
		assertEquals("46", text(info, R.id.tvkmvalue));
		View ignition = grid.getAdapter().getView(1, null, grid);
		assertEquals("ON", text(ignition, R.id.tvrecordvalue));
		assertEquals("14 Mar 2026 14:15", text(ignition, R.id.tvrecordtime));
		assertEquals(R.drawable.on, shadowOf(ignition.findViewById(R.id.ivrecordimage).getBackground()).getCreatedFromResId());

		assertEquals(".SingleVehicleMapActivity:101", opened(click(info, R.id.rlviewonmap)));
		assertEquals(".VehicleMessageActivity:101", opened(click(info, R.id.rlmsg)));
		assertEquals(".VehicleListActivity:null", opened(click(info, R.id.ivhome)));
	}

	@Test
	public void recycledCellDropsThePreviousIcon() throws Exception {
		GridView grid = openInfo().findViewById(R.id.gridView1);
		View ignition = grid.getAdapter().getView(1, null, grid);
		// Passing the ignition cell as convertView makes the adapter reuse it for Speed, and the
		// ignition icon must not stay on the reused cell.
		View speed = grid.getAdapter().getView(0, ignition, grid);
		assertNull(speed.findViewById(R.id.ivrecordimage).getBackground());
	}

	/** The server's 12-hour times are read the same in a language whose AM/PM differ. */
	@Test
	public void updateTimesAreReadInAnyLanguage() throws Exception {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.KOREAN);
		try {
			// The expected text is built in the default locale, now Korean, so the month name is
			// Korean and the test does not depend on a fixed string.
			String shown = new SimpleDateFormat("dd MMM yyyy HH:mm")
					.format(new GregorianCalendar(2026, Calendar.MARCH, 14, 14, 15).getTime());
			VehicleInfoActivity info = openInfo();
			assertEquals(shown, Global.lstVehicles.get(0).getLastUpdated());
			assertEquals(shown, text(info, R.id.tvarea));
			GridView grid = info.findViewById(R.id.gridView1);
			assertEquals(shown, text(grid.getAdapter().getView(1, null, grid), R.id.tvrecordtime));

			SingleVehicleMapActivity single = start(click(info, R.id.rlviewonmap));
			waitFor(() -> text(single, R.id.tvcarname).equals("TN01 AB 1234"));
			assertEquals(shown, text(single, R.id.tvarea));

			Global.lstVehicles = new ArrayList<>();
			// Cleared so that the map screen's own request parses the times again and fills the
			// shared list.
			MapsActivity maps = start(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
			waitFor(() -> MapsTest.map(maps).getMarkers().size() == 4);
			assertEquals(shown, Global.lstVehicles.get(0).getLastUpdated());
		} finally {
			// Restores the default locale so later tests in the same JVM see the original one.
			Locale.setDefault(before);
		}
	}
}
