/*
 * Fetches the ad configuration by POSTing form parameters, then rewrites each backfill and banner
 * text through BannerTextProcessor and saves the result in the "adlib_dt" preferences. Control
 * runs send, then RetryingRequest.post, then onResponse, which keeps the body and starts a
 * location lookup, then processResponse, which parses and stores it. The "ir" flag is set true in
 * the constructor and cleared either when the config is saved or when retries run out in
 * onComplete. Both ending paths schedule a RefreshTask after manager.refreshInterval, and any
 * parse or storage failure goes back through retry.
 */
package com.am.adlib;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.am.adlib.ads.banner.BannerTextProcessor;
import com.am.adlib.ads.banner.BannerType;
import com.am.adlib.location.LocationInfo;
import com.am.adlib.location.Storage;

final class AdConfigRequest extends RetryingRequest implements LocationCallback{
	private StringEntity params;
	private String responseText;
	private boolean statisticsEnabled;
	private Storage storage;
	private LocationInfo locationInfo;
	private PrefsStore prefsStore;
	private AdManager manager;

	/**
	 * All setup runs in one try with an empty catch, so if building the form entity throws, params
	 * stays null and send later does nothing. The interval starts at 600000 ms (ten minutes) until
	 * the config overrides it.
	 */
	public AdConfigRequest(AdManager manager, Context context, List nvps) {
        super(context);
        this.manager = manager;
		try {
			storage = new Storage(context);
			locationInfo = new LocationInfo(context, this);
			prefsStore = new PrefsStore(context);
			manager.refreshInterval = 600000;
			params = new UrlEncodedFormEntity(nvps);
			PrefsStore.putBoolean(context, "adlib_dt", "ir", true);
		} catch (Exception exc) {}
	}

	/**
	 * Every getX call throws JSONException when its key is missing or has the wrong type, so the
	 * response must carry all the keys read here. The exception reaches processResponse, which
	 * then retries.
	 */
	private String parseConfig(String response) throws JSONException {
		JSONObject config = new JSONObject(response);
		statisticsEnabled = config.getBoolean("statistics");
		int updateRate = config.getInt("banners_update_rate");
		// The server gives seconds, for example 900 becomes 900000 ms.
		updateRate *= 1000;
		// Zero or a negative rate keeps the interval already set.
		if (updateRate > 0) {
			manager.refreshInterval = updateRate;
		}
		JSONObject backfill = config.getJSONObject("backfill");
		JSONArray banners = config.getJSONArray("banners");

		int textType = backfill.getInt("text_type");

		// The last argument is true only when text_type equals the Url code of BannerType.
		backfill.put("text", BannerTextProcessor.process(backfill
				.getString("text"), storage, locationInfo, prefsStore, textType == BannerType.Url
				.getCode()));

		// Summaries are built but not used
		StringBuilder sb = new StringBuilder();

		// These reads still check that each key exists, so a config missing "cbs" or "stat_prob"
		// fails as a whole.
		sb.append("Active: " + config.getBoolean("banner_active"));
		sb.append("\nStatistics: " + statisticsEnabled);
		sb.append("\nBannersUpdateRate: " + manager.refreshInterval);
		sb.append("\nCBS: " + config.getInt("cbs"));
		sb.append("\nCBM: " + config.getInt("cbm"));
		sb.append("\nSTAT PROB: " + config.getInt("stat_prob"));

		sb = new StringBuilder();

		sb.append("Backfill. ");
		sb.append(" refresh_rate: " + backfill.getInt("refresh_rate"));
		sb.append(", name: " + backfill.getString("name"));
		sb.append(", company: " + backfill.getString("company"));
		sb.append(", base_url: " + backfill.getString("base_url"));
		sb.append(", text_type: " + textType);
		sb.append(", id: " + backfill.getInt("id"));
		sb.append(", weight: " + backfill.getDouble("weight"));
		sb.append(", use_vp: " + backfill.getBoolean("use_vp"));

		for (int i = 0; i < banners.length(); ++i) {
			JSONObject banner = banners.getJSONObject(i);
			textType = banner.getInt("text_type");

			banner.put("text", BannerTextProcessor.process(banner
					.getString("text"), storage, locationInfo, prefsStore, textType == BannerType.Url
					.getCode()));

			sb = new StringBuilder();
			sb.append(i + " Banner. ");
			sb.append(" refresh_rate: " + banner.getInt("refresh_rate"));
			sb.append(", name: " + banner.getString("name"));
			sb.append(", company: " + banner.getString("company"));
			sb.append(", base_url: " + banner.getString("base_url"));
			sb.append(", text_type: " + textType);
			sb.append(", id: " + banner.getInt("id"));
			sb.append(", weight: " + banner.getDouble("weight"));
			sb.append(", use_vp: " + banner.getBoolean("use_vp"));
		}

		// The returned JSON differs from the response only in the rewritten "text" fields.
		return config.toString();
	}

	@Override
	public final void processResponse() {
		try {
			// Relies on onResponse having stored responseText first.
			String config = parseConfig(responseText);
			HashMap values = new HashMap();
			values.put("bn", config);
			values.put("ir", false);
			values.put("se", statisticsEnabled);
			PrefsStore.putAll(context, "adlib_dt", values);
			// Each refresh uses a new Timer, with the interval possibly just updated by
			// parseConfig.
			new Timer().schedule(new RefreshTask(manager), manager.refreshInterval);
		} catch (Exception e) {
			retry();
		}
	}

	@Override
	protected final void onError() {
		retry();
	}

	@Override
	public final void send() {
		// A null params means the constructor failed, and then no request and no retry happen.
		if (params != null) {
			// The adlib.server setting points the request at another server, e.g. one on this machine.
			post(System.getProperty("adlib.server", "https://ads.example/handler/3/1/get"), params);
		}
	}

	@Override
	protected final void onResponse(String response) {
		// An empty body counts as a failed attempt.
		if (response.length() == 0) {
			retry();
		} else {
			responseText = response;
			// Parsing waits for the location lookup, so the processed text can use the location
			// data.
			locationInfo.startLookup();
		}
	}

	@Override
	protected final void onComplete() {
		try {
			// Reached after the last retry. It clears the in-progress flag and still schedules the
			// next refresh, so fetching carries on.
			PrefsStore.putBoolean(context, "adlib_dt", "ir", false);
			new Timer().schedule(new RefreshTask(manager), manager.refreshInterval);
		} catch (Exception e) {}
	}
}
