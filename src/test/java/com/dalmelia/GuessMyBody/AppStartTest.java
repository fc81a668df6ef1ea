/*
 * Robolectric tests that the app starts: launch resolves the launcher activity from the manifest
 * and drives it to a resumed, visible state. The test checks the application class, that a manager
 * singleton exists after start, and the start screen's two buttons with their shared font. Other
 * tests use launch to get a live start screen.
 */
package com.dalmelia.GuessMyBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import com.dalmelia.GuessMyBody.activity.StartActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host creates the app from the manifest and opens its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Starts the launcher activity the manifest names, as the README's start command does. */
	@SuppressWarnings("unchecked")
	public static Activity launch() throws Exception {
		// Setting the package limits the query to this app's activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first match; if the manifest names no launcher, get(0) throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// setup() runs create, start, postCreate, resume and makes the activity visible.
		return Robolectric.buildActivity(type, main).setup().get();
	}

	@Test
	public void appStartsAndOpensStartScreen() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GuessMyAssApp);
		assertNotNull(ScoreloopManagerSingleton.get());

		Activity start = launch();
		assertTrue(start instanceof StartActivity);
		Button play = (Button) start.findViewById(R.id.btPlay);
		Button highScores = (Button) start.findViewById(R.id.btHighScores);
		assertEquals("Play", play.getText().toString());
		assertEquals("High scores", highScores.getText().toString());
		// The font comes from a bundled file, and both buttons must use an equal typeface.
		assertTrue(shadowOf(play.getTypeface()).getFontDescription().getFamilyName().endsWith("GLSNECB.TTF"));
		assertEquals(play.getTypeface(), highScores.getTypeface());
	}
}
