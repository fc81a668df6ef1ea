/*
 * Vertical placement choices for a banner inside its parent.
 */
package com.am.adlib.ads.banner;

public enum VerticalAlignment {
	TOP, CENTER, BOTTOM
}
