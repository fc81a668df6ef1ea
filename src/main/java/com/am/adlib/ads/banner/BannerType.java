package com.am.adlib.ads.banner;

/**
 * Where a banner comes from; Url's code is also the text_type of banners whose text is a URL.
 */
public enum BannerType {
	Default(0), Backfill(1), Regular(2), Url(3);

	private final int code;

	BannerType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
