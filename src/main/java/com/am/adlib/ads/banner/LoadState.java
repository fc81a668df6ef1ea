/*
 * Stages of a banner load; AdWebView sets one before each load.
 */
package com.am.adlib.ads.banner;

public enum LoadState {
	LoadData, LoadDataUrl, LoadUrl, Loaded, Error
}
