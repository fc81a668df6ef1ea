/*
 * Timer task that clears the loader's pending-timer fields before reloading, so loadConfig can
 * schedule the next run.
 */
package com.am.adlib.ads.banner;

import java.util.TimerTask;

final class RefreshTask extends TimerTask
{
  private BannerLoader loader;
  
  RefreshTask(BannerLoader bannerLoader)
  {
    loader = bannerLoader;
  }
  
  @Override
  public final void run()
  {
    // The fields must be null before loadConfig, or startRefreshTimer would see a pending timer
    // and schedule nothing.
    loader.refreshTimer = null;
    loader.refreshTask = null;
    loader.loadConfig();
  }
}
