/*
 * Shows one vehicle, picked by the id passed in the starting intent, as a single marker on a
 * Google map, alongside its name, address, last update time, speed, status colour and message
 * count. onCreate binds the views, reads the id, starts a background fetch, sets up the map and
 * starts a 30-second refresh timer. Each fetch shows a progress dialog and calls the SOAP service
 * for that id. Then, on the UI thread, it fills the text views, stores position and heading in
 * fields, and redraws the marker from those fields and texts. The header and bottom buttons each
 * finish this screen and open another, passing the id on where the target screen takes it.
 */
package com.drasalio.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drasalio.android.pojo.VehicleListPojo;
import com.drasalio.android.utils.Constants;
import com.drasalio.android.utils.SoapService;
import com.drasalio.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SingleVehicleMapActivity extends FragmentActivity {

	GoogleMap mMap;
	Typeface ttf;
	private Utils utils;
	Timer tmrRefresh;
	ImageView menu;
	ImageButton ivhome;
	/**
	 * Read from the intent extras in onCreate and handed on to the info and message screens.
	 */
	String SelVehicleId;
	TextView tvName,tvarea,tvcontent,tvkmname,tvkmvalue,tvmsg,tvtitle,tvviewonstatus;
	RelativeLayout rlviewonstatus,rlmsg,rlkm,rldetail;
	/**
	 * These start at zero, so a map set up before the first reply shows the marker at latitude 0,
	 * longitude 0 with no rotation until onPostExecute redraws it.
	 */
	double lat,lng;
	float Heading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singlevehicle_map);
		utils=new Utils(this);
		ttf=Typeface.createFromAsset(getAssets(), "brandon_re.ttf");
		menu=(ImageView)findViewById(R.id.menu);
		ivhome=(ImageButton) findViewById(R.id.ivhome);
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		tvName=(TextView)findViewById(R.id.tvcarname);
		tvarea=(TextView)findViewById(R.id.tvarea);
		tvcontent=(TextView)findViewById(R.id.tvdetail);
		tvkmvalue=(TextView)findViewById(R.id.tvkmno);
		tvkmname=(TextView)findViewById(R.id.tvkm);
		tvmsg=(TextView)findViewById(R.id.tvmsgno);
		tvviewonstatus=(TextView)findViewById(R.id.tvviewonstatus);
		rlviewonstatus=(RelativeLayout)findViewById(R.id.rlviewonstatus);
		rldetail=(RelativeLayout)findViewById(R.id.rldetail);
		rlkm=(RelativeLayout)findViewById(R.id.rlkm);
		rlmsg=(RelativeLayout)findViewById(R.id.rlmsg);
		tvName.setTypeface(ttf);
		tvcontent.setTypeface(ttf);
		tvarea.setTypeface(ttf);
		tvkmname.setTypeface(ttf, Typeface.BOLD);
		tvkmvalue.setTypeface(ttf,Typeface.BOLD);

		SelVehicleId=getIntent().getExtras().getString(Constants.SelectedVehicleId);
		// Runs in the background, so setUpMapIfNeeded below still sees the empty text views and
		// zero position fields.
		new VehicleIdSynch().execute();
		setUpMapIfNeeded();

		rlviewonstatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each button finishes this screen first, so back from the next screen does not
				// return to this map.
				finish();
				Intent i=new Intent(SingleVehicleMapActivity.this,VehicleInfoActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra(Constants.SelectedVehicleId, SelVehicleId);
				startActivity(i);
			}
		});

		ivhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				Intent i=new Intent(SingleVehicleMapActivity.this,VehicleListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});


		rlmsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				Intent i=new Intent(SingleVehicleMapActivity.this,VehicleMessageActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra(Constants.SelectedVehicleId, SelVehicleId);
				startActivity(i);
			}
		});

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				Intent i=new Intent(SingleVehicleMapActivity.this,VehicleInfoActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra(Constants.SelectedVehicleId, SelVehicleId);
				startActivity(i);
			}
		});

		// The first tick comes 30 seconds after this; the fetch started above covers the time
		// until then.
		RefreshData();
	}



	@Override
	public void onBackPressed()
	{
		finish();
		// Back goes to the vehicle's info screen with the same id, the same path as the menu icon.
		Intent i=new Intent(SingleVehicleMapActivity.this,VehicleInfoActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra(Constants.SelectedVehicleId, SelVehicleId);
		startActivity(i);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setUpMapIfNeeded();
	}

	@Override
	protected void onDestroy() {
		if (tmrRefresh != null) {
			tmrRefresh.cancel();
		}
		super.onDestroy();
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
		// The device-location layer is switched on whenever the map exists, on each resume as well
		// as the first setup.
		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
		}
	}

	/**
	 * Builds the marker from the activity's fields and text views rather than from the reply, so
	 * onPostExecute must fill them before calling this; the snippet is the address shown in
	 * tvcontent.
	 */
	private void setUpMap() {

		mMap.clear();
		LatLng currentLoc=new LatLng(lat, lng);
		String lastLocation=tvcontent.getText().toString();
		MarkerOptions mrkLat = new MarkerOptions()
				.title(tvName.getText().toString()).position(currentLoc).snippet(lastLocation).rotation(Heading).icon(BitmapDescriptorFactory.fromResource(R.drawable.markericon));
		mMap.addMarker(mrkLat);
		mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLoc));
		// Zoom 13 shows street level around the single vehicle.
		mMap.animateCamera(CameraUpdateFactory.zoomTo(13));
	}

	private void RefreshData(){

		final TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// A tick with no connection is skipped, not queued.
							if (utils.isNetConnected()) {
								new VehicleIdSynch().execute();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		tmrRefresh= new Timer();
		// First run after 30 seconds, then every 30 seconds.
		tmrRefresh.schedule(doAsynchronousTask, 30000, 30000);
	}

	// PopUp  Error Dialog
	public void errorDialog(String message) {

		// The dialog can't be cancelled with back or an outside tap; OK only closes it and leaves
		// the activity open.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder.setMessage("" + message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}
	/**
	 * One fetch, fill and redraw cycle for the selected id; a new instance is made on each tick
	 * because an AsyncTask can be executed only once.
	 */
	private class VehicleIdSynch extends AsyncTask<Void, Void, String> {
		private String response;
		private SoapService cs;
		/**
		 * Created in onPreExecute and closed in onPostExecute on every path, either directly or by
		 * the final isShowing check.
		 */
		private ProgressDialog dialog;

		public VehicleIdSynch(){

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(SingleVehicleMapActivity.this);
			dialog.setMessage("Processing...");
			// Not cancellable, so the screen is blocked until the reply is handled, on every
			// refresh.
			dialog.setCancelable(false);
			dialog.show();

		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				cs = new SoapService();
				int appid=Integer.parseInt(Constants.AppId);
				response=cs.callVehicleListByVehicleId(SelVehicleId,Constants.SessionId,appid, Constants.ServerName);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return response;
		}
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try
			{
				if(response!=null)
				{
					// The reply for one id is a single object, not a list.
					JSONObject jObj=new JSONObject(response);
					if(jObj.has("Message"))
					{
						String msg=jObj.getString("Message");
						// Closed before the message dialog so the two are not stacked.
						dialog.dismiss();
						errorDialog(msg);
					}else
					{

						String id=jObj.getString("id");
						String name=jObj.getString("name");
						String address=jObj.getString("address");
						String messagecount=jObj.getString("messageCount");
						String latitude=jObj.getString("latitude");
						String longitude=jObj.getString("longitude");
						String altitude=jObj.getString("altitude");
						String speed=jObj.getString("speed");
						String heading=jObj.getString("heading");
						String imei=jObj.getString("imei");
						String status=jObj.getString("status");
						String utc=jObj.getString("UTC");
						String deviceactivity=jObj.getString("deviceActivity");
						String lastupdated=jObj.getString("lastUpdated");

						// Speed is rounded to a whole number, so "48.4" gives "48"; a non-numeric
						// speed throws and ends in the server-error dialog.
						double dspeed = Double.parseDouble(speed);
						speed=String.format("%.0f", dspeed);

						SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy hh:mm:ss aa", Locale.US);
						// If the text does not match the US-locale month/day/year 12-hour pattern,
						// this current time is kept and shown as the last update.
						Date convertedDate = new Date();

						try {
							convertedDate = dateFormat.parse(lastupdated);

						} catch (ParseException e) {
							e.printStackTrace();
						}
						SimpleDateFormat dateFormat1= new SimpleDateFormat("dd MMM yyyy HH:mm");
						// Output is day, short month name, year and 24-hour time in the device's
						// default locale.
						lastupdated=dateFormat1.format(convertedDate);

						VehicleListPojo vh=new VehicleListPojo();
						vh.setId(id);
						vh.setName(name);
						vh.setAddress(address);
						vh.setMessageCount(messagecount);
						vh.setLatitude(latitude);
						vh.setLongitude(longitude);
						vh.setAltitude(altitude);
						vh.setSpeed(speed);
						vh.setHeading(heading);
						vh.setImei(imei);
						vh.setStatus(status);
						vh.setUTC(utc);
						vh.setDeviceActivity(deviceactivity);
						vh.setLastUpdated(lastupdated);

						// Texts are set before the coordinates are parsed, so a bad coordinate
						// leaves the new texts shown with the old marker position.
						tvName.setText(name);
						tvkmvalue.setText(speed);
						tvcontent.setText(address);
						tvarea.setText(lastupdated);
						tvmsg.setText(messagecount);
						lat=Double.parseDouble(latitude);
						lng=Double.parseDouble(longitude);
						Heading=Float.parseFloat(heading);

						// Matching is exact and case-sensitive; any other status, "green"
						// included, gets the grey circle.
						if(status.equals("GREEN")){
							rlkm.setBackgroundResource(R.drawable.green_fil);
						}else if(status.equals("RED")){
							rlkm.setBackgroundResource(R.drawable.red_fil);
						}
						else if(status.equals("YELLOW")){
							rlkm.setBackgroundResource(R.drawable.yellow_fil);
						}
						else{
							rlkm.setBackgroundResource(R.drawable.circle_grey_filled);
						}
						rlmsg.setBackgroundResource(R.drawable.rectgreen);
						rlviewonstatus.setBackgroundResource(R.drawable.rectblue);

						// Only the part before any '+' is counted, so "12+" gives 12. A
						// non-numeric count throws, which skips the map redraw and shows an
						// error. The check after the catch still closes the dialog.
						String msgcountdata=messagecount.split("\\+")[0];
						int msgcount=Integer.parseInt(msgcountdata);
						if(msgcount>0){
							tvmsg.setVisibility(View.VISIBLE);
						}else{
							tvmsg.setVisibility(View.INVISIBLE);
						}

						// Redraws only after lat, lng, Heading and the texts have all been updated
						// above.
						if (mMap != null) {
							setUpMap();
						}
						dialog.dismiss();

					}

				}else
				{
					// A null response means the SOAP call or the AppId parse threw in
					// doInBackground.
					errorDialog(getString(R.string.server_error));
				}

			}catch (Exception e){
				// Any JSON error, missing field or number parse failure in the reply ends here.
				errorDialog(getString(R.string.server_error));
			}
			// a failed call or unparsable reply must not leave the progress dialog up
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}



}
