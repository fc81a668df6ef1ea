/*
 * Robolectric tests of the banner in the start screen: the bundled config is stored first, the app
 * is launched, and the ad is driven by calling its WebViewClient by hand. They check the ad's
 * size, that it stays hidden until loaded, the close button's size, that clicks open a browser
 * intent while redirects during a URL load do not, and that reloads follow the refresh rate until
 * the close button stops them.
 */
package com.am.adlib.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.am.adlib.AdManager;
import com.am.adlib.PrefsStore;
import com.am.adlib.location.LocationInfo;
import com.dalmelia.GuessMyBody.AppStartTest;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The banner in the start screen's ad place. */
@RunWith(RobolectricTestRunner.class)
public class ITAdTest {
	private static final String CLICK = "https://example.com/x";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Content root (Substrate's LinearLayout) -> ad place -> RelativeLayout wrapper -> ITAd. */
	private static ITAd adOf(Activity activity) {
		// The child indexes follow the start screen's layout, so a change there breaks this
		// lookup.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return (ITAd) ((ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * Runs main-looper posts for ms, then once more, so idleFor(0) still flushes once.
	 */
	private static void idleFor(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null on timeout, which the redirect check relies on.
	 */
	private Intent awaitStarted(long ms) throws InterruptedException {
		Intent started;
		for (long end = System.currentTimeMillis() + ms; (started = shadowOf(app).getNextStartedActivity()) == null
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		return started;
	}

	private JSONObject storeBundledConfig() throws Exception {
		new AdManager(app, 1, true).requestAds(); // cbm 2, cbs 150, one banner
		return new JSONObject(PrefsStore.getString(app, "adlib_dt", "bn"));
	}

	@Test
	public void showsBannerWithCloseButtonAndOpensClicksNotRedirects() throws Exception {
		String text = storeBundledConfig().getJSONArray("banners").getJSONObject(0).getString("text");
		ITAd ad = adOf(AppStartTest.launch());
		idleFor(0);
		// Expected height is the narrower screen side × 50 / 320, e.g. 480 gives 75.
		int h = LocationInfo.getIconSize();
		assertEquals(LocationInfo.getMinScreenSize(), ad.getLayoutParams().width);
		assertEquals(h, ad.getLayoutParams().height);
		assertEquals(text, shadowOf(ad).getLastLoadDataWithBaseURL().data);
		// Still hidden until the page reports loaded.
		assertNotEquals(View.VISIBLE, ad.getVisibility());

		WebViewClient client = shadowOf(ad).getWebViewClient();
		// Calling page-finished by hand marks the banner loaded.
		client.onPageFinished(ad, "about:blank");
		idleFor(0);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertEquals(View.VISIBLE, ad.closeButton.getVisibility());
		// Size is scaled by cbs / 100: with h 75 and cbs 150 the button is 112 wide and 25 × 150 /
		// 100 = 37 high.
		assertEquals(h * 150 / 100, ad.closeButton.getLayoutParams().width);
		assertEquals(h / 3 * 150 / 100, ad.closeButton.getLayoutParams().height);

		// true means the web view does not follow the link itself; awaitStarted waits because the
		// browser intent is started from a task that runs later.
		assertTrue(client.shouldOverrideUrlLoading(ad, CLICK));
		Intent opened = awaitStarted(2000);
		assertNotNull(opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(CLICK, opened.getDataString());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Ages the load by 11 s, so the click no longer counts as part of the load.
		ad.loadStartTime -= 11000; // a later click opens too
		assertTrue(client.shouldOverrideUrlLoading(ad, CLICK));
		assertEquals(CLICK, awaitStarted(2000).getDataString());

		ad.loadStartTime = System.currentTimeMillis(); // a redirect while a URL banner loads stays
		ad.loadState = LoadState.LoadUrl;
		// false leaves the redirect to the web view, and no intent may start within 500 ms.
		assertFalse(client.shouldOverrideUrlLoading(ad, CLICK));
		assertNull(awaitStarted(500));
		// Cancels the timers so no reload carries into the next test.
		ad.stop();
	}

	@Test
	public void reloadsAfterRefreshRateUntilClosed() throws Exception {
		JSONObject config = storeBundledConfig();
		// A 1 s rate lets the reload fire within the 1.5 s idle below.
		config.getJSONArray("banners").getJSONObject(0).put("refresh_rate", 1);
		// Overwrites bn before launch so the ad reads the edited config.
		PrefsStore.putAll(app, "adlib_dt", Collections.singletonMap("bn", config.toString()));
		ITAd ad = adOf(AppStartTest.launch());
		idleFor(0);
		WebViewClient client = shadowOf(ad).getWebViewClient();
		client.onPageFinished(ad, "about:blank");
		long first = ad.loadStartTime;
		idleFor(1500);
		// A later start time proves load ran again.
		assertTrue(ad.loadStartTime > first);

		client.onPageFinished(ad, "about:blank"); // schedules the next reload
		idleFor(0);
		ad.closeButton.performClick(); // hides the ad and calls stop()
		long second = ad.loadStartTime;
		idleFor(1500);
		assertEquals(View.GONE, ad.getVisibility());
		// An unchanged start time shows no reload happened after closing.
		assertEquals(second, ad.loadStartTime);
	}
}
