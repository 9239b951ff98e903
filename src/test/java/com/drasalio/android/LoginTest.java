/*
 * Checks the login screen against the stub server: good credentials reach the vehicle list and
 * store their state, a wrong password shows the server's own message, and an unreachable server
 * shows the generic error.
 */
package com.drasalio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drasalio.android.utils.Constants;
import com.drasalio.android.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

	@Test
	public void loginFromLauncherOpensVehicleList() throws Exception {
		Intent next = logIn("acme", "acme123");
		assertEquals(VehicleListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Acme Logistics", Constants.CompanyName);
		assertEquals("7", Constants.AppId);
		Utils utils = new Utils(RuntimeEnvironment.getApplication());
		// Read through a fresh Utils, because the credentials go to the default shared preferences
		// and not to any one Utils object.
		assertEquals("acme", utils.getPreference("loginId"));
		assertEquals("acme123", utils.getPreference("password"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		Activity login = submitLogin("acme", "wrong");
		assertTrue(login instanceof LoginActivity);
		assertEquals("Invalid login id or password", errorMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
		// Stays null because resetApp cleared it and only a reply without a Message key sets it.
		assertNull(Constants.SessionId);
	}

	@Test
	public void unreachableServerShowsAnError() throws Exception {
		// freePort gives a port that nothing listens on, so the connection fails and LoginSynch
		// passes null on to the error path.
		Constants.LoginServiceUrl = "http://localhost:" + freePort() + "/LoginService.svc";
		Activity login = submitLogin("acme", "acme123");
		assertEquals(serverError(), errorMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
