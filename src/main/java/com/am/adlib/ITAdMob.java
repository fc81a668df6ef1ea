package com.am.adlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.am.adlib.ads.banner.HorizontalAlignment;
import com.am.adlib.ads.banner.ITAd;
import com.am.adlib.ads.banner.VerticalAlignment;

/**
 * Entry point of the ad library for a screen: start() requests the ad config for the app,
 * loadITAd() places a banner in the screen.
 */
public final class ITAdMob {
	/** Manifest meta-data of the application that holds the app id sent to the ad server. */
	private static final String APP_ID_KEY = "com.am.adlib.APP_ID";
	private Activity activity;

	private ITAdMob(Activity activity) {
		this.activity = activity;
	}

	public static ITAdMob start(Activity activity) {
		new AdManager(activity.getApplicationContext(), getAppId(activity), false).requestAds();
		return new ITAdMob(activity);
	}

	private static int getAppId(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? 0 : metaData.getInt(APP_ID_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public ITAd loadITAd(ViewGroup parent) {
		return new ITAd(activity, parent, View.LAYER_TYPE_SOFTWARE, false, HorizontalAlignment.CENTER,
				VerticalAlignment.BOTTOM);
	}
}
