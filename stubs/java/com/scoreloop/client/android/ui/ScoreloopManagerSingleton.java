// Stand-in for the Scoreloop SDK's ScoreloopManagerSingleton (vendor library not available).
package com.scoreloop.client.android.ui;

import android.content.Context;

/** Holds the one ScoreloopManager of the process. */
public final class ScoreloopManagerSingleton {
	private static ScoreloopManager sManager;

	private ScoreloopManagerSingleton() {}

	public static synchronized void init(Context context, String secret) {
		sManager = new ScoreloopManager(context.getApplicationContext(), secret);
	}

	public static synchronized ScoreloopManager get() {
		if (sManager == null) {
			throw new IllegalStateException("ScoreloopManagerSingleton.init() was not called");
		}
		return sManager;
	}

	public static synchronized void destroy() {
		sManager = null;
	}
}
