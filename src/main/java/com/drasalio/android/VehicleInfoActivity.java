/*
 * Shows the details of one vehicle, whose id is passed in the launching intent. onCreate finds the
 * views, wires the home, menu and back actions to return to the vehicle list, wires the map and
 * message panels to open their screens with the same id, and then starts VehicleMessageSynch. That
 * task calls the SOAP service off the main thread. On the UI thread it parses the JSON reply into
 * the header fields and into the shared Global.lstVehicleInfo list. Only after the list is filled
 * does it attach CustomGridAdapter, which reads that list for every cell. Failures end in
 * errorDialog.
 */
package com.drasalio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasalio.android.pojo.VehicleInfoPojo;
import com.drasalio.android.utils.Constants;
import com.drasalio.android.utils.Global;
import com.drasalio.android.utils.SoapService;
import com.drasalio.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleInfoActivity extends Activity {

	TextView tvName, tvarea, tvcontent, tvkmvalue, tvmsg, tvhead, tvkmname;
	View view2;
	RelativeLayout rlkm, rlviewonmap, rlmsg;
	Typeface ttf;
	/**
	 * Vehicle id as text from the intent extras; it is forwarded unchanged to the map and message
	 * screens and parsed to an int for the service call.
	 */
	String SelVehicleId;
	ImageButton ivhome;
	
	ImageView menu;

	GridView gridView1;
	private Utils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vehcle_info);
		
		utils = new Utils(this);
		ttf = Typeface.createFromAsset(getAssets(), "brandon_re.ttf");
		tvName =(TextView)findViewById(R.id.tvName);
		tvarea = (TextView) findViewById(R.id.tvarea);
		tvcontent = (TextView) findViewById(R.id.tvcontent);
		tvkmvalue = (TextView) findViewById(R.id.tvkmvalue);
		tvmsg = (TextView) findViewById(R.id.tvMessageCount);
		tvhead = (TextView) findViewById(R.id.tvhead);
		tvkmname = (TextView) findViewById(R.id.tvkmname);
		rlviewonmap = (RelativeLayout) findViewById(R.id.rlviewonmap);
		view2 = findViewById(R.id.view2);
		rlkm = (RelativeLayout) findViewById(R.id.rlkm);
		rlmsg = (RelativeLayout) findViewById(R.id.rlmsg);
		gridView1 =(GridView)findViewById(R.id.gridView1);

		tvName.setTypeface(ttf);
		tvarea.setTypeface(ttf);
		tvkmvalue.setTypeface(ttf, Typeface.BOLD);
		tvcontent.setTypeface(ttf);
		tvkmname.setTypeface(ttf, Typeface.BOLD);

		// getExtras() returns null when the intent carries no extras, so this screen must be
		// started with the selected-id extra or it fails here.
		SelVehicleId = getIntent().getExtras().getString(Constants.SelectedVehicleId);

		ivhome = (ImageButton) findViewById(R.id.ivhome);

		ivhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Closes this screen and returns to the vehicle list; CLEAR_TOP removes any
				// activities above an existing list screen in the task instead of stacking a new
				// one on top.
				finish();
				Intent i = new Intent(VehicleInfoActivity.this, VehicleListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		menu = (ImageView) findViewById(R.id.menu);

		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
				Intent i = new Intent(VehicleInfoActivity.this, VehicleListActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		// Started after every view field is assigned, because onPostExecute writes into them.
		new VehicleMessageSynch().execute();

		rlviewonmap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map and message screens receive the same id under the same extra key that
				// this screen read it from.
				finish();

				Intent i = new Intent(VehicleInfoActivity.this, SingleVehicleMapActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra(Constants.SelectedVehicleId, SelVehicleId);
				startActivity(i);

			}
		});

		rlmsg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

				Intent i = new Intent(VehicleInfoActivity.this, VehicleMessageActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra(Constants.SelectedVehicleId, SelVehicleId);
				startActivity(i);

			}
		});

	}
	
	@Override
	public void onBackPressed() {
		// Back does the same as the home and menu buttons rather than the default back navigation.
		finish();
		Intent i = new Intent(this,
				VehicleListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * Fetches the vehicle's details and record list. It shows a blocking progress dialog, runs the
	 * service call in the background, and fills the header and grid when the reply arrives.
	 */
	private class VehicleMessageSynch extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;
		private String response;
		private SoapService cs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(VehicleInfoActivity.this);
			dialog.setMessage("Processing...");
			// The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
			// dismisses it; each branch there dismisses it before showing anything else.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				cs = new SoapService();
				// A non-numeric AppId or vehicle id throws here; response then stays null and
				// onPostExecute dismisses the dialog and shows an error.
				int appid = Integer.parseInt(Constants.AppId);
				int selid = Integer.parseInt(SelVehicleId);
				response = cs.callVehicleMessageList(Constants.SessionId, appid, Constants.ServerName, selid);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returns the field, so onPostExecute's check of response sees the same value as
			// result.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (response != null) {

				try {
					JSONObject jobj = new JSONObject(response);

					// A reply carrying "Message" is treated as a server-side error, and its text
					// is shown to the user as it is.
					if (jobj.has("Message")) {
						String msg = jobj.getString("Message");
						dialog.dismiss();
						errorDialog(msg);
					} else {

						// getString throws on any missing key, and the outer catch then dismisses
						// the dialog and reports the reply, so no field or grid is updated.
						String id = jobj.getString("id");
						String name = jobj.getString("name");
						String address = jobj.getString("address");
						String messagecount = jobj.getString("messageCount");
						String speed = jobj.getString("speed");
						String status = jobj.getString("status");
						String utc = jobj.getString("UTC");
						String activity = jobj.getString("deviceActivity");
						String lastupdated = jobj.getString("lastUpdated");

						double dspeed = Double.parseDouble(speed);
						// Rounds the speed to a whole number, for example "42.6" becomes "43".
						speed = String.format("%.0f", dspeed);

						SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy hh:mm:ss aa", Locale.US);

						// If parsing fails, convertedDate keeps the current time, so the label
						// shows "now" rather than nothing.
						Date convertedDate = new Date();
						try {
							convertedDate = dateFormat.parse(lastupdated);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Turns the US 12-hour form with AM/PM into a 24-hour day,
						// month-abbreviation, year form; a "02 PM" hour becomes "14". No locale is
						// given here, so the month name follows the device's default locale.
						SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd MMM yyyy HH:mm");
						lastupdated = dateFormat1.format(convertedDate);

						tvName.setText(name);
						tvkmvalue.setText(speed);
						tvcontent.setText(address);
						tvarea.setText(lastupdated);
						tvmsg.setText(messagecount);

						// The match is case-sensitive; any other value, including a lowercase
						// colour name, gets the grey background.
						if (status.equals("GREEN")) {
							rlkm.setBackgroundResource(R.drawable.green_fil);
						} else if (status.equals("RED")) {
							rlkm.setBackgroundResource(R.drawable.red_fil);
						} else if (status.equals("YELLOW")) {
							rlkm.setBackgroundResource(R.drawable.yellow_fil);
						} else {
							rlkm.setBackgroundResource(R.drawable.circle_grey_filled);
						}
						rlmsg.setBackgroundResource(R.drawable.rectgreen);
						rlviewonmap.setBackgroundResource(R.drawable.rectblue);

						// The count may end in a "+" suffix; splitting on the literal plus keeps
						// the leading number, so "99+" becomes 99 and the badge is shown, while
						// "0" hides it. A non-numeric count throws, and the outer catch handles
						// it.
						String msgcountdata = messagecount.split("\\+")[0];

						int msgcount = Integer.parseInt(msgcountdata);

						if (msgcount > 0) {
							tvmsg.setVisibility(View.VISIBLE);
						} else {
							tvmsg.setVisibility(View.INVISIBLE);
						}

						JSONArray jsonArrayJson = jobj.getJSONArray("vehicleMessageList");

						// The shared list is replaced, not appended to, so a repeat fetch does not
						// duplicate records; the adapter reads this list by position.
						Global.lstVehicleInfo = new ArrayList<VehicleInfoPojo>();

						for (int i = 0; i < jsonArrayJson.length(); i++) {
							JSONObject jObj = jsonArrayJson.getJSONObject(i);

							String recordname = jObj.getString("recordName");
							String recValue = jObj.getString("recordValue");
							String recTime = jObj.getString("recordUpdateTime");

							// Record times use the same incoming and display formats as
							// lastUpdated, with the same fallback to the current time on a parse
							// failure.
							SimpleDateFormat dateFormat2 = new SimpleDateFormat("M/dd/yyyy hh:mm:ss aa", Locale.US);

							Date convertedDate1 = new Date();
							try {
								convertedDate1 = dateFormat2.parse(recTime);
							} catch (ParseException e) {
								e.printStackTrace();
							}

							SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd MMM yyyy HH:mm");
							recTime = dateFormat3.format(convertedDate1);

							VehicleInfoPojo vh = new VehicleInfoPojo();

							// Each record is tagged with the selected vehicle's id.
							vh.setId(SelVehicleId);
							vh.setRecordName(recordname);
							vh.setRecordValue(recValue);
							vh.setRecordTime(recTime);

							Global.lstVehicleInfo.add(vh);

						}
						// Dismissed before the grid is bound, which completes the success path.
						dialog.dismiss();

						gridView1.setAdapter(new CustomGridAdapter(VehicleInfoActivity.this));

					}

				} catch (Exception e) {
					dialog.dismiss();
					errorDialog(getString(R.string.server_error));
				}

			} else {
				dialog.dismiss();
				errorDialog(getString(R.string.server_error));
			}
		}

	}

		 /**
		  * Caches one grid cell's child views, so a recycled cell skips the findViewById lookups;
		  * it is stored on the cell with setTag.
		  */
		 class ViewHolder {
			 TextView tvRecordValue,tvRecordTime,tvRecordName;
			 LinearLayout cellLayout;
			 ImageView ivRecord;
	     }

	/**
	 * Binds Global.lstVehicleInfo to the grid, one cell per record. getItem and getItemId both
	 * return the position, so callers index the shared list themselves.
	 */
	public class CustomGridAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;

		public CustomGridAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Global.lstVehicleInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
			ViewHolder holder;

        if (vi == null) {
            vi = mLayoutInflater.inflate(R.layout.grid_info_inflate, parent, false);
			holder = new ViewHolder();
		
			holder.cellLayout=(LinearLayout)vi.findViewById(R.id.lyt);
			// Replaces the inflated cell's layout params with wrap-content params of the grid's
			// own type.
			AbsListView.LayoutParams cellParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			holder.cellLayout.setLayoutParams(cellParams);
			holder.tvRecordName = (TextView) vi.findViewById(R.id.tvrecordname);
			holder.tvRecordValue = (TextView) vi.findViewById(R.id.tvrecordvalue);
			
			holder.tvRecordTime = (TextView) vi.findViewById(R.id.tvrecordtime);
			holder.ivRecord= (ImageView) vi.findViewById(R.id.ivrecordimage);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
					
		}
		
		 // A recycled cell drops the icon of the record that it showed before.
		 holder.ivRecord.setBackgroundResource(0);
		 // For the Speed record, the value is rounded, written back into the shared list, and
		 // copied to the header speed field; a value that is already rounded, such as "43", stays
		 // "43". This record gets no icon.
		 if (Global.lstVehicleInfo.get(position).getRecordName().equals("Speed")) {
				 String speed = Global.lstVehicleInfo.get(position).getRecordValue();
				 
				 double dspeed = Double.parseDouble(speed);
				 Global.lstVehicleInfo.get(position).setRecordValue(String.format("%.0f", dspeed));
				 
				 tvkmvalue.setText(Global.lstVehicleInfo.get(position).getRecordValue());
		}else if(Global.lstVehicleInfo.get(position).getRecordName().equals("Ignition")){
			holder.ivRecord.setBackgroundResource(R.drawable.on);
			
		}else if(Global.lstVehicleInfo.get(position).getRecordName().equals("SatelliteCount")){
			holder.ivRecord.setBackgroundResource(R.drawable.satellite);
			
		}else if(Global.lstVehicleInfo.get(position).getRecordName().equals("MainVoltage")){
			holder.ivRecord.setBackgroundResource(R.drawable.voltage);
			
		}else if(Global.lstVehicleInfo.get(position).getRecordName().equals("ReportID")){
			holder.ivRecord.setBackgroundResource(R.drawable.report);
			
		}else if(Global.lstVehicleInfo.get(position).getRecordName().equals("FuelLevel")){
			holder.ivRecord.setBackgroundResource(R.drawable.fuel);
			
		}else if(Global.lstVehicleInfo.get(position).getRecordName().equals("ODOMETER")){
			holder.ivRecord.setBackgroundResource(R.drawable.odometer);
			
		}else if(Global.lstVehicleInfo.get(position).getRecordName().equals("GSM SIGNAL LEVEL") || Global.lstVehicleInfo.get(position).getRecordName().equals("EVENT CODE") || Global.lstVehicleInfo.get(position).getRecordName().equals("CellID") || Global.lstVehicleInfo.get(position).getRecordName().equals("LAC") || Global.lstVehicleInfo.get(position).getRecordName().equals("MCC") || Global.lstVehicleInfo.get(position).getRecordName().equals("MNC")){
			// no icon for these records
			
		}else if(Global.lstVehicleInfo.get(position).getRecordName().equals("Battery Voltage")){
			holder.ivRecord.setBackgroundResource(R.drawable.battery);
			
		}else if(Global.lstVehicleInfo.get(position).getRecordName().toLowerCase().equals("PowerCut")){
			// no icon for this record
			
		}else if(Global.lstVehicleInfo.get(position).getRecordName().equals("temperature")){
			holder.ivRecord.setBackgroundResource(R.drawable.temp);
			
		}
	
		// Fonts and texts are set on every bind, because a recycled cell still holds the values of
		// its previous record.
		holder.tvRecordName.setTypeface(ttf);
		holder.tvRecordTime.setTypeface(ttf);
		
		holder.tvRecordValue.setTypeface(ttf, Typeface.BOLD);

		holder.tvRecordName.setText(Global.lstVehicleInfo.get(position).getRecordName());
		holder.tvRecordValue.setText(Global.lstVehicleInfo.get(position).getRecordValue());
		holder.tvRecordTime.setText(Global.lstVehicleInfo.get(position).getRecordTime());
		
		return vi;
	}
}
	
	
	//Alert
	public void errorDialog(String message) {

		// Shows a modal alert with the app's name and launcher icon as its title and icon; only
		// its OK button closes it.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.app_name);
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		// Concatenating with "" shows a null message as the text "null" instead of failing.
		alertDialogBuilder
				.setMessage("" + message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// Only closes the alert; this screen stays open.
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
}
