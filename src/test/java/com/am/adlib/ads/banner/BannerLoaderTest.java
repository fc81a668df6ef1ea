/*
 * Robolectric tests of banner selection: the served test config is written straight into
 * adlib_dt/bn, then a loader's picks are counted over many draws. With no config, or with no
 * active network, the loader must return the one shared backfill instance.
 */
package com.am.adlib.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.am.adlib.BannerInfo;
import com.am.adlib.PrefsStore;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BannerLoader picks a stored banner by weight, the shared backfill when offline or none. */
@RunWith(RobolectricTestRunner.class)
public class BannerLoaderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Stores the config the way the library does, without any network.
	 */
	private void storeServedConfig() throws Exception {
		String json = new String(Files.readAllBytes(Paths.get("stubs/server/adserver/config.json")), "UTF-8");
		PrefsStore.putAll(app, "adlib_dt", Collections.singletonMap("bn", json));
	}

	@Test
	public void picksServedBannersByWeight() throws Exception {
		storeServedConfig();
		BannerLoader loader = new BannerLoader(app);
		loader.loadConfig();
		int heavy = 0, light = 0;
		// 2000 draws with weights 3 and 1 give about 1500 to 500, so heavy > 2 × light holds with
		// a wide margin yet fails for equal odds.
		for (int i = 0; i < 2000; i++) {
			BannerInfo b = loader.getBanner();
			if (b.getWeight() == 3.0 && b.getText().contains("promo?c=")) heavy++;
			else if (b.getWeight() == 1.0 && b.getText().startsWith("https://example.com/banner?")) light++;
		}
		// Stops the loader's refresh timer, as AdWebView.stop does, so it does not keep running
		// after the test.
		loader.stopRefreshTimer();
		// Every pick must be one of the two served banners.
		assertEquals(2000, heavy + light);
		assertTrue(heavy + " vs " + light, light > 0 && heavy > 2 * light);
	}

	@Test
	public void sharedBackfillWithoutConfigOrOffline() throws Exception {
		BannerLoader loader = new BannerLoader(app);
		loader.loadConfig();
		// assertSame: the backfill must be the same instance, not an equal copy.
		assertSame(BannerLoader.getSharedBackfill(), loader.getBanner());

		storeServedConfig();
		loader.loadConfig();
		// A null active network makes NetworkUtil report offline, so even a stored config yields
		// the backfill.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertSame(BannerLoader.getSharedBackfill(), loader.getBanner());
		loader.stopRefreshTimer();
	}
}
