/*
 * Builds the parameters for an ad-config request and starts an AdConfigRequest, either sending it
 * to the server or handing it a config built locally. The local config comes from an HTML asset
 * wrapped by buildDefaultConfig into JSON with the same keys that AdConfigRequest.parseConfig
 * reads. The refreshInterval field is shared state: AdConfigRequest sets it and reads it when it
 * schedules RefreshTask with this manager.
 */
package com.am.adlib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
    private static boolean debugMode = true;
    /**
     * Package-visible so AdConfigRequest can write it. It holds milliseconds.
     */
    int refreshInterval;
    private boolean useStaticConfig;
    private Context context;
    private static int updateInterval = 600000;
    private int appId;

    public AdManager(Context context, int appId, boolean useStaticConfig) {
        this.context = context;
        this.appId = appId;
        this.useStaticConfig = useStaticConfig;
    }

    public AdManager() {}

    /**
     * Lines are joined with no separator between them. If the asset is missing or a read fails,
     * whatever was read so far is returned, which may be an empty string.
     */
    private static String readHtmlFromAssets(Context context) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        try {
            inputStream = context.getAssets().open("ITAdMobTest.html");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (FileNotFoundException fileNotFoundException) {
            //the file not found. it's ok
            //catch it and close resources at finally block
        } catch (IOException ioException) {
            //another exception. it's also ok
        } finally {
            // The reader is non-null only after both streams were opened, so closing both here is
            // safe.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                    inputStream.close();
                } catch (IOException e) {
                    //ignore it
                }
            }
        }
        return sb.toString();
    }

    /**
     * Uses whatever interval AdConfigRequest last set. Before that it is the int default 0, so the
     * task would run at once.
     */
    private void scheduleRefresh() {
        Timer timer = new Timer();
        RefreshTask reloadTimerTask = new RefreshTask(this);
        timer.schedule(reloadTimerTask, refreshInterval);
    }

    private String getHtmlConfig(Context context) {
        return buildDefaultConfig(readHtmlFromAssets(context));
    }

    //create default ads json config with a backfill and a single "default" banner
    private static String buildDefaultConfig(String html) {
        // banners_update_rate is in seconds, so parseConfig turns 900 into 900000 ms.
        HashMap<String,Object> defaultJson = new HashMap<String,Object>();
        defaultJson.put("banner_active",true);
        defaultJson.put("statistics",true);
        defaultJson.put("cbm",2);
        defaultJson.put("cbs",150);
        defaultJson.put("stat_prob",50);
        defaultJson.put("banners_update_rate",900);

        HashMap<String,Object> defaultBackfill = new HashMap<String,Object>();
        defaultBackfill.put("name", "backfill");
        defaultBackfill.put("weight", 1.6);
        defaultBackfill.put("text", html);
        defaultBackfill.put("company","BACKFILL");
        defaultBackfill.put("base_url","");
        defaultBackfill.put("text_type",2);
        defaultBackfill.put("refresh_rate",10);
        defaultBackfill.put("use_vp",false);
        defaultBackfill.put("id",1);

        HashMap<String, Object> defaultBanner = new HashMap<String,Object>();
        defaultBanner.put("name","default");
        defaultBanner.put("weight",100.0);
        defaultBanner.put("text", html);
        defaultBanner.put("company","BANNER");
        defaultBanner.put("base_url","");
        defaultBanner.put("text_type",2);
        defaultBanner.put("refresh_rate",10);
        defaultBanner.put("use_vp",false);
        defaultBanner.put("id",8);

        JSONObject result = null;
        try {
            JSONArray defaultBannersArray = new JSONArray();
            defaultBannersArray.put(new JSONObject(defaultBanner));
            result = new JSONObject(defaultJson)
                    .put("backfill", new JSONObject(defaultBackfill))
                    .put("banners", defaultBannersArray);
        } catch (JSONException e) {
            //ignore exception
        }
        // If building the JSON throws, the result is an empty string. onResponse treats that as a
        // failure and retries, which ends in onComplete once the retries run out.
        return result != null ? result.toString() : "";
    }

    /**
     * Parameters are app_id, the library version and the stored country value "cn". Any exception
     * is swallowed, so a failure here leaves no request and no scheduled refresh.
     */
    public final void requestAds() {
            try {
                List<NameValuePair> list = new ArrayList<NameValuePair>(2);
                list.add(new BasicNameValuePair("app_id", "" + appId));
                list.add(new BasicNameValuePair("b_version", "3.2.2"));
                list.add(new BasicNameValuePair("cntr", PrefsStore.getString(context, "adlib_dt", "cn")));

                AdConfigRequest request = new AdConfigRequest(this, context, list);
                // The static path skips the network by calling onResponse directly, but it still
                // goes through the location lookup and processResponse.
                if (useStaticConfig) {
                    request.onResponse(buildDefaultConfig(readHtmlFromAssets(context)));
                } else {
                    request.send();
                }
            } catch (Exception exc) {
                //ignore
            }
    }
}
