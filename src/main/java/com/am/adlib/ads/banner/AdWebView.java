/*
 * Base web view that cycles through banners: start loads the stored config and then the first
 * banner, and load asks the loader for a banner and loads it as a URL or as HTML. When
 * setLoaded(true) is called, the view is shown and the next load is scheduled after the banner's
 * refresh rate. stop cancels both this view's reload timer and the loader's timer. Subclasses
 * supply the layout update and URL opening.
 */
package com.am.adlib.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import com.am.adlib.BannerInfo;

/**
 * Web view that shows the banners of the stored config: it stays hidden until a banner has
 * loaded, then shows it and loads the next one after the banner's refresh rate.
 */
public abstract class AdWebView extends WebView {
	private static final String TAG = "AdWebView";
	protected Context context;
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected int adWidth;
	protected int adHeight;
	AdStyle adStyle;
	long loadStartTime;
	/**
	 * Set before each load; ITAdTest uses LoadUrl with a recent loadStartTime to show that a
	 * redirect during a URL load is not opened as a click.
	 */
	LoadState loadState;
	boolean jsInterfaceEnabled;
	String jsInterfaceName = "HTMLOUT";
	private BannerLoader loader;
	private BannerInfo banner;
	private Timer refreshTimer;

	/**
	 * layerType is the web view's layer type; with jsInterface the loaded page's HTML is handed
	 * to htmlout.
	 */
	public AdWebView(Activity activity, int layerType, boolean jsInterface) {
		super(activity);
		context = activity;
		loader = new BannerLoader(activity);
		adStyle = new AdStyle(loader);
		jsInterfaceEnabled = jsInterface;
		setLayerType(layerType, null);
		getSettings().setJavaScriptEnabled(true);
		if (jsInterface) {
			addJavascriptInterface(this, jsInterfaceName);
		}
		setVisibility(View.INVISIBLE);
	}

	public void start() {
		loader.loadConfig();
		load();
	}

	public void load() {
		banner = loader.getBanner();
		loadStartTime = System.currentTimeMillis();
		// With text type 3 the text is a URL; otherwise it is HTML resolved against the banner's
		// base URL.
		if (banner.getTextType() == BannerType.Url.getCode()) {
			loadState = LoadState.LoadUrl;
			loadUrl(banner.getText());
		} else {
			loadState = LoadState.LoadData;
			loadDataWithBaseURL(banner.getBaseUrl(), banner.getText(), "text/html", "UTF-8", null);
		}
	}

	void setLoaded(boolean loaded) {
		if (loaded) {
			show();
			// Cancelling first keeps at most one reload pending when several loads finish in a
			// row.
			cancelRefresh();
			refreshTimer = new Timer();
			// The rate is in seconds: 30 becomes 30000 ms, multiplied as long so large rates
			// cannot overflow int.
			refreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					refresh();
				}
			}, banner.getRefreshRate() * 1000L);
		}
	}

	protected void refresh() {
		load();
	}

	protected void show() {
		setVisibility(View.VISIBLE);
	}

	public void stop() {
		cancelRefresh();
		loader.stopRefreshTimer();
	}

	/**
	 * Nulling the field lets stop and setLoaded call this any number of times.
	 */
	private void cancelRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout();
	}

	protected abstract void updateLayout();

	protected abstract void openUrl(String url);

	/**
	 * Reachable from page scripts as HTMLOUT only when the constructor enabled the interface; it
	 * only logs the HTML.
	 */
	@JavascriptInterface
	public void htmlout(String html) {
		Log.d(TAG, html);
	}

	void notifyUrlClicked() {
		Log.i(TAG, "Banner clicked");
	}

	void notifyPageLoaded() {
		Log.i(TAG, "Banner loaded");
	}

	void notifyLoadError() {
		Log.i(TAG, "Banner failed to load");
	}
}
