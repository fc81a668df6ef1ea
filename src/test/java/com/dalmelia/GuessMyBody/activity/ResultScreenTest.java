/*
 * Drives ResultActivity through Robolectric. finishGame creates the screen with a score extra, and
 * creating it alone records that score, as the leaderboard test shows; status reads the screen's
 * submission text. The outcome reaches the screen only after the lifecycle calls let the main
 * looper run the posted callback, so the text differs between create and start. Scores persist in
 * the application's preferences within one test, and Robolectric gives each test a fresh
 * application, so the leaderboard starts empty.
 */
package com.dalmelia.GuessMyBody.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalmelia.GuessMyBody.AppStartTest;
import com.dalmelia.GuessMyBody.R;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The result screen; the leaderboard lists the submitted scores, best first. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
	/**
	 * Records the activities started through the application; getNextStartedActivity returns their
	 * intents in the order they were started.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/**
	 * Stops at create, so the score is already recorded but its posted outcome has not run yet;
	 * the score travels as a long extra.
	 */
	private ActivityController<ResultActivity> finishGame(long score) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.putExtra(ResultActivity.GAME_SCORE_MESSAGE, score);
		return Robolectric.buildActivity(ResultActivity.class, intent).create();
	}

	private static String status(Activity result) {
		return ((TextView) result.findViewById(R.id.submittingResult)).getText().toString();
	}

	/**
	 * setup runs onResume, which fills the list; the ScrollView is the content view's first child,
	 * so a board with no scores reads "Leaderboard\n".
	 */
	private static String leaderboard(Intent intent) {
		Activity board = Robolectric.buildActivity(LeaderboardsScreenActivity.class, intent).setup().get();
		StringBuilder text = new StringBuilder();
		ScrollView scroll = (ScrollView) ((ViewGroup) board.findViewById(android.R.id.content)).getChildAt(0);
		LinearLayout list = (LinearLayout) scroll.getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			text.append(((TextView) list.getChildAt(i)).getText()).append('\n');
		}
		return text.toString();
	}

	@Test
	public void resultScreenSubmitsScoreAndPlaysAgain() {
		ActivityController<ResultActivity> controller = finishGame(30);
		ResultActivity result = controller.get();
		assertEquals("Submitting your score...", status(result));
		// The start, resume and visible calls let the main looper run the posted success callback.
		controller.start().resume().visible();
		assertEquals("Score submitted", status(result));
		// Delivers a failure straight to the observer method, as the manager would after an error.
		result.onScoreSubmit(0, new Exception("offline"));
		assertEquals("Could not submit the score", status(result));

		// Play Again must both start GameActivity and finish the result screen.
		result.findViewById(R.id.btPlayAgain).performClick();
		assertEquals(GameActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
	}

	@Test
	public void leaderboardListsSubmittedScoresBestFirst() throws Exception {
		assertEquals("Leaderboard\n", leaderboard(new Intent()));
		finishGame(20);
		finishGame(50).get().findViewById(R.id.btHighScores).performClick();
		// Runs any work posted to the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// 50 comes first although 20 was recorded earlier, because getScores sorts highest first.
		assertEquals("Leaderboard\n1. 50\n2. 20\n", leaderboard(app.getNextStartedActivity()));

		// The start screen's button opens the same stored scores, so they are not tied to one
		// result screen.
		AppStartTest.launch().findViewById(R.id.btHighScores).performClick();
		assertEquals("Leaderboard\n1. 50\n2. 20\n", leaderboard(app.getNextStartedActivity()));
	}
}
