/*
 * Runnable that ITAd.load posts so that updateCrossImage runs when the handler executes it.
 */
package com.am.adlib.ads.banner;

final class AdLoadTask
  implements Runnable
{
  private ITAd bannerAd;
  
  AdLoadTask(ITAd ad)
  {
    bannerAd = ad;
  }
  
  @Override
  public final void run()
  {
    bannerAd.updateCrossImage();
  }
}
