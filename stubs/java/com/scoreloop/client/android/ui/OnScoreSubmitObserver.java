// Stand-in for the Scoreloop SDK's OnScoreSubmitObserver (vendor library not available).
package com.scoreloop.client.android.ui;

/** Told once a score submit finished; error is null on success. */
public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
