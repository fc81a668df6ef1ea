package com.am.adlib.ads.banner;

import android.view.View;

/**
 * The close button hides the banner and stops its reloads.
 */
final class CloseClickListener implements View.OnClickListener {
	private ITAd ad;

	CloseClickListener(ITAd ad) {
		this.ad = ad;
	}

	@Override
	public final void onClick(View view) {
		ad.setVisibility(View.GONE);
		ad.stop();
	}
}
