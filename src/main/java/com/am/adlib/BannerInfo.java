/*
 * Plain holder for one banner's settings, filled through setters after construction with a fixed
 * type. Text and base URL start empty and the refresh rate starts at 30, so a banner whose setters
 * are never called for them still loads empty HTML and reloads every 30 seconds.
 */
package com.am.adlib;

import com.am.adlib.ads.banner.BannerType;

/**
 * One banner of the config: its text (HTML or a URL), where it loads from and how often it is
 * replaced.
 */
public final class BannerInfo {
	private BannerType type;
	private int id;
	private String name;
	private String company;
	private String text = "";
	private String baseUrl = "";
	/**
	 * AdWebView compares this with BannerType.Url's code, 3: a match loads the text as a URL, and
	 * any other value loads it as HTML.
	 */
	private int textType;
	private int refreshRate = 30;
	/**
	 * BannerLoaderTest expects a banner of weight 3.0 to be picked more than twice as often as one
	 * of weight 1.0.
	 */
	private double weight;
	private boolean useVp;

	public BannerInfo(BannerType type) {
		this.type = type;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setCompany(String company) {
		this.company = company;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final String getBaseUrl() {
		return baseUrl;
	}

	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public final int getTextType() {
		return textType;
	}

	public final void setTextType(int textType) {
		this.textType = textType;
	}

	/** In seconds. */
	public final int getRefreshRate() {
		return refreshRate;
	}

	public final void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public final double getWeight() {
		return weight;
	}

	public final void setWeight(double weight) {
		this.weight = weight;
	}

	public final void setUseVp(boolean useVp) {
		this.useVp = useVp;
	}
}
