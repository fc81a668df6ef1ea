/*
 * Robolectric tests of the ad config path: a local HTTP server serves a fixed reply, the library
 * requests it, and the tests read what ended up under adlib_dt. One test launches the app and
 * checks the filled placeholders and the stored flags. One checks that an empty or malformed reply
 * stores no bn. One checks the bundled mode, which takes the config from an asset and needs no
 * server.
 */
package com.am.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import adserver.AdServer;
import com.dalmelia.GuessMyBody.AppStartTest;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad config is fetched (or read from the bundled file), processed and stored. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
	/**
	 * The same file is served and read back to build the expected values, so edits to it keep the
	 * test consistent.
	 */
	private static final Path SERVED = Paths.get("stubs/server/adserver/config.json");
	private final Application app = RuntimeEnvironment.getApplication();

	/** Idles the main looper until bn is stored or ms pass; returns bn. */
	private String awaitConfig(long ms) throws InterruptedException {
		// Polls because the reply arrives on a background task whose result is posted to the main
		// looper, and idling runs those posts; returns "" if time runs out.
		long end = System.currentTimeMillis() + ms;
		String bn;
		while ((bn = PrefsStore.getString(app, "adlib_dt", "bn")).isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return bn;
	}

	/**
	 * Looking up by id keeps the asserts independent of array order; an absent id fails the test.
	 */
	private static JSONObject byId(JSONArray banners, int id) throws Exception {
		for (int i = 0; i < banners.length(); i++) {
			if (banners.getJSONObject(i).getInt("id") == id) return banners.getJSONObject(i);
		}
		throw new AssertionError("no banner " + id);
	}

	@Test
	public void startStoresServedConfigWithProcessedTexts() throws Exception {
		// A space in the country makes the URL encoding visible.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("U S");
		HttpServer server = AdServer.start(18089, SERVED);
		try {
			AppStartTest.launch(); // StartActivity calls ITAdMob.start(this)
			JSONArray stored = new JSONObject(awaitConfig(10000)).getJSONArray("banners");
			JSONArray served = new JSONObject(new String(Files.readAllBytes(SERVED), StandardCharsets.UTF_8)).getJSONArray("banners");
			// The stored country is lowercased: "U S" becomes "u s".
			assertEquals("u s", PrefsStore.getString(app, "adlib_dt", "cn"));
			assertEquals(2, stored.length());
			// HTML texts get {cn} replaced without encoding.
			assertEquals(byId(served, 11).getString("text").replace("{cn}", "u s"), byId(stored, 11).getString("text"));
			// In a URL text the space is encoded as %20 by Uri.encode, and {lang} is taken from
			// the default locale and encoded too.
			assertEquals("https://example.com/banner?country=u%20s&lang=" + Uri.encode(Locale.getDefault().getLanguage()),
					byId(stored, 12).getString("text"));
			assertTrue(PrefsStore.getBoolean(app, "adlib_dt", "se"));
			// ir stays false after success: no retry is pending.
			assertFalse(PrefsStore.getBoolean(app, "adlib_dt", "ir"));
		} finally {
			// Stopping in finally frees port 18089 even when an assert fails.
			server.stop(0);
		}
	}

	@Test
	public void emptyOrMalformedReplyStoresNothing() throws Exception {
		// An empty body and broken JSON must both count as a failure.
		for (String body : new String[] { "", "{not json" }) {
			Path reply = Files.createTempFile("reply", ".json");
			Files.write(reply, body.getBytes(StandardCharsets.UTF_8));
			HttpServer server = AdServer.start(18089, reply);
			try {
				// false selects the network fetch, unlike the bundled mode below.
				new AdManager(app, 1, false).requestAds();
				// Passing body as the message names which reply failed; 1.5 s bounds the wait for
				// a bn that must never appear.
				assertEquals(body, "", awaitConfig(1500));
				assertTrue(body, PrefsStore.getBoolean(app, "adlib_dt", "ir")); // retries pending
			} finally {
				server.stop(0);
				Files.delete(reply);
			}
		}
	}

	@Test
	public void bundledModeStoresConfigFromAsset() throws Exception {
		// The asserts follow without any idling, so this mode stores the config synchronously.
		new AdManager(app, 1, true).requestAds();
		// readAllLines drops line breaks, so the stored text is expected to be the asset without
		// them.
		String html = String.join("", Files.readAllLines(Paths.get("src/main/assets/ITAdMobTest.html")));
		JSONArray banners = new JSONObject(PrefsStore.getString(app, "adlib_dt", "bn")).getJSONArray("banners");
		assertEquals(1, banners.length());
		assertEquals(html, banners.getJSONObject(0).getString("text"));
		assertTrue(PrefsStore.getBoolean(app, "adlib_dt", "se"));
		assertFalse(PrefsStore.getBoolean(app, "adlib_dt", "ir"));
	}
}
