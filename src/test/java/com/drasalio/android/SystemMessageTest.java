/*
 * Opens the system messages screen straight from an intent, without logging in first, and checks
 * only the title it sets.
 */
package com.drasalio.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SystemMessageTest extends AppTestBase {

	@Test
	public void systemMessagesOpensWithItsTitle() throws Exception {
		Activity screen = start(new Intent(RuntimeEnvironment.getApplication(), SystemMessageActivity.class));
		assertEquals("System Messages", text(screen, R.id.tvtitle));
	}
}
