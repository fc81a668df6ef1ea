package com.am.adlib.ads.banner;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes banner clicks and tracks load state across page loads.
 */
final class BannerWebViewClient
  extends WebViewClient
{
  private ITAd banner;
  
  BannerWebViewClient(ITAd ad)
  {
    banner = ad;
  }
  
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // Navigation on a loaded banner, or 10 seconds or more after the load start, counts as a click
    // and opens externally; the true return keeps the web view from navigating.
    if ((banner.loadState == LoadState.Loaded) || (Math.abs(System.currentTimeMillis() - banner.loadStartTime) >= 10000))
    {
      banner.notifyUrlClicked();
      
      banner.openUrl(url);
    }
    else
    {
      // Earlier navigations while loading are redirects: they proceed in the web view only during
      // a URL load; all others are swallowed.
      if ((banner.loadState == LoadState.LoadUrl) || (banner.loadState == LoadState.LoadDataUrl)) {
        banner.loadState = LoadState.LoadUrl;
        return super.shouldOverrideUrlLoading(view, url);
      }
    }
    return true;
  }
  
  @Override
  public final void onPageFinished(WebView view, String url)
  {
    // Only the first finish of a data or URL load marks the banner loaded, optionally dumping the
    // page HTML to the JS interface.
    if ((banner.loadState == LoadState.LoadData) || (banner.loadState == LoadState.LoadUrl))
    {
      banner.loadState = LoadState.Loaded;
      if (banner.jsInterfaceEnabled) {
        view.loadUrl("javascript:window." + banner.jsInterfaceName + ".htmlout(document.getElementsByTagName('html')[0].outerHTML);");
      }
      banner.notifyPageLoaded();
      banner.setLoaded(true);
    }
    else if (banner.loadState == LoadState.Error)
    {
      banner.load();
    }
  }
  
  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    banner.notifyLoadError();
    banner.loadState = LoadState.Error;
  }
}
