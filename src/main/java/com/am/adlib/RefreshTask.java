package com.am.adlib;

import java.util.TimerTask;

/**
 * Requests the ad config again once the refresh interval has passed.
 */
final class RefreshTask extends TimerTask {
	private AdManager manager;

	RefreshTask(AdManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		manager.requestAds();
	}
}
