/*
 * Runnable that ITAd.show posts so that showCloseButton makes the button visible before the
 * superclass show.
 */
package com.am.adlib.ads.banner;

final class AdShowTask
  implements Runnable
{
  private ITAd bannerAd;
  
  AdShowTask(ITAd ad)
  {
    bannerAd = ad;
  }
  
  @Override
  public final void run()
  {
    bannerAd.showCloseButton();
  }
}
