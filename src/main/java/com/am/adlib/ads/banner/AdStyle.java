package com.am.adlib.ads.banner;

/**
 * The close button's look as the config gives it: cbm picks the cross image, cbs its scale in
 * percent.
 */
final class AdStyle {
	private BannerLoader loader;

	AdStyle(BannerLoader loader) {
		this.loader = loader;
	}

	final int getCloseButtonType() {
		return loader.getCbm();
	}

	final int getCloseButtonScale() {
		return loader.getCbs();
	}
}
