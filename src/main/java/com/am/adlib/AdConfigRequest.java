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

/**
 * Fetches the ad config, rewrites banner texts, then stores the result under "adlib_dt". The
 * stored config is written only after the location lookup started in onResponse finishes, which
 * then calls processResponse.
 */
final class AdConfigRequest extends RetryingRequest implements LocationCallback{
	private StringEntity params;
	private String responseText;
	private boolean statisticsEnabled;
	private Storage st;
	private LocationInfo lf;
	private PrefsStore ps;
	private AdManager m;

	public AdConfigRequest(AdManager manager, Context context, List nvps) {
        super(context);
        m = manager;
		try {
			st = new Storage(context);
			lf = new LocationInfo(context, this);
			ps = new PrefsStore(context);
			// Default refresh of 600000 ms (10 minutes), kept unless the server sends a positive
			// update rate.
			m.refreshInterval = 600000;
			// If encoding fails, params stays null and send() posts nothing. The exception is
			// swallowed here.
			params = new UrlEncodedFormEntity(nvps);
			// Marks a request as in progress. processResponse or onComplete clears it.
			PrefsStore.putBoolean(context, "adlib_dt", "ir", true);
		} catch (Exception exc) {}
	}

	private String executeGet(String response) throws JSONException {
		JSONObject jo = new JSONObject(response);
		statisticsEnabled = jo.getBoolean("statistics");
		int bu = jo.getInt("banners_update_rate");
		// The server rate is in seconds, so 900 becomes 900000 ms. Zero or negative values leave
		// the previous interval in place.
		bu *= 1000;
		if (bu > 0) {
			m.refreshInterval = bu;
		}
		JSONObject backfill = jo.getJSONObject("backfill");
		JSONArray banners = jo.getJSONArray("banners");

		int textType = backfill.getInt("text_type");

		// Url-type texts are processed differently from other types. The processed text replaces
		// the raw text in the stored JSON.
		backfill.put("text", BannerTextProcessor.process(backfill
				.getString("text"), st, lf, ps, textType == BannerType.Url
				.getCode()));

		// Summaries are built but not used
		StringBuilder sb = new StringBuilder();

		sb.append("Active: " + jo.getBoolean("banner_active"));
		sb.append("\nStatistics: " + statisticsEnabled);
		sb.append("\nBannersUpdateRate: " + m.refreshInterval);
		sb.append("\nCBS: " + jo.getInt("cbs"));
		sb.append("\nCBM: " + jo.getInt("cbm"));
		sb.append("\nSTAT PROB: " + jo.getInt("stat_prob"));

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

		// Every banner must carry all the listed keys. A missing key throws JSONException, which
		// sends processResponse into retry().
		for (int i = 0; i < banners.length(); ++i) {
			JSONObject banner = banners.getJSONObject(i);
			textType = banner.getInt("text_type");

			banner.put("text", BannerTextProcessor.process(banner
					.getString("text"), st, lf, ps, textType == BannerType.Url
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

		return jo.toString();
	}

	@Override
	public final void processResponse() {
		try {
			// Any parse or storage failure falls through to retry() rather than storing a partial
			// config.
			String execute = executeGet(responseText);
			HashMap values = new HashMap();
			values.put("bn", execute);
			values.put("ir", false);
			values.put("se", statisticsEnabled);
			PrefsStore.putAll(context, "adlib_dt", values);
			new Timer().schedule(new RefreshTask(m), m.refreshInterval);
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
		if (params != null) {
			// The adlib.server setting points the request at another server, e.g. one on this machine.
			post(System.getProperty("adlib.server", "https://ads.example/handler/3/1/get"), params);
		}
	}

	@Override
	protected final void onResponse(String response) {
		// An empty body is treated as a failure and retried.
		if (response.length() == 0) {
			retry();
		} else {
			responseText = response;
			// Parsing waits for the location lookup, so banner text processing can use the
			// location data.
			lf.startLookup();
		}
	}

	@Override
	protected final void onComplete() {
		// Reached when retries run out. It clears the in-progress flag and still schedules the
		// next refresh.
		try {
			PrefsStore.putBoolean(context, "adlib_dt", "ir", false);
			new Timer().schedule(new RefreshTask(m), m.refreshInterval);
		} catch (Exception e) {}
	}
}
