/*
 * Shows the inbox messages for one vehicle, each with a map thumbnail, and logs in again first
 * when no session is held. onCreate either starts the inbox load directly or starts a chain of
 * login, then company details, then inbox load. Each task in that chain starts the next from its
 * onPostExecute and passes data on through static Constants fields. The inbox load fills
 * Global.lstInboxMessages and starts one thumbnail download per message; each finished download
 * stores its bitmap on the matching message and puts a new adapter on the list. Binding a row
 * starts a task that shows the stored bitmap and counts finished rows, closing the shared progress
 * dialog once the rows on screen are done.
 */
package com.drasalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalio.android.pojo.InboxMessagesPojo;
import com.drasalio.android.utils.Constants;
import com.drasalio.android.utils.Global;
import com.drasalio.android.utils.SoapService;
import com.drasalio.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleMessageActivity extends Activity {

	ImageView menu, ivhome;
	ListView lvvehiclemsg;
	String SelVehicleId;
	/**
	 * Progress dialog created by each inbox load and reused by the thumbnail tasks; the inbox task
	 * closes it on empty or failed results, otherwise the row display task closes it.
	 */
	private ProgressDialog dialog;
	private Utils utils;
	TextView tvcarno;
	InboxMessagesAdapter inboxAdapter;
	RelativeLayout rlvehiclemsginner;
	/**
	 * Counter of finished row display tasks, compared with the list's child count; the loops that
	 * declare their own i shadow this field.
	 */
	int i = 0;
	Typeface ttf, ttf1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vehicle_messgae);
		utils = new Utils(VehicleMessageActivity.this);
		// getExtras() is read without a check, so the starting intent must carry the selected
		// vehicle id, and the id must parse as an int for the inbox request to succeed.
		SelVehicleId = getIntent().getExtras().getString(Constants.SelectedVehicleId);
		menu = (ImageView) findViewById(R.id.menu);
		ivhome = (ImageView) findViewById(R.id.ivhome);
		tvcarno = (TextView) findViewById(R.id.tvcarno);
		lvvehiclemsg = (ListView) findViewById(R.id.lvvehiclemsg);
		rlvehiclemsginner = (RelativeLayout) findViewById(R.id.rlvehiclemsginner);
		ttf = Typeface.createFromAsset(getAssets(), "brandon_re.ttf");
		ttf1 = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		tvcarno.setTypeface(ttf);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VehicleMessageActivity.this.finish();
				Intent intent = new Intent((VehicleMessageActivity.this),
						VehicleInfoActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an info screen already in the stack, and the id
				// is passed again so it opens on the same vehicle.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Constants.SelectedVehicleId, SelVehicleId);
				startActivity(intent);
			}
		});

		ivhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Home clears back to the vehicle list, which needs no vehicle id.
				VehicleMessageActivity.this.finish();
				Intent intent = new Intent(VehicleMessageActivity.this,
						VehicleListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});
		// Sets the title from the cached vehicle list; the loop does not stop at a match, so with
		// duplicate ids the last one wins, and the inbox load later overwrites the title with the
		// server's vehicle number.
		if (Global.lstVehicles != null) {
			for (int i = 0; i < Global.lstVehicles.size(); i++) {
				if (Global.lstVehicles.get(i).getId().equals(SelVehicleId)) {
					tvcarno.setText(Global.lstVehicles.get(i).getName());
				}
			}
		}

		// A held session skips straight to the inbox; otherwise the saved login id and password
		// start LoginSynch, which leads through CompanySynch to the same inbox load.
		if (Constants.SessionId != null && !Constants.SessionId.isEmpty())
			new VehicleInboxMessagesSynch().execute();
		else
			new LoginSynch(utils.getPreference("loginId"),
					utils.getPreference("password")).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance gets the new vehicle here, and the inbox is reloaded without the
		// session check that onCreate makes.
		SelVehicleId = intent.getExtras().getString(Constants.SelectedVehicleId);

		if (Global.lstVehicles != null) {
			for (int i = 0; i < Global.lstVehicles.size(); i++) {
				if (Global.lstVehicles.get(i).getId().equals(SelVehicleId)) {
					tvcarno.setText(Global.lstVehicles.get(i).getName());
				}
			}
		}
		new VehicleInboxMessagesSynch().execute();

	}

	@Override
	public void onBackPressed() {
		// Back behaves like the menu button and returns to the info screen of the same vehicle.
		finish();
		Intent intent = new Intent((VehicleMessageActivity.this),
				VehicleInfoActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Constants.SelectedVehicleId, SelVehicleId);
		startActivity(intent);
	}

	/**
	 * Holds the passed list itself, not a copy, and reads it on every count and bind.
	 */
	public class InboxMessagesAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflator;
		ArrayList<InboxMessagesPojo> inboxMessages;

		public InboxMessagesAdapter(Context context,
				ArrayList<InboxMessagesPojo> lstdata) {
			this.context = context;
			inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inboxMessages = lstdata;
		}

		@Override
		public int getCount() {
			return inboxMessages.size();
		}

		@Override
		public Object getItem(int i) {
			return inboxMessages.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row ids are just positions.
			return i;
		}

		@Override
		public View getView(final int i, View v, ViewGroup arg2) {
			/* initiate the view holder class variable */
			ViewHolder holder;
			// Inflates a row only when the list offers no recycled view, caching its child views
			// in a ViewHolder tag so recycled rows skip the findViewById calls.
			if (v == null) {
				v = inflator.inflate(R.layout.veh_message_inflate, null);
				holder = new ViewHolder();
				holder.rlHeader = (RelativeLayout) v.findViewById(R.id.rldate);
				holder.TV_Msg = (TextView) v
						.findViewById(R.id.tvvehiclemsgdetail);
				holder.TV_MsgTime = (TextView) v.findViewById(R.id.tvtime);
				holder.TV_Date = (TextView) v.findViewById(R.id.tvdate);
				holder.IV_Location = (ImageView) v.findViewById(R.id.ivmap);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.TV_Msg.setTypeface(ttf1);
			holder.TV_Msg.setText(inboxMessages.get(i).getMessageText());
			holder.TV_MsgTime.setText(inboxMessages.get(i).getMessageTime());
			holder.TV_Date.setText(inboxMessages.get(i).getMessageDate());

			// Only the first message of each date group has isDisplay set, so the date header
			// shows once above each group.
			if (inboxMessages.get(i).getIsDisplay()) {
				holder.rlHeader.setVisibility(View.VISIBLE);
			} else {
				holder.rlHeader.setVisibility(View.GONE);
			}

			// Each bind starts a task, so scrolling or setting a new adapter starts a new one for
			// every visible row.
			new ShowThumbnailTask(holder.IV_Location, inboxMessages.get(i))
					.execute();

			v.setClickable(true);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}

			});
			return v;

		}

		public class ViewHolder

		{

			RelativeLayout rlHeader;
			TextView TV_Msg;
			TextView TV_Date;
			TextView TV_MsgTime;
			ImageView IV_Location;
		}
	}

	/**
	 * Fetches company details for the app id returned by login; it runs only after LoginSynch
	 * succeeds and starts the inbox load on success.
	 */
	private class CompanySynch extends AsyncTask<Void, Void, String> {
		private String response;

		public CompanySynch() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// AppId is stored as a string by LoginSynch; a value that does not parse as an int
				// throws here, leaving response null so onPostExecute shows the server error.
				int i = Integer.parseInt(Constants.AppId);
				response = new SoapService().callCompanyDetails(
						Constants.SessionId, i, Constants.ServerName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.err.println("Company Result ::::" + result);
			try {
				JSONObject joObject = new JSONObject(response);
				// A Message key marks a server-reported error; its text is shown and the chain
				// stops.
				if (joObject.has("Message")) {
					String msg = joObject.getString("Message");
					errorDialog(msg);
				} else {
					Constants.CompanyName = joObject.getString("Name");
					Constants.CompanyDetail = joObject.getString("Detail");
					new VehicleInboxMessagesSynch().execute();
				}
			} catch (Exception je) {
				je.printStackTrace();
				errorDialog(getString(R.string.server_error));
			}
		}
	}

	private class LoginSynch extends AsyncTask<Void, Void, String> {
		private String response;
		private String user_name;
		private String pass_word;

		/**
		 * The credentials and IMEI go into Constants at construction, before the request runs, so
		 * onPostExecute can save them from there.
		 */
		public LoginSynch(String _user, String _pass) {
			this.user_name = _user;
			Constants.LoginId = _user;
			this.pass_word = _pass;
			Constants.Password = _pass;
			Constants.IMEINo = utils.getImeiNo();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// The IMEI and GCM id from Constants go with the credentials; the last argument is
				// always an empty string.
				response = new SoapService().callLogin(user_name, pass_word,
						Constants.GcmId, Constants.IMEINo, "");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// the login response carries the session id, so it is not logged
			System.err.println("Login Result ::::"
					+ (result != null ? "received" : "null"));
			try {
				JSONObject joObject = new JSONObject(response);
				if (joObject.has("Message")) {
					String msg = joObject.getString("Message");
					errorDialog(msg);
				} else {
					// On success the session, server name and app id that later requests need are
					// stored. The credentials are saved only at this point, so a failed login
					// never replaces the saved ones.
					Constants.SessionId = joObject.getString("SessionId");
					Constants.ServerName = joObject
							.getString("ServerName");
					Constants.AppId = joObject.getString("AppId");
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

	/**
	 * Non-cancelable alert with a single OK button; appending an empty string turns a null message
	 * into the text null instead of failing.
	 */
	public void errorDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder
				.setMessage(message + "")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private class VehicleInboxMessagesSynch extends
			AsyncTask<Void, Void, String> {
		private SoapService cs;
		private String response;

		public VehicleInboxMessagesSynch() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This dialog is shared. FetchThumbnailTask and ShowThumbnailTask call setMessage on
			// it, so this task's onPreExecute must have run before either of them starts.
			dialog = new ProgressDialog(VehicleMessageActivity.this);
			dialog.setMessage("Processing...");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				cs = new SoapService();
				// A vehicle id that is not numeric throws here; response stays null and
				// onPostExecute shows the server error.
				int selid = Integer.parseInt(SelVehicleId);
				response = cs.callVehicleInboxMessages(selid,
						Constants.ServerName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// A null response means the request threw or returned nothing; the dialog is
				// closed here because no thumbnail task will close it.
				if (response != null) {
					JSONObject jobj = new JSONObject(response);
					if (jobj.has("Message")) {
						String msg = jobj.getString("Message");
						dialog.dismiss();
						errorDialog(msg);
					} else {
						JSONArray jsonArrayJson = jobj
								.getJSONArray("VehicleInboxMessages");
						// The global list is replaced before parsing, so a failure part way
						// through leaves only the messages read so far.
						Global.lstInboxMessages = new ArrayList<InboxMessagesPojo>();

						// if there is no message, the dialog should
						// be dismissed
						if (jsonArrayJson.length() == 0) {
							dialog.dismiss();

						}

						// Each entry groups one day's messages, with a MessageDate and a Messages
						// array.
						for (int i = 0; i < jsonArrayJson.length(); i++) {
							JSONObject jObj = jsonArrayJson.getJSONObject(i);

							String SMessageId, SVehicleNumber = "", SPositionAddress, SMessageText, SMessageSentDateTime, SLatitude, SLongitude, MessageDate, MessageTime;
							String dateStr = jObj.getString("MessageDate");

							SimpleDateFormat df = new SimpleDateFormat(
									"M/dd/yyyy");
							// If the date does not parse, convertedDate keeps the current time, so
							// the group is labelled with today's date instead of failing.
							Date convertedDate = new Date();
							try {
								convertedDate = df.parse(dateStr);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							// Converts from the server's M/dd/yyyy form to a label of day, short
							// month name and year, using the default locale for the month name.
							MessageDate = new SimpleDateFormat("dd MMM yyyy")
									.format(convertedDate);
							String sMessageDateTime;
							JSONArray jsonArrayMessages = jObj
									.getJSONArray("Messages");
							// isdisplay starts true for each group and turns false from the second
							// message on, so for a group of three messages only the first gets a
							// header.
							boolean isdisplay = true;
							for (int curr = 0; curr < jsonArrayMessages
									.length(); curr++) {
								if (curr > 0)
									isdisplay = false;
								// jObj is reassigned to the message; the group's date and Messages
								// array were already taken from it.
								jObj = jsonArrayMessages.getJSONObject(curr);

								SMessageId = jObj.getString("MessageId");
								SVehicleNumber = jObj
										.getString("VehicleNumber");
								SPositionAddress = jObj
										.getString("PositionAddress");
								SMessageText = jObj.getString("MessageText");
								SLatitude = jObj.getString("Latitude");
								SLongitude = jObj.getString("Longitude");

								sMessageDateTime = jObj
										.getString("MessageSentDateTime");

								SimpleDateFormat df1 = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss");
								Date convertedDate1 = new Date();
								try {

									convertedDate1 = df1.parse(sMessageDateTime);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								// Only the time of day is kept for the row, and on a parse failure
								// it is the current time.
								String formattedDate = new SimpleDateFormat(
										"HH:mm:ss").format(convertedDate1);

								MessageTime = formattedDate;
								SMessageSentDateTime = sMessageDateTime;
								// The download starts before the message is added below, but its
								// onPostExecute runs on the UI thread only after this method
								// returns, so the matching entry is in the list by then.
								new FetchThumbnailTask(SMessageId, SLatitude, SLongitude)
										.execute();

								InboxMessagesPojo vh = new InboxMessagesPojo();
								vh.setMessageId(SMessageId);
								vh.setVehicleNumber(SVehicleNumber);
								vh.setLatitude(SLatitude);
								vh.setLongitude(SLongitude);
								vh.setPositionAddress(SPositionAddress);
								vh.setMessageText(SMessageText);
								vh.setMessageDate(MessageDate);
								vh.setMessageTime(MessageTime);
								vh.setMessageSentDateTime(SMessageSentDateTime);
								vh.setIsDisplay(isdisplay);
								Global.lstInboxMessages.add(vh);
								// The title ends up showing the vehicle number of the last message
								// parsed.
								tvcarno.setText(SVehicleNumber);
							}
						}
					}
				} else {
					dialog.dismiss();
					errorDialog(getString(R.string.server_error));
				}
			} catch (Exception je1) {
				// Any JSON error lands here and closes the dialog; messages parsed before the
				// error stay in the global list.
				dialog.dismiss();
				errorDialog(getString(R.string.server_error));
			}
		}
	}

	/** Fetches a message's map thumbnail from google map */
	private class FetchThumbnailTask extends AsyncTask<Bitmap, String, Bitmap> {
		String latitude, longitude, messageId;

		public FetchThumbnailTask(String messageid, String lat, String lng) {
			latitude = lat;
			longitude = lng;
			messageId = messageid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Processing...");
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			// Attaches the bitmap to every message with this id; a null bitmap from a failed
			// download is stored too.
			if (Global.lstInboxMessages != null) {
				for (int i = 0; i < Global.lstInboxMessages.size(); i++) {
					if (Global.lstInboxMessages.get(i).getMessageId()
							.equals(messageId)) {
						Global.lstInboxMessages.get(i).setMapImage(bmp);
					}
				}
			}
			// A new adapter is set after each download, so n messages rebuild the list n times.
			// Each rebuild binds the visible rows and starts their display tasks again, and rows
			// whose download has not finished show no image until a later rebuild.
			inboxAdapter = new InboxMessagesAdapter(VehicleMessageActivity.this,
					Global.lstInboxMessages);
			lvvehiclemsg.setAdapter(inboxAdapter);
		}

		@Override
		protected Bitmap doInBackground(Bitmap... arg0) {

			return getGoogleMapThumbnail(latitude, longitude);
		}

	}

	/** Shows the stored map thumbnail of a message in its row */
	class ShowThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

		/**
		 * Weak, so a pending task does not keep a row view alive after the list drops it.
		 */
		private final WeakReference<ImageView> imageReference;

		InboxMessagesPojo message;

		public ShowThumbnailTask(ImageView imageView, InboxMessagesPojo message) {
			this.imageReference = new WeakReference<ImageView>(imageView);
			this.message = message;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Nothing is loaded here; the bitmap was already fetched and stored on the message,
			// and it may be null.
			return message.getMapImage();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			i = 0;
			dialog.setMessage("Processing...");
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageReference != null) {
				ImageView imageView = imageReference.get();
				if (imageView != null) {
					// A null bitmap clears the image that a recycled row showed before.
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageDrawable(null);
					}
				}
			}
			// i counts the loads since the rows on screen were bound; the last of them closes it
			i += 1;
			// With four rows on screen bound in one pass, the four onPreExecute calls reset the
			// counter to 0, then the four finished tasks raise it to 4, which reaches
			// getChildCount and closes the dialog.
			if (i >= lvvehiclemsg.getChildCount()) {
				dialog.dismiss();
			}
		}
	}

	/** Function to fetch thumbnail from google map */
	public static Bitmap getGoogleMapThumbnail(String lati, String longi) {

		// Builds a static map request centered on the message position at zoom 12 and 800 by 300
		// pixels, with one red marker labelled S at the same point; the coordinates are inserted
		// as given, without encoding.
		String URL = Constants.StaticMapHost + "/maps/api/staticmap?center="
				+ lati + "," + longi
				+ "&zoom=12&size=800x300&sensor=true"
				+ "&markers=color:red%7Clabel:S%7C" + lati + "," + longi + ""
				+ "&key=YOUR_GOOGLE_MAPS_API_KEY";

		InputStream in = null;
		Bitmap bmp = null;
		// Initialize HTTP Get
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet(URL);
		try {
			// Execute HTTP Get Request
			in = httpclient.execute(request).getEntity().getContent();

			// Bitmap Factory decodes the stream into a bitmap
			bmp = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closes the connection, and with it the stream when reading failed
			httpclient.getConnectionManager().shutdown();
		}
		// Returns null when the request fails or the body does not decode as an image, and
		// FetchThumbnailTask stores that null as the message's map image.
		return bmp;

	}
}
