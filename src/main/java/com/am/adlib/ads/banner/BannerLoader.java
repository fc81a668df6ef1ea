/*
 * Holds banner settings read from a JSON string stored through PrefsStore and chooses which banner
 * to display. loadConfig fills a reusable backfill banner and a list of regular banners, sorts the
 * list by weight, and then arms a one-shot Timer. When the timer fires, RefreshTask clears
 * refreshTimer and refreshTask and calls loadConfig again, which arms the timer again, so reloads
 * repeat every updateRate milliseconds until stopRefreshTimer runs. getBanner makes a weighted
 * random draw from the list, loading the config first if the list is empty. It falls back to a
 * static backfill shared by all instances when the device is offline or the draw returns nothing.
 */
package com.am.adlib.ads.banner;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import com.am.adlib.BannerInfo;
import com.am.adlib.NetworkUtil;
import com.am.adlib.PrefsStore;

public final class BannerLoader
{
  private Context context;
  /**
   * Regular banners from the last loadConfig, kept in descending weight order so heavier banners
   * are checked first in the draw.
   */
  private List<BannerInfo> banners;
  private BannerInfo backfillBanner;
  private boolean statisticsEnabled;
  /**
   * Read from the "stat_prob" key and stays 0 until a config loads.
   */
  private int statProbability;
  private boolean bannerActive;
  /**
   * Sum of the weights of the loaded banners; the random draw ranges over [0, totalWeight).
   */
  private double totalWeight;
  /**
   * Package-visible so RefreshTask can null them; when both are null, no reload is pending and
   * startRefreshTimer may arm a new one.
   */
  Timer refreshTimer;
  TimerTask refreshTask;
  private int cbs;
  private int cbm;
  /**
   * Milliseconds between config reloads; the default 60000 is one minute.
   */
  private int updateRate;
  private static String defaultHtml = "<html><head><style>body * {outline:none; -webkit-tap-highlight-color: rgba(0, 0, 0, 0);}body {position: absolute; margin:0; padding:0;} img, body{ width:100%; height:100%;}</style></head><body><a href=\"https://play.google.com/store/apps/details?id=com.example.app\"><img src=\"default_banner.png\"/></a></body></html>";
  private static String assetBaseUrl = "file:///android_asset/";
  private static String defaultNetwork = "Acme";
  private static int defaultPriority = 5;
  /**
   * Static, so every loader shares this one object, and a refresh rate set by any getBanner call
   * is seen by all of them.
   */
  private static BannerInfo sharedBackfill = new BannerInfo(BannerType.Default);
  
  private static int instanceCount = 0;
  
  static {
    // Configured once at class load with id 0, the built-in HTML page, the asset base URL and a
    // refresh rate of 5.
    sharedBackfill.setId(0);
    sharedBackfill.setCompany(defaultNetwork);
    sharedBackfill.setText(defaultHtml);
    sharedBackfill.setBaseUrl(assetBaseUrl);
    sharedBackfill.setRefreshRate(5);
  }
  
  /**
   * Only sets defaults; no config is read and no timer starts until loadConfig runs, for example
   * on the first getBanner call that finds no banners.
   */
  public BannerLoader(Context context)
  {
    this.context = context;
    backfillBanner = new BannerInfo(BannerType.Backfill);
    banners = new ArrayList<BannerInfo>();
    bannerActive = true;
    cbs = 100;
    cbm = 0;
    updateRate = 60000;
  }
  
  /**
   * Schedules a single run rather than a periodic one; repetition comes from RefreshTask calling
   * loadConfig, which calls this again. The null check keeps a call from getBanner from adding a
   * second timer while one is pending.
   */
  private void startRefreshTimer()
  {
    if ((refreshTimer == null) && (refreshTask == null))
    {
      refreshTimer = new Timer();
      refreshTask = new RefreshTask(this);
      refreshTimer.schedule(refreshTask, updateRate);
    }
  }
  
  protected final void loadConfig() //parses json
  {
    try
    {
      String savedData = PrefsStore.getString(context, "adlib_dt", "bn");
      // An empty stored string leaves every field as it was, but the timer is still armed below.
      if (savedData.length() > 0)
      {
        JSONObject config = new JSONObject(savedData);
        // A missing key or malformed JSON throws into the catch below, so fields assigned before
        // the failing line keep their new values and later ones keep their old values.
        JSONObject backfillJson = config.getJSONObject("backfill"); //parse backfill json
        JSONArray bannersJson = config.getJSONArray("banners"); //parse banners json array
        
        bannerActive = config.getBoolean("banner_active");
        statisticsEnabled = config.getBoolean("statistics");
        cbs = config.getInt("cbs");
        cbm = config.getInt("cbm");
        statProbability = config.getInt("stat_prob");
        // The config gives seconds, so 30 becomes 30000 ms; the new value only affects the next
        // scheduling.
        updateRate = (1000 * config.getInt("banners_update_rate"));
        
        backfillBanner.setUseVp(backfillJson.getBoolean("use_vp"));
        backfillBanner.setId(backfillJson.getInt("id"));
        backfillBanner.setTextType(backfillJson.getInt("text_type"));
        int refreshRate = backfillJson.getInt("refresh_rate");
        // backfillBanner is reused across loads, so a zero or negative rate keeps the rate from an
        // earlier load.
        if (refreshRate > 0) {
          backfillBanner.setRefreshRate(refreshRate); //refresh rate
        }
        backfillBanner.setWeight(backfillJson.getDouble("weight"));
        backfillBanner.setCompany(backfillJson.getString("company")); //ads company
        backfillBanner.setName(backfillJson.getString("name"));
        backfillBanner.setText(backfillJson.getString("text"));
        backfillBanner.setBaseUrl(backfillJson.getString("base_url"));
        
        // Reset before the loop so that a reload replaces the banners instead of adding to them.
        totalWeight = 0.0D;
        banners.clear();
        
        for (int i = 0; i < bannersJson.length(); i++)
        {
          JSONObject bannerJson = bannersJson.getJSONObject(i);
          double weight = bannerJson.getDouble("weight"); //weight for banner
          
          totalWeight += weight;
          
          BannerInfo regularBanner = new BannerInfo(BannerType.Regular);
          regularBanner.setUseVp(bannerJson.getBoolean("use_vp"));
          regularBanner.setId(bannerJson.getInt("id"));
          regularBanner.setTextType(bannerJson.getInt("text_type"));
          int bannerRefreshRate = bannerJson.getInt("refresh_rate");
          // A zero or negative rate leaves the new banner with whatever rate BannerInfo starts
          // with.
          if (bannerRefreshRate > 0) { //refresh rate of the banner
            regularBanner.setRefreshRate(bannerRefreshRate);
          }
          regularBanner.setWeight(weight);
          regularBanner.setCompany(bannerJson.getString("company"));
          regularBanner.setName(bannerJson.getString("name"));
          regularBanner.setText(bannerJson.getString("text"));
          regularBanner.setBaseUrl(bannerJson.getString("base_url"));
          banners.add(regularBanner);
        }
        //sort banners by weight, descending
        banners = sortByWeightDesc(banners);
      }
    }
    catch (Exception e) {}
    //schedule the next reload unless one is already pending
    startRefreshTimer();
  }
  
  /**
   * True only when weights sum to more than zero and the list is non-empty, which is also what
   * pickWeightedBanner requires.
   */
  private boolean hasBanners()
  {
    return (totalWeight > 0.0D) && (banners != null) && (banners.size() > 0);
  }
  
  public static BannerInfo getSharedBackfill()
  {
    return sharedBackfill;
  }
  
  /**
   * Roulette draw: a random point in [0, totalWeight) is walked down the list, subtracting each
   * weight until one exceeds the remainder. For weights 5, 3 and 2, a point of 6.4 passes the
   * first (6.4 ≥ 5), leaves 1.4, and picks the second. Each banner's chance is proportional to its
   * weight, and the result is null when the inputs fail the guard or the walk ends without a
   * match.
   */
  private static BannerInfo pickWeightedBanner(List<BannerInfo> list, double totalWeight)
  {
    BannerInfo result = null;
    if ((totalWeight > 0.0D) && (list != null) && (list.size() > 0))
    {
      Random r = new Random();
      double rValue = totalWeight * r.nextDouble();
      for (Iterator<BannerInfo> iterator = list.iterator(); iterator.hasNext();)
      {
        BannerInfo adInfo = iterator.next();
        if (rValue < adInfo.getWeight())
        {
          result = adInfo;
          break;
        }
        rValue -= adInfo.getWeight();
      }
    }
    return result;
  }
  
  /**
   * In-place bubble sort that returns the same list. It swaps only when the left weight is
   * strictly smaller, so banners with equal weights keep their JSON order.
   */
  private static List<BannerInfo> sortByWeightDesc(List<BannerInfo> list)
  {
    for (int i = list.size(); i > 0; i--) {
      for (int j = 0; j < i - 1; j++) {
        if (list.get(j).getWeight() < list.get(j + 1).getWeight())
        {
          BannerInfo temp = list.get(j);
          list.set(j, list.get(j + 1));
          list.set(j + 1, temp);
        }
      }
    }
    return list;
  }
  
  /**
   * Returns cbm, which is 0 until a config supplies the "cbm" key.
   */
  public final int getCbm()
  {
    return cbm;
  }
  
  /**
   * Offline, this returns the shared backfill without touching the config. Online, it loads the
   * config only if no banners are present and the "ir" preference is false, then draws.
   */
  public final BannerInfo getBanner()
  {
    BannerInfo banner = sharedBackfill;
    if (NetworkUtil.isConnected(context))
    {
      if ((!hasBanners()) && (!PrefsStore.getBoolean(context, "adlib_dt", "ir"))) {
        loadConfig();
      }
      // The weighted draw can yield null if weights don't sum to totalWeight, and then the shared
      // backfill is used.
      banner = pickWeightedBanner(banners, totalWeight);
      if (banner != null)
      {
        // Copying the winner's rate means a later fallback to the shared backfill refreshes at the
        // last chosen banner's rate.
        sharedBackfill.setRefreshRate(banner.getRefreshRate());
      }
      else
      {
        banner = sharedBackfill;
      }
    }
    return banner;
  }
  
  public final int getStatProbability()
  {
    return statProbability;
  }
  
  public final boolean isStatisticsEnabled()
  {
    return statisticsEnabled;
  }
  
  /**
   * Acts only when both fields are set; afterwards any later loadConfig call starts a new timer
   * chain.
   */
  public final void stopRefreshTimer()
  {
    if ((refreshTimer != null) && (refreshTask != null))
    {
      refreshTimer.cancel();
      refreshTimer = null;
      refreshTask.cancel();
      refreshTask = null;
    }
  }
  
  /**
   * Online, this returns this loader's backfill even if no config has loaded yet, in which case it
   * holds only the values BannerInfo starts with.
   */
  public final BannerInfo getBackfillBanner()
  {
    BannerInfo banner = sharedBackfill;
    if (NetworkUtil.isConnected(context)) {
      banner = backfillBanner;
    }
    return banner;
  }
  
  public final boolean isBannerActive()
  {
    return bannerActive;
  }
  
  /**
   * Returns cbs, which is 100 until a config supplies the "cbs" key.
   */
  public final int getCbs()
  {
    return cbs;
  }
}
