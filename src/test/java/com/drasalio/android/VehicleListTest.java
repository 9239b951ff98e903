/*
 * Checks the vehicle list screen against the stub server: its rows and status colours, how it
 * handles a rejected session or an unreadable vehicle, the name search, and the side drawer it
 * shares with the map screen. Rows are built straight from the list's adapter. The search helper
 * types into the box, taps the filter icon and returns the header, whose count shows how many
 * vehicles remain.
 */
package com.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drasalio.android.utils.Constants;
import com.drasalio.android.utils.Global;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class VehicleListTest extends AppTestBase {

	static View row(Activity list, int position) {
		ListView listView = list.findViewById(R.id.vehiclelist);
		// Asking the adapter for a view with a null convertView builds a fresh row, so a row can
		// be read even if the ListView has not laid it out.
		return listView.getAdapter().getView(position, null, listView);
	}

	static String search(Activity list, String text) {
		((EditText) list.findViewById(R.id.searchvehicle)).setText(text);
		list.findViewById(R.id.imgfiltervlist).performClick();
		return text(list, R.id.tvheader);
	}

	@Test
	public void listShowsTheCompanysVehicles() throws Exception {
		VehicleListActivity list = openList();
		View first = row(list, 0);
		assertEquals("TN01 AB 1234", text(first, R.id.tvName));
		assertEquals("46", text(first, R.id.tvkmvalue));
		assertEquals("KPH", text(first, R.id.tvkmname));
		assertEquals("14 Mar 2026 14:15", text(first, R.id.tvActiveTime));
		// Each of the four acme vehicles has a status shown as its own background, green, red,
		// yellow and grey in list order.
		int[] colours = { R.drawable.green_fil, R.drawable.red_fil, R.drawable.yellow_fil,
				R.drawable.circle_grey_filled };
		for (int i = 0; i < colours.length; i++) {
			View status = row(list, i).findViewById(R.id.datetimelayout);
			assertEquals(colours[i], shadowOf(status.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void unknownSessionShowsTheServersMessage() throws Exception {
		logIn("acme", "acme123");
		// Logging in first sets ServerName and AppId; only the session is replaced, so the server
		// rejects the list call with its own message.
		Constants.SessionId = "no-such-session";
		VehicleListActivity list = start(new Intent(RuntimeEnvironment.getApplication(), VehicleListActivity.class));
		assertEquals("Session expired, please login again", errorMessage());
		// A rejected list leaves the header count at zero.
		assertEquals("List of Vehicles(0)", text(list, R.id.tvheader));
	}

	@Test
	public void unreadableVehicleShowsAnErrorAndKeepsTheList() throws Exception {
		// The nova account's data holds a vehicle the app cannot read; the whole reply fails and
		// the shared list stays empty.
		start(logIn("nova", "nova789"));
		assertEquals(serverError(), errorMessage());
		assertTrue(Global.lstVehicles.isEmpty());
	}

	@Test
	public void searchFiltersByName() throws Exception {
		VehicleListActivity list = openList();
		assertEquals("List of Vehicles(1)", search(list, "TN02"));
		assertEquals("TN02 CD 5678", text(row(list, 0), R.id.tvName));
	}

	@Test
	public void searchIgnoresCaseAndEmptyKeepsAll() throws Exception {
		VehicleListActivity list = openList();
		// Lower-case "tn03 ef" matches the upper-case name, so matching ignores case and can span
		// the space inside a name.
		assertEquals("List of Vehicles(1)", search(list, "tn03 ef"));
		assertEquals("List of Vehicles(4)", search(list, ""));
	}

	/** The drawer of the list and of the map screen: company, About, and Logout after asking. */
	@Test
	public void drawerShowsCompanyAboutAndLogout() throws Exception {
		VehicleListActivity list = openList();
		list.findViewById(R.id.mapicon).performClick();
		MapsActivity maps = start(nextStarted(list));
		for (Activity screen : new Activity[] { list, maps }) {
			assertFalse(screen.findViewById(R.id.relabt).isShown());
			screen.findViewById(R.id.menu).performClick();
			assertTrue(screen.findViewById(R.id.relabt).isShown());
			assertEquals("Acme Logistics", text(screen, R.id.tvCompanyName));
			// The logo view shows the first letter of the company name.
			assertEquals("A", text(screen, R.id.tvCompanyLogo));

			AboutActivity about = start(click(screen, R.id.relabt));
			assertEquals("Acme Logistics", text(about, R.id.tvCompanyName));
			assertEquals("Acme Logistics moves freight across Tamil Nadu with a fleet of four trucks.",
					text(about, R.id.tvCompanyDetail));

			screen.findViewById(R.id.rellogout).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Do you want to logout?", shadowOf(ask).getMessage().toString());
			// Confirming the logout opens the login screen and finishes the screen the drawer
			// belongs to.
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}
}
