package com.am.adlib.location;

import android.content.Context;

import java.util.Locale;

import com.am.adlib.PrefsStore;

/**
 * What is known of where the device is: the stored country and the language in use.
 */
public final class Storage {
	private Context context;

	public Storage(Context context) {
		this.context = context;
	}

	public final String getCountry() {
		return PrefsStore.getString(context, "adlib_dt", "cn");
	}

	public final String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
