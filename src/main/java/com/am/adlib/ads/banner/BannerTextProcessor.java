package com.am.adlib.ads.banner;

import android.net.Uri;

import com.am.adlib.PrefsStore;
import com.am.adlib.location.LocationInfo;
import com.am.adlib.location.Storage;

/**
 * Fills the placeholders of a banner text: {cn} the country code, {lang} the language; values
 * are URL-encoded in URL texts.
 */
public final class BannerTextProcessor {
	public static String process(String text, Storage storage, LocationInfo locationInfo,
			PrefsStore prefsStore, boolean isUrl) {
		String[][] values = {
				{ "{cn}", storage.getCountry() },
				{ "{lang}", storage.getLanguage() } };
		for (String[] value : values) {
			if (text.contains(value[0])) {
				text = text.replace(value[0], isUrl ? Uri.encode(value[1]) : value[1]);
			}
		}
		return text;
	}
}
