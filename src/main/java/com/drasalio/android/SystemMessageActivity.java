/*
 * Sets up a screen with no title bar: it loads its layout, reads two fonts from the app assets,
 * and finds the title, menu, home and list views. Only the title gets a font here, and the list is
 * given no data and the images no click handlers.
 */
package com.drasalio.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasalio.android.utils.Utils;

public class SystemMessageActivity extends Activity {
	Typeface ttf, ttf1;
	TextView tvtitle;
	ListView lvmsg;
	ImageView ivmenu,ivhome;
	

	private Utils utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these two calls must stay in
		// this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system_message);
		
		utils = new Utils(this);
		ttf = Typeface.createFromAsset(getAssets(), "brandon_re.ttf");
		ttf1 = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

		tvtitle = (TextView) findViewById(R.id.tvtitle);
		ivmenu = (ImageView) findViewById(R.id.ivmenu);
		ivhome = (ImageView) findViewById(R.id.ivhome);
		lvmsg = (ListView) findViewById(R.id.lvmsg);
		
		tvtitle.setTypeface(ttf);

	}
}
