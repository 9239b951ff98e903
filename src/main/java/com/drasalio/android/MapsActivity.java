/*
 * Shows each vehicle in the shared Global.lstVehicles list as a rotated marker on a Google map,
 * with a left slide-out drawer for About and logout. onCreate starts one background fetch of the
 * vehicle list, sets up the map, wires the drawer and header buttons, then starts a timer that
 * repeats the fetch every 30 seconds while the network is up. Each fetch runs the SOAP call off
 * the UI thread, then parses the JSON reply on the UI thread, swaps in the new list and redraws
 * the markers. A reply carrying a Message field, or one that fails to parse, shows a dialog
 * instead. The timer is cancelled in onDestroy.
 */
package com.drasalio.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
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
import com.drasalio.android.utils.Global;
import com.drasalio.android.utils.SoapService;
import com.drasalio.android.utils.Utils;
import com.navdrawer.SimpleSideDrawer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity {

	/**
	 * Null until the map fragment hands back a map; setUpMapIfNeeded and onPostExecute both check
	 * it, so markers are drawn only once it exists.
	 */
	private GoogleMap mMap;
	Typeface ttf;
	TextView tvCompanyName,txtLogout,tvCompanyLogo,txtabt;
	RelativeLayout rellogout,relabt;
	private Utils utils;
	/**
	 * Created in RefreshData and cancelled in onDestroy; until then its thread keeps posting
	 * fetches.
	 */
	Timer tmrRefresh;
	ImageView menu,iviconmenuright;
	SimpleSideDrawer slide_me;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		utils=new Utils(this);
		// The fetch runs in the background, so setUpMapIfNeeded below draws whatever
		// Global.lstVehicles already holds, and the fresh list is drawn when onPostExecute
		// finishes.
		new VehicleSynch().execute();
		setUpMapIfNeeded();

		ttf=Typeface.createFromAsset(getAssets(), "brandon_re.ttf");
		slide_me = new SimpleSideDrawer(this);
		slide_me.setLeftBehindContentView(R.layout.sliding_bar);
		menu=(ImageView)findViewById(R.id.menu);
		iviconmenuright=(ImageView)findViewById(R.id.iviconmenuright);
		// The drawer's views live in its behind view, so they are looked up through v rather than
		// through the activity.
		View v=slide_me.getLeftBehindView();
		tvCompanyLogo=(TextView)v.findViewById(R.id.tvCompanyLogo);
		tvCompanyName=(TextView)v.findViewById(R.id.tvCompanyName);
		txtLogout=(TextView)v.findViewById(R.id.txtlogout);
		txtabt=(TextView)v.findViewById(R.id.txtabt);
		txtabt.setTypeface(ttf);
		txtLogout.setTypeface(ttf);
		tvCompanyName.setText(Constants.CompanyName);
		// The initial is set for any name that is not empty.
		if(Constants.CompanyName!=null&&Constants.CompanyName.length()>0) {
			tvCompanyLogo.setText(Character.toString(Constants.CompanyName.charAt(0)));
		}
		relabt=(RelativeLayout)v.findViewById(R.id.relabt);
		rellogout=(RelativeLayout)v.findViewById(R.id.rellogout);

		relabt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(MapsActivity.this,AboutActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				// The click comes from inside the open drawer, so this toggle closes it.
				slide_me.toggleLeftDrawer();

			}
		});
		rellogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				logOut();
			}
		});

		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				slide_me.toggleLeftDrawer();
			}
		});
		iviconmenuright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishing first takes this screen off the back stack, so back from the list does
				// not return to the map.
				finish();
				Intent i = new Intent(MapsActivity.this, VehicleListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			}
		});
		// The first tick comes 30 seconds after this, so the fetch started above covers the time
		// until then.
		RefreshData();

	}

	@Override
	public void onBackPressed()
	{
		// Back is replaced by opening the vehicle list, the same path as the right header icon.
		finish();
		Intent i=new Intent(MapsActivity.this,VehicleListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Asks for confirmation; Yes opens the login screen and finishes this one, No only closes the
	 * dialog.
	 */
	public void logOut() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder.setMessage("Do you want to logout?");

		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						finish();
					}
				});
		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialogBuilder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retries obtaining the map on each resume in case it was not ready during onCreate.
		setUpMapIfNeeded();
	}

	@Override
	protected void onDestroy() {
		if (tmrRefresh != null) {
			// Stops the timer thread so no further fetches are posted once the activity is gone.
			tmrRefresh.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Obtains the map only once; setUpMap runs here only on the call that first gets it, and later
	 * redraws come from onPostExecute.
	 */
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
	}

	private void setUpMap() {

		// Clearing first removes the old markers, so each redraw shows only the current list
		// instead of adding duplicates.
		mMap.clear();
		for(int i=0;i<Global.lstVehicles.size();i++){
			// Coordinates and heading arrive as strings, and a vehicle with a non-numeric value,
			// such as one with no position fix yet, gets no marker.
			double lat,lng;
			float Heading;
			try {
				lat=Double.parseDouble(Global.lstVehicles.get(i).getLatitude());
				lng=Double.parseDouble(Global.lstVehicles.get(i).getLongitude());
				Heading=Float.parseFloat(Global.lstVehicles.get(i).getHeading());
			} catch (NumberFormatException e) {
				continue;
			}
			LatLng currentLoc=new LatLng(lat, lng);
			// Speed was already rounded to a whole number when the reply was parsed, so "63"
			// becomes "63 KPH".
			String speedText=Global.lstVehicles.get(i).getSpeed()+" KPH";
			MarkerOptions mrkLat = new MarkerOptions()
					.title(Global.lstVehicles.get(i).getName()).position(currentLoc).snippet(speedText).rotation(Heading).icon(BitmapDescriptorFactory.fromResource(R.drawable.markericon));
	 		mMap.addMarker(mrkLat);
			// The camera moves once per vehicle, so it ends centred on the last one in the list
			// with a position, at zoom 5.
			mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLoc));
		 	mMap.animateCamera(CameraUpdateFactory.zoomTo(5));
			}
	}
	// PopUp  Error Dialog
	public void errorDialog(final String message) {

		// The dialog can't be cancelled with back or an outside tap, only closed with OK.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder.setMessage("" + message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

						// Only this exact text also closes the activity; any other message leaves
						// the map open.
						if (message.equals("Logged out successfully")) {
							finish();
						}
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	private void RefreshData(){

		final TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				// The timer fires on its own thread, so each tick hops to the UI thread, where
				// AsyncTask.execute has to be called.
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							// A tick with no connection is skipped, not queued for later.
							if (utils.isNetConnected()) {
								new VehicleSynch().execute();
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
	/**
	 * One fetch, parse and redraw cycle; a new instance is made each time because an AsyncTask can
	 * be executed only once.
	 */
	private class VehicleSynch extends AsyncTask<Void, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute, which checks this field rather than its
		 * result argument; both hold the same value.
		 */
		private String response;
		private SoapService cs;

		public VehicleSynch(){

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				cs = new SoapService();
				// If AppId is not numeric this throws, response stays null, and onPostExecute shows
				// an error.
				int appid=Integer.parseInt(Constants.AppId);
				response=cs.callVehicleList(Constants.SessionId,appid, Constants.ServerName);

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
					// A top-level Message field means the server sent a notice instead of data,
					// and its text is shown as-is.
					JSONObject jobj=new JSONObject(response);
					if(jobj.has("Message"))
					{
						String msg=jobj.getString("Message");
						errorDialog(msg);
					}else
					{

						JSONArray jsonArrayJson = jobj.getJSONArray("vehicleList");
						// The list is built apart and replaces the shared one once all is read. A
						// missing field in any entry throws, leaving the shared list as it was,
						// and the map is not redrawn.
						ArrayList<VehicleListPojo> vehicles=new ArrayList<VehicleListPojo>();
						for(int i = 0; i < jsonArrayJson.length();i++)
						{

							JSONObject jObj=jsonArrayJson.getJSONObject(i);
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

							// Speed is rounded to a whole number, so "62.7" gives "63"; a
							// non-numeric speed throws and ends in the server-error dialog.
							double dspeed = Double.parseDouble(speed);
							speed=String.format("%.0f", dspeed);

							// The incoming text is read as month/day/year with 12-hour time and
							// AM/PM, using US locale so the AM/PM marker parses on any device.
							SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy hh:mm:ss aa", Locale.US);
							// If the text does not match the pattern, this current time is kept
							// and shown as the last update.
							Date convertedDate = new Date();

							try {
								convertedDate = dateFormat.parse(lastupdated);

							} catch (ParseException e) {
								e.printStackTrace();
							}
							// Output is day, short month name, year and 24-hour time in the
							// device's default locale, so the month name follows the device
							// language.
							SimpleDateFormat dateFormat1= new SimpleDateFormat("dd MMM yyyy HH:mm");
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
							vehicles.add(vh);
						}
						Global.lstVehicles=vehicles;
						if (mMap != null)
						{
							setUpMap();
						}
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

		}
	}

}
