/*
 * Tests the vehicle inbox screen: each test logs in as "acme", opens VehicleMessageActivity for a
 * vehicle id, then checks the list rows, their date headers, the progress dialog or the error
 * shown. openInbox and row are the shared helpers, and the static fields in Constants and Global
 * are shared state that some tests overwrite to force a failed request or a fresh login.
 */
package com.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;

import com.drasalio.android.pojo.InboxMessagesPojo;
import com.drasalio.android.utils.Constants;
import com.drasalio.android.utils.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VehicleMessageTest extends AppTestBase {

	/** Opens a vehicle's inbox and waits until its rows and their thumbnails are in. */
	static VehicleMessageActivity openInbox(String vehicleId, int count) throws Exception {
		VehicleMessageActivity inbox = start(withVehicle(VehicleMessageActivity.class, vehicleId));
		ListView lv = inbox.findViewById(R.id.lvvehiclemsg);
		// The wait covers the last message's map image as well as the row count, because the
		// thumbnails finish after the rows are listed; count must be at least 1, or get(count - 1)
		// asks for index -1.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count
				&& Global.lstInboxMessages.get(count - 1).getMapImage() != null);
		return inbox;
	}

	static View row(VehicleMessageActivity inbox, int position) {
		ListView lv = inbox.findViewById(R.id.lvvehiclemsg);
		// A null convertView makes the adapter build a new row each call, so any position can be
		// read without scrolling the ListView.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void inboxGroupsMessagesByDate() throws Exception {
		logIn("acme", "acme123");
		VehicleMessageActivity inbox = openInbox("101", 3);
		assertEquals("TN01 AB 1234", text(inbox, R.id.tvcarno));
		View first = row(inbox, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.rldate).getVisibility());
		assertEquals("14 Mar 2026", text(first, R.id.tvdate));
		assertEquals("14:12:45", text(first, R.id.tvtime));
		assertEquals("Unloading started", text(first, R.id.tvvehiclemsgdetail));
		// The second row shares the first row's date, so its date header is hidden; the third row
		// starts an earlier date and shows its header again.
		assertEquals(View.GONE, row(inbox, 1).findViewById(R.id.rldate).getVisibility());
		View third = row(inbox, 2);
		assertEquals(View.VISIBLE, third.findViewById(R.id.rldate).getVisibility());
		assertEquals("13 Mar 2026", text(third, R.id.tvdate));
		for (InboxMessagesPojo message : Global.lstInboxMessages) {
			assertEquals(800, message.getMapImage().getWidth());
		}
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void processingDialogClosesWithOneMessage() throws Exception {
		logIn("acme", "acme123");
		openInbox("102", 1);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unreachableServerClosesTheDialogAndShowsAnError() throws Exception {
		logIn("acme", "acme123");
		// Points requests at a free port, so the inbox call fails; the loop then checks that no
		// ProgressDialog is left showing.
		Constants.ServerName = "localhost:" + freePort();
		start(withVehicle(VehicleMessageActivity.class, "101"));
		assertEquals(serverError(), errorMessage());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
	}

	@Test
	public void failedLoginAgainShowsAnError() throws Exception {
		logIn("acme", "acme123");
		// With no session the inbox must log in first, and the login URL on a free port makes that
		// login fail.
		Constants.SessionId = null;
		Constants.LoginServiceUrl = "http://localhost:" + freePort() + "/LoginService.svc";
		start(withVehicle(VehicleMessageActivity.class, "101"));
		assertEquals(serverError(), errorMessage());
	}

	@Test
	public void withoutSessionTheInboxLogsInAgainFromStoredCredentials() throws Exception {
		logIn("acme", "acme123");
		// Clearing the session, server and company forces a login from the stored credentials
		// before the inbox loads; the asserts check that it restored them.
		Constants.SessionId = null;
		Constants.ServerName = null;
		Constants.CompanyName = null;
		openInbox("101", 3);
		assertNotNull(Constants.SessionId);
		assertEquals("Acme Logistics", Constants.CompanyName);
	}
}
