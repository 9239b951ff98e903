/*
 * Small working replacement for the SimpleSideDrawer library, which is not served: it holds the
 * four members the app calls. The left view lies over the activity's content, hidden until
 * toggleLeftDrawer shows it.
 */
package com.navdrawer;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SimpleSideDrawer {

	private final Activity activity;
	private View leftBehindView;

	public SimpleSideDrawer(Activity activity) {
		this.activity = activity;
	}

	public View setLeftBehindContentView(int layoutId) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		leftBehindView = LayoutInflater.from(activity).inflate(layoutId, content, false);
		leftBehindView.setVisibility(View.GONE);
		content.addView(leftBehindView);
		return leftBehindView;
	}

	public View getLeftBehindView() {
		return leftBehindView;
	}

	public void toggleLeftDrawer() {
		leftBehindView.setVisibility(leftBehindView.getVisibility() == View.VISIBLE
				? View.GONE : View.VISIBLE);
	}
}
