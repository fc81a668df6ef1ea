// Stand-in for the Scoreloop SDK's ScoreloopManager (vendor library not available):
// scores are kept locally in SharedPreferences instead of being sent to a server.
package com.scoreloop.client.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import com.scoreloop.client.android.core.model.Score;

/** Records scores per mode in the "scoreloop_scores" preferences file. */
public class ScoreloopManager {
	public static final int STATUS_SUCCESS_SCORE = 1;
	public static final int STATUS_ERROR_NETWORK = 2;

	private static final String PREFS_NAME = "scoreloop_scores";
	private static final String KEY_PREFIX = "mode_";

	private final Context context;
	private final String secret;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnScoreSubmitObserver observer;

	ScoreloopManager(Context context, String secret) {
		this.context = context;
		this.secret = secret;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	public void onGamePlayEnded(Score score, Boolean challenge) {
		Exception error = null;
		try {
			if (score == null || score.getResult() == null) {
				throw new IllegalArgumentException("score or its result is null");
			}
			int mode = score.getMode() == null ? 0 : score.getMode().intValue();
			List<Double> scores = getScores(mode);
			scores.add(score.getResult());
			JSONArray array = new JSONArray();
			for (Double d : scores) {
				array.put(d.doubleValue());
			}
			boolean saved = prefs().edit().putString(KEY_PREFIX + mode, array.toString()).commit();
			if (!saved) {
				throw new IllegalStateException("could not store the score");
			}
		} catch (Exception e) {
			error = e;
		}
		final OnScoreSubmitObserver target = observer;
		final Exception result = error;
		// Posted, so the caller shows its "submitting" state before the outcome.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					// Every failure here, such as a null score or a failed commit, reports
					// STATUS_ERROR_NETWORK, though this stub only writes to local preferences,
					// unlike the Scoreloop SDK, which sends the score to its server.
					target.onScoreSubmit(result == null ? STATUS_SUCCESS_SCORE : STATUS_ERROR_NETWORK, result);
				}
			}
		});
	}

	/** Recorded results of the mode, highest first. */
	public List<Double> getScores(int mode) {
		List<Double> scores = new ArrayList<Double>();
		String json = prefs().getString(KEY_PREFIX + mode, null);
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					scores.add(Double.valueOf(array.getDouble(i)));
				}
			} catch (JSONException e) {
				scores.clear();
			}
		}
		Collections.sort(scores, Collections.reverseOrder());
		return scores;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
