/*
 * Logs the user in by chaining two background calls. The button starts LoginSynch with the typed
 * id and password, its success starts CompanySynch, and that call's success opens the vehicle list
 * and finishes this screen. Both steps pass their results through static Constants fields
 * (session, server, app id, company name and detail) that later screens read, so the company call
 * can only run once the login has set them. A reply with a Message key, or any failure to read a
 * reply, ends the chain in an error dialog and leaves the user on this screen.
 */
package com.drasalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.drasalio.android.utils.Constants;
import com.drasalio.android.utils.SoapService;
import com.drasalio.android.utils.Utils;

import org.json.JSONObject;

/**
 * The launcher screen. A login runs LoginSynch, then CompanySynch, then opens the vehicle list.
 */
public class LoginActivity extends Activity {

	EditText etloginid, etpassword;
	Button btnlogin;
	Typeface ttf;
	private Utils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		utils = new Utils(this);
		ttf = Typeface.createFromAsset(getAssets(), "brandon_re.ttf");
		etloginid = (EditText) findViewById(R.id.etloginid);
		etpassword = (EditText) findViewById(R.id.etpassword);
		btnlogin = (Button) findViewById(R.id.btnlogin);
		btnlogin.setTypeface(ttf);
		btnlogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new task, using the text that the fields hold at that moment.
				new LoginSynch(etloginid.getText().toString(),
						etpassword.getText().toString()).execute();
			}
		});
	}

	private class LoginSynch extends AsyncTask<Void, Void, String> {
		private String user_name;
		private String pass_word;

		public LoginSynch(String _user, String _pass) {
			this.user_name = _user;
			// Runs on the main thread and writes the typed credentials and the device id into
			// Constants before the request starts, so they are set even when the login then fails.
			Constants.LoginId = _user;
			this.pass_word = _pass;
			Constants.Password = _pass;
			Constants.IMEINo = utils.getImeiNo();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				return new SoapService().callLogin(user_name, pass_word,
						Constants.GcmId, Constants.IMEINo, "");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// A failed request yields null, which the JSONObject constructor in onPostExecute
			// rejects, so the user sees the server error dialog.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject joObject = new JSONObject(result);
				if (joObject.has("Message")) {
					errorDialog(joObject.getString("Message"));
				} else {
					Constants.SessionId = joObject.getString("SessionId");
					Constants.ServerName = joObject.getString("ServerName");
					Constants.AppId = joObject.getString("AppId");
					// Kept for VehicleMessageActivity, which logs in again with them when the
					// session is gone.
					utils.setPreference("loginId", Constants.LoginId);
					utils.setPreference("password", Constants.Password);
					new CompanySynch().execute();
				}
			} catch (Exception je) {
				je.printStackTrace();
				errorDialog(getString(R.string.server_error));
			}
		}
	}

	private class CompanySynch extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// AppId arrives as text; a non-numeric value throws here and ends in the server
				// error dialog like any other failure.
				int i = Integer.parseInt(Constants.AppId);
				return new SoapService().callCompanyDetails(Constants.SessionId, i,
						Constants.ServerName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject joObject = new JSONObject(result);
				if (joObject.has("Message")) {
					errorDialog(joObject.getString("Message"));
				} else {
					Constants.CompanyName = joObject.getString("Name");
					Constants.CompanyDetail = joObject.getString("Detail");
					startActivity(new Intent(LoginActivity.this, VehicleListActivity.class));
					// finish takes the login screen off the back stack, so Back from the vehicle
					// list does not return to it.
					finish();
				}
			} catch (Exception je) {
				je.printStackTrace();
				errorDialog(getString(R.string.server_error));
			}
		}
	}

	public void errorDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		// Appending "" turns a null message into the text "null" instead of passing null on.
		alertDialogBuilder.setMessage(message + "").setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.create().show();
	}
}
