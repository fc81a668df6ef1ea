package com.am.adlib;

import java.util.TimerTask;

/**
 * Sends the request again once its retry delay has passed.
 */
final class RetryTask extends TimerTask {
	private RetryingRequest request;

	RetryTask(RetryingRequest request) {
		this.request = request;
	}

	@Override
	public final void run() {
		request.send();
	}
}
