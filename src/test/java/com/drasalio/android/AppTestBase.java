package com.drasalio.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasalio.android.utils.Constants;
import com.drasalio.android.utils.Global;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the tracking-server replacement from stubs/server on a free port, points the app's
 * settings at it, and drives the app's screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		if (port != 0) return;
		port = freePort();
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/server/TrackingServer.java", String.valueOf(port), "stubs/server/tracking-data.txt")
				.redirectErrorStream(true).redirectOutput(new File("target/tracking-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
			try (Socket s = new Socket("localhost", port)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
	}

	@Before
	public void resetApp() {
		Constants.LoginServiceUrl = "http://localhost:" + port + "/LoginService.svc";
		Constants.StaticMapHost = "http://localhost:" + port;
		Constants.SessionId = null;
		Constants.AppId = null;
		Constants.ServerName = null;
		Constants.CompanyName = null;
		Constants.CompanyDetail = null;
		Global.lstVehicles = new ArrayList<>();
	}

	/** A local port that nothing listens on. */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** The error dialog's text for a reply that is missing or cannot be read. */
	static String serverError() {
		return RuntimeEnvironment.getApplication().getString(R.string.server_error);
	}

	/** Lets the main looper run, in short steps, until the condition holds; fails after 10 s. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the activity that the launcher intent resolves to. */
	static Activity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0);
		assertNotNull(info);
		launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(launcher);
	}

	/** Opens the activity that an intent names, as the app's startActivity would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the given one started last, waiting for it. */
	static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in and opens the vehicle list once its rows are in. */
	static VehicleListActivity openList() throws Exception {
		VehicleListActivity list = start(logIn("acme", "acme123"));
		waitFor(() -> text(list, R.id.tvheader).equals("List of Vehicles(4)"));
		return list;
	}

	/** Clicks a view and returns the intent of the activity that the click started. */
	static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return nextStarted(activity);
	}

	/** The message of the error dialog that shows last, waiting for it. */
	static String errorMessage() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static Intent withVehicle(Class<?> activity, String vehicleId) {
		return new Intent(RuntimeEnvironment.getApplication(), activity)
				.putExtra(Constants.SelectedVehicleId, vehicleId);
	}

	/** Opens the launcher screen, types the login id and password, and taps Login. */
	static Activity submitLogin(String loginId, String password) throws Exception {
		Activity login = launch();
		((EditText) login.findViewById(R.id.etloginid)).setText(loginId);
		((EditText) login.findViewById(R.id.etpassword)).setText(password);
		login.findViewById(R.id.btnlogin).performClick();
		return login;
	}

	/** Logs in from the launcher screen and returns the intent that opens the vehicle list. */
	static Intent logIn(String loginId, String password) throws Exception {
		return nextStarted(submitLogin(loginId, password));
	}
}
