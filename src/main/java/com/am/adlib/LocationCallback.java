package com.am.adlib;

/**
 * Called by LocationInfo once the location lookup has finished.
 */
public interface LocationCallback {
	void processResponse();
}
