// Stand-in for the Scoreloop SDK's Score model (vendor library not available).
package com.scoreloop.client.android.core.model;

import java.util.Map;

/** A game result filed under a leaderboard mode. */
public class Score {
	private final Double result;
	private final Map<String, Object> context;
	private Integer mode;

	public Score(Double result, Map<String, Object> context) {
		this.result = result;
		this.context = context;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Integer getMode() {
		return mode;
	}

	public Double getResult() {
		return result;
	}
}
