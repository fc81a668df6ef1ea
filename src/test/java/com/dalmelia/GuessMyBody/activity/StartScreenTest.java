/*
 * Checks the start screen's two buttons and how the three screens bind FocusService, each built
 * through Robolectric on a shadowed application that records started activities and service
 * connections. The binding test needs each screen to leave no bound connection after stop, since
 * the next pass of the loop expects exactly one.
 */
package com.dalmelia.GuessMyBody.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ServiceConnection;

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
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start screen's buttons; every screen binds FocusService while started. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void playOpensGameAndHighScoresOpensLeaderboard() throws Exception {
		Activity start = AppStartTest.launch();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

		start.findViewById(R.id.btPlay).performClick();
		// Each click is checked against the next started intent in order, so the two checks cannot
		// pick up each other's intent.
		assertEquals(GameActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		// The start screen stays, so Back from the game returns to it.
		assertFalse(start.isFinishing());

		start.findViewById(R.id.btHighScores).performClick();
		assertEquals(LeaderboardsScreenActivity.class.getName(),
				app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyScreenBindsFocusServiceWhileStarted() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The device's part: the game's sounds load, as the game releases them when destroyed.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Each screen in turn runs setup, the one-connection check, pause and stop, then destroy,
		// all on the same application.
		for (Class<? extends Activity> screen : new Class[] { StartActivity.class, GameActivity.class, ResultActivity.class }) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			assertEquals(1, app.getBoundServiceConnections().size());
			ServiceConnection connection = app.getBoundServiceConnections().get(0);
			// Stopping must move the connection from the bound list to the unbound list; the state
			// after pause alone is not checked.
			controller.pause().stop();
			assertTrue(app.getBoundServiceConnections().isEmpty());
			assertTrue(app.getUnboundServiceConnections().contains(connection));
			// Destroyed only after the checks, so teardown such as releasing the game's sounds
			// runs before the next screen is built.
			controller.destroy();
		}
	}
}
