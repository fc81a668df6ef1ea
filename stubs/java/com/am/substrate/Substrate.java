// Stand-in for the com.am.substrate library's Substrate (vendor library not available):
// sets the activity's content to the app layout with an ad place below it.
package com.am.substrate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** Wraps an activity layout in a vertical LinearLayout with an ad place under it. */
public class Substrate {
	private final View appScreen;
	private final ViewGroup adPlace;

	public Substrate(Activity activity, int layoutId) {
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		appScreen = activity.getLayoutInflater().inflate(layoutId, root, false);
		root.addView(appScreen, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		adPlace = new FrameLayout(activity);
		root.addView(adPlace, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		activity.setContentView(root);
	}

	public View getAppScreen() {
		return appScreen;
	}

	public ViewGroup getAdPlace() {
		return adPlace;
	}
}
