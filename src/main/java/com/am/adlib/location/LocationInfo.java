package com.am.adlib.location;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;

import com.am.adlib.LocationCallback;
import com.am.adlib.PrefsStore;

/**
 * Screen sizes for the banner, and the country lookup whose result is stored under adlib_dt/cn.
 */
public final class LocationInfo {
	private Context context;
	private LocationCallback callback;

	public LocationInfo(Context context, LocationCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	private static DisplayMetrics display() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return display().widthPixels;
	}

	public static int getScreenHeight() {
		return display().heightPixels;
	}

	public static int getMinScreenSize() {
		return Math.min(getScreenWidth(), getScreenHeight());
	}

	/** Height of a 320:50 banner across the narrower side of the screen. */
	public static int getIconSize() {
		return getMinScreenSize() * 50 / 320;
	}

	/**
	 * Takes the country of the mobile network, else the one of the locale, stores it and tells
	 * the callback.
	 */
	public void startLookup() {
		String country = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			country = tm.getNetworkCountryIso();
		}
		if (country == null || country.length() == 0) {
			country = Locale.getDefault().getCountry();
		}
		HashMap values = new HashMap();
		values.put("cn", country.toLowerCase(Locale.US));
		PrefsStore.putAll(context, "adlib_dt", values);
		callback.processResponse();
	}
}
