/*
 * Runnable that sends a view intent for the stored URL through the ad's context, with the new-task
 * flag, so the system picks an app that handles the URL.
 */
package com.am.adlib.ads.banner;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens a clicked banner's URL in the browser.
 */
final class OpenUrlTask implements Runnable {
	private ITAd ad;
	private String url;

	OpenUrlTask(ITAd ad, String url) {
		this.ad = ad;
		this.url = url;
	}

	@Override
	public final void run() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ad.context.startActivity(intent);
	}
}
