/*
 * Fills a title-less About screen from the company name and detail held in Constants, and sets the
 * name in the bundled brand typeface.
 */
package com.drasalio.android;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.drasalio.android.utils.Constants;

/**
 * Shows the company's name and the detail that the company call stored at login.
 */
public class AboutActivity extends Activity {

	TextView tvCompanyName, tvCompanyDetail;
	Typeface ttf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request comes before setContentView, since Android accepts window features
		// only before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		ttf = Typeface.createFromAsset(getAssets(), "brandon_re.ttf");
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		tvCompanyDetail = (TextView) findViewById(R.id.tvCompanyDetail);
		tvCompanyName.setTypeface(ttf);
		tvCompanyName.setText(Constants.CompanyName);
		tvCompanyDetail.setText(Constants.CompanyDetail);
	}
}
