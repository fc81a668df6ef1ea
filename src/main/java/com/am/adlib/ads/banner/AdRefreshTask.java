/*
 * Runnable that ITAd.refresh posts so that the superclass refresh runs later through
 * callSuperRefresh.
 */
package com.am.adlib.ads.banner;

final class AdRefreshTask
  implements Runnable
{
  private ITAd bannerAd;
  
  AdRefreshTask(ITAd ad)
  {
    bannerAd = ad;
  }
  
  @Override
  public final void run()
  {
    bannerAd.callSuperRefresh();
  }
}
