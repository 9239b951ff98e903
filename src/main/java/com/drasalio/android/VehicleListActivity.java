/*
 * Shows the vehicles held in Global.lstVehicles as a list, refreshes that list from a SOAP service
 * each time the screen is created, and lets the user filter it by name, open the map, open one
 * vehicle's details, or use a side drawer for About and logout. onCreate binds the views and
 * points a VehicleAdapter at the current shared list, then starts VehicleSynch. VehicleSynch
 * fetches the vehicles in the background, parses the JSON on the UI thread, swaps in a new
 * Global.lstVehicles and installs a fresh adapter with a count in the header. filterList and the
 * refresh both replace the adapter rather than changing its data, and both read the shared list
 * and the Constants session values.
 */
package com.drasalio.android;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleListActivity extends Activity {

    TextView tvHeader;
    RelativeLayout filtervehiclelisticon;
    ImageButton mapicon;
    SimpleSideDrawer slide_me;
    TextView tvCompanyLogo, tvCompanyName, txtmsg, txtabt, txtLogout;
    ImageView menu, imgLocation, imgfiltervlist;
    ListView vehiclelist;
    /**
     * Loaded in onCreate and read by VehicleAdapter.getView to bold the speed texts, so it must be
     * set before the list shows any row.
     */
    Typeface ttf;
    /**
     * Replaced by a new instance on each refresh and each filter instead of being updated in
     * place.
     */
    VehicleAdapter vehicleAdapter;
    ImageView filtervlisticon;
    RelativeLayout relabt, rellogout;
    EditText searchvehicle;
    private Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vehicle_list);

        utils = new Utils(VehicleListActivity.this);
        // Keeps the keyboard closed on entry even though the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        imgLocation = (ImageView) findViewById(R.id.imageView2);
        imgfiltervlist = (ImageView) findViewById(R.id.imgfiltervlist);
        // Filtering runs only when this icon is tapped, not as the user types.
        imgfiltervlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterList();
            }
        });
        filtervehiclelisticon = (RelativeLayout) findViewById(R.id.filtervehiclelisticon);
        searchvehicle = (EditText) findViewById(R.id.searchvehicle);


        //fonts
        ttf = Typeface.createFromAsset(getAssets(), "brandon_re.ttf");

        // The drawer inflates sliding_bar behind the content, so the drawer's views below are
        // looked up in its view rather than in the activity.
        slide_me = new SimpleSideDrawer(this);
        slide_me.setLeftBehindContentView(R.layout.sliding_bar);

        menu = (ImageView) findViewById(R.id.menu);
        tvHeader = (TextView) findViewById(R.id.tvheader);

        View v = slide_me.getLeftBehindView();
        tvCompanyLogo = (TextView) v.findViewById(R.id.tvCompanyLogo);
        tvCompanyName = (TextView) v.findViewById(R.id.tvCompanyName);
        txtLogout = (TextView) v.findViewById(R.id.txtlogout);
        txtabt = (TextView) v.findViewById(R.id.txtabt);
        txtabt.setTypeface(ttf);
        txtLogout.setTypeface(ttf);
        tvCompanyName.setText(Constants.CompanyName);

        // Any name that is not empty sets the logo letter. For "Acme" it shows "A".
        if (Constants.CompanyName != null && Constants.CompanyName.length() > 0) {
            tvCompanyLogo.setText(Character.toString(Constants.CompanyName.charAt(0)));
        }


        relabt = (RelativeLayout) v.findViewById(R.id.relabt);
        rellogout = (RelativeLayout) v.findViewById(R.id.rellogout);
        vehiclelist = (ListView) findViewById(R.id.vehiclelist);
        // Shows whatever Global.lstVehicles already holds until VehicleSynch replaces it.
        vehicleAdapter = new VehicleAdapter(this, Global.lstVehicles);
        vehiclelist.setFastScrollEnabled(true);
        vehiclelist.setAdapter(vehicleAdapter);
        vehicleAdapter.notifyDataSetChanged();


        mapicon = (ImageButton) findViewById(R.id.mapicon);
        mapicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(VehicleListActivity.this, MapsActivity.class);
                // CLEAR_TOP closes any activities above an existing MapsActivity in the task, and
                // finishing this one keeps back from returning here.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        // Started after the adapter is set, so the older list stays behind the progress dialog
        // while loading.
        new VehicleSynch().execute();

        relabt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // About is opened without finishing this screen, so back returns here; the toggle
                // closes the drawer that was open to reach this row.
                Intent i = new Intent(VehicleListActivity.this, AboutActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                slide_me.toggleLeftDrawer();
            }
        });

        rellogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logOut();
            }
        });


        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slide_me.toggleLeftDrawer();
            }
        });
    }

    /**
     * Back only finishes this activity; it does not log out.
     */
    @Override
    public void onBackPressed() {
        VehicleListActivity.this.finish();
    }

    /**
     * Scans the running processes for a fixed name, compared without case, and keeps the pid of
     * the last match; with no match the pid passed to killProcess stays 0.
     */
    public void killProcess(Context ctx) {
        int ProcessID = 0;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        for (int index = 0; index < processes.size(); index++) {
            ActivityManager.RunningAppProcessInfo info = processes.get(index);
            if (info.processName.equalsIgnoreCase("testjason.com.drasalio")) {
                ProcessID = info.pid;
            }
        }
        android.os.Process.killProcess(ProcessID);

    }

    /**
     * Asks before leaving; Yes opens LoginActivity and finishes this screen, No only closes the
     * dialog. No session values in Constants are cleared here.
     */
    public void logOut() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleListActivity.this);
        alertDialogBuilder.setTitle("Drasalio");

        // set dialog message
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);
        alertDialogBuilder.setMessage("Do you want to logout?");
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                VehicleListActivity.this.finish();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }


    /**
     * Wraps the given list by reference, either the full shared list or a filtered one, so rows
     * always show that exact list. Item ids are just positions.
     */
    public class VehicleAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflator;
        ArrayList<VehicleListPojo> vehicleListData;


        public VehicleAdapter(Context context, ArrayList<VehicleListPojo> lstdata) {
            this.context = context;
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vehicleListData = lstdata;
        }

        @Override
        public int getCount() {
            return vehicleListData.size();
        }

        @Override
        public Object getItem(int i) {
            return vehicleListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            try {
                final int position = i;
                final ViewHolder holder;
                if (view == null) {
                    // Inflating with a null parent means the row root's own layout parameters are
                    // not applied.
                    view = inflator.inflate(R.layout.vehiclelist_inflate, null);

                    holder = new ViewHolder();

                    holder.rl_DateTime = (RelativeLayout) view.findViewById(R.id.datetimelayout);
                    holder.TV_Activetime = (TextView) view.findViewById(R.id.tvActiveTime);
                    holder.TV_Name = (TextView) view.findViewById(R.id.tvName);
                    holder.TV_KMValue = (TextView) view.findViewById(R.id.tvkmvalue);
                    holder.TV_KMName = (TextView) view.findViewById(R.id.tvkmname);

                    // The holder stored in the tag lets recycled rows skip the view lookups.
                    view.setTag(holder);

                } else {
                    holder = (ViewHolder) view.getTag();
                }
                holder.TV_Activetime.setText(vehicleListData.get(i).getLastUpdated());
                holder.TV_Name.setText(vehicleListData.get(i).getName());
                holder.TV_KMValue.setText(vehicleListData.get(i).getSpeed());
                holder.TV_KMName.setText("KPH");
                // Keeps the text before the first plus sign; for "3+2" this gives "3", while "+2"
                // gives an empty string that fails the parse below.
                String msgcountdata = vehicleListData.get(i).getMessageCount().split("\\+")[0];
                // a non-numeric message count aborts filling the rest of the row
                Integer.parseInt(msgcountdata);
                String status = vehicleListData.get(i).getStatus();

                // Status is matched exactly and with case; any other value, such as "green", gets
                // the grey circle. Every branch sets the same bold typeface, so only the
                // background differs.
                if (status.equals("GREEN")) {
                    holder.rl_DateTime.setBackgroundResource(R.drawable.green_fil);
                    holder.TV_KMValue.setTypeface(ttf, Typeface.BOLD);
                    holder.TV_KMName.setTypeface(ttf, Typeface.BOLD);
                } else if (status.equals("RED")) {
                    holder.rl_DateTime.setBackgroundResource(R.drawable.red_fil);
                    holder.TV_KMValue.setTypeface(ttf, Typeface.BOLD);
                    holder.TV_KMName.setTypeface(ttf, Typeface.BOLD);
                } else if (status.equals("YELLOW")) {
                    holder.rl_DateTime.setBackgroundResource(R.drawable.yellow_fil);
                    holder.TV_KMValue.setTypeface(ttf, Typeface.BOLD);
                    holder.TV_KMName.setTypeface(ttf, Typeface.BOLD);
                } else {
                    holder.rl_DateTime.setBackgroundResource(R.drawable.circle_grey_filled);
                    holder.TV_KMValue.setTypeface(ttf, Typeface.BOLD);
                    holder.TV_KMName.setTypeface(ttf, Typeface.BOLD);

                }


                view.setClickable(true);
                // The listener is set again on each bind, so a recycled row opens the vehicle now
                // at its position.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Finishing first still lets startActivity run, since finish only
                        // schedules this activity's end; the details screen then has nothing
                        // behind it to go back to.
                        VehicleListActivity.this.finish();
                        Intent i = new Intent(VehicleListActivity.this, VehicleInfoActivity.class);
                        // The id is read at click time from the list this adapter wraps, so a
                        // filtered list sends the filtered vehicle's id.
                        i.putExtra(Constants.SelectedVehicleId, vehicleListData.get(position).getId());
                        startActivity(i);

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class ViewHolder {
            TextView TV_Activetime, TV_KMName;
            TextView TV_Name, TV_KMValue;
            RelativeLayout rl_DateTime;
        }

    }

    /**
     * Shows a modal progress dialog on the UI thread, calls the service on a background thread,
     * and parses and applies the result back on the UI thread.
     */
    private class VehicleSynch extends AsyncTask<Void, Void, String> {

        private ProgressDialog dialog;
        private SoapService cs;
        private String response;

        public VehicleSynch() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.dialog = new ProgressDialog(VehicleListActivity.this);
            dialog.setMessage("Processing...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                cs = new SoapService();
                // A non-numeric AppId throws here and is caught, so response stays null and the
                // user sees the server error.
                int appid = Integer.parseInt(Constants.AppId);
                response = cs.callVehicleList(Constants.SessionId, appid, Constants.ServerName);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the field; onPostExecute reads the same field rather than its argument,
            // which holds the same value.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null response skips every update and shows an error; the finally block still
                // closes the dialog.
                if (response != null) {
                    JSONObject jobj = new JSONObject(response);
                    // A Message key marks a server-side failure; its text is shown as is and the
                    // shared list is left alone, though the adapter and header below are still
                    // rebuilt from it.
                    if (jobj.has("Message")) {
                        String msg = jobj.getString("Message");
                        dialog.dismiss();
                        errorDialog(msg);
                    } else {

                        JSONArray array = jobj.getJSONArray("vehicleList");
                        // Built apart and then replaces the shared list rather than clearing it, so
                        // earlier holders of the old list keep their data, and a vehicle that cannot
                        // be read leaves the shared list as it was.
                        ArrayList<VehicleListPojo> vehicles = new ArrayList<VehicleListPojo>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObj = array.getJSONObject(i);
                            // getString throws on any missing key, which ends the whole refresh
                            // with the server error and keeps the old shared list.
                            String id = jObj.getString("id");
                            String name = jObj.getString("name");
                            String address = jObj.getString("address");
                            String messagecount = jObj.getString("messageCount");
                            String latitude = jObj.getString("latitude");
                            String longitude = jObj.getString("longitude");
                            String altitude = jObj.getString("altitude");
                            String speed = jObj.getString("speed");
                            String heading = jObj.getString("heading");
                            String imei = jObj.getString("imei");
                            String status = jObj.getString("status");
                            String UTC = jObj.getString("UTC");
                            String deviceactivity = jObj.getString("deviceActivity");
                            String lastupdated = jObj.getString("lastUpdated");
                            // The speed must be numeric, or the exception ends the whole refresh
                            // with an error.
                            double dspeed = Double.parseDouble(speed);
                            // Rounds to a whole number in the default locale; "42.6" becomes "43".
                            speed = String.format("%.0f", dspeed);

                            // Reads the server's 12-hour time with an AM/PM marker; if parsing
                            // fails, convertedDate keeps the current time, so the row shows the
                            // time of the refresh.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy hh:mm:ss aa", Locale.US);
                            Date convertedDate = new Date();
                            try {
                                convertedDate = dateFormat.parse(lastupdated);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Rewrites the time in 24-hour form with a short month name in the
                            // default locale, so 02:05:09 PM becomes 14:05.
                            dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
                            lastupdated = dateFormat.format(convertedDate);


                            VehicleListPojo vh = new VehicleListPojo();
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
                            vh.setUTC(UTC);
                            vh.setDeviceActivity(deviceactivity);
                            vh.setLastUpdated(lastupdated);

                            vehicles.add(vh);

                        }
                        // Assigned only after every entry has parsed, so a failure part way
                        // through never leaves a half-filled list.
                        Global.lstVehicles = vehicles;
                        dialog.dismiss();
                    }
                    // Runs after both the Message branch and the success branch, so the header
                    // count always reflects the shared list; any earlier filter is dropped, though
                    // its text stays in the search box.
                    vehicleAdapter = new VehicleAdapter(VehicleListActivity.this, Global.lstVehicles);
                    vehiclelist.setAdapter(vehicleAdapter);
                    tvHeader.setText("List of Vehicles(" + Global.lstVehicles.size() + ")");
                } else {
                    errorDialog(getString(R.string.server_error));
                }
            } catch (Exception e) {
                // Any JSON or parse error falls into the same generic server error message.
                errorDialog(getString(R.string.server_error));
            } finally {
                // the progress dialog is not cancelable, so it must never be left open
                dialog.dismiss();
            }
        }
    }

    /**
     * Keeps vehicles whose lowercased name contains the lowercased search text; empty text keeps
     * all of them. Each call starts from the full shared list, so filters never stack, and a null
     * name throws, is caught, and leaves the current adapter in place.
     */
    private void filterList() {
        try {


            String searchtext = searchvehicle.getText().toString().toLowerCase();
            ArrayList<VehicleListPojo> listFilter = new ArrayList<>();

            for (VehicleListPojo p : Global.lstVehicles)
                if (p.getName().toLowerCase().contains(searchtext)) {
                    listFilter.add(p);
                }

            vehicleAdapter = new VehicleAdapter(VehicleListActivity.this, listFilter);
            vehiclelist.setAdapter(vehicleAdapter);
            tvHeader.setText("List of Vehicles(" + listFilter.size() + ")");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a message that only the OK button can close. The empty-string concatenation turns a
     * null message into the text "null" instead of failing.
     */
    public void errorDialog(String str) {


        // AlertDialog code..
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(VehicleListActivity.this);
        alertDialogBuilder.setTitle("Drasalio");
        alertDialogBuilder.setIcon(R.drawable.ic_launcher);
        alertDialogBuilder.setMessage("" + str).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

}
