package com.am.adlib.ads.banner;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

import com.am.adlib.location.LocationInfo;

/**
 * Banner web view that sizes itself from the parent's layout params at a 320:50 aspect ratio and
 * overlays a close button in its top-left corner.
 */
public class ITAd
  extends AdWebView
{
  int cachedHeight;
  int cachedWidth;
  Drawable crossImage;
  private View.OnClickListener clickListener = new CloseClickListener(this);
  
  ImageView closeButton;
  
  private ViewGroup parentView;
  
  private HorizontalAlignment horizontalAlignment;
  
  private VerticalAlignment verticalAlignment;
  
  public ITAd(Activity activity, ViewGroup parent, int type, boolean enabled, HorizontalAlignment horizontal, VerticalAlignment vertical)
  {
    super(activity, type, enabled);
    
    parentView = parent;
    horizontalAlignment = horizontal;
    verticalAlignment = vertical;
    setWebViewClient(new BannerWebViewClient(this, (byte)0));
    attachToParent(parent);
    int w = 0;int h = 0;
    // Defaults apply when the parent has no layout params; the catch below then leaves w and h at
    // 0.
    adWidth = LocationInfo.getMinScreenSize();
    adHeight = LocationInfo.getIconSize();
    try
    {
      ViewGroup.LayoutParams params = parentView.getLayoutParams();
      w = params.width;
      h = params.height;
      if ((w <= 0) && (h <= 0)) {
        adWidth = LocationInfo.getMinScreenSize();
        adHeight = LocationInfo.getIconSize();
      } else if ((w >= 0) && (h <= 0)) {
        adWidth = w;
        adHeight = (w * 50 / 320);
        if (adHeight > LocationInfo.getScreenHeight()) {
          adHeight = LocationInfo.getScreenHeight();
          adWidth = (adHeight * 320 / 50);
        }
      } else if ((w <= 0) && (h >= 0)) {
        adHeight = h;
        adWidth = (h * 320 / 50);
        if (adWidth > LocationInfo.getScreenWidth()) {
          adWidth = LocationInfo.getScreenWidth();
          adHeight = (adWidth * 50 / 320);
        }
      } else {
        adWidth = w;
        adHeight = (w * 50 / 320);
        if (adHeight > h) {
          adHeight = h;
          adWidth = (h * 320 / 50);
        }
      }
    }
    catch (NullPointerException e) {}
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
    // -2 is WRAP_CONTENT; no horizontal alignment rule is added in that case.
    if (w != -2) {
      if (horizontalAlignment == HorizontalAlignment.LEFT) {
        params.addRule(9, -1);
      } else if (horizontalAlignment == HorizontalAlignment.RIGHT) {
        params.addRule(11, -1);
      } else {
        params.addRule(14, -1);
      }
    }
    // Same for height: WRAP_CONTENT skips the vertical rule, and anything other than TOP or CENTER
    // aligns to the bottom.
    if (h != -2)
    {
      if (verticalAlignment == VerticalAlignment.TOP) {
        params.addRule(10, -1);
      } else if (verticalAlignment == VerticalAlignment.CENTER) {
        params.addRule(15, -1);
      } else {
        params.addRule(12, -1);
      }
    }
    setLayoutParams(params);
    
    closeButton = new ImageView(context);
    closeButton.setOnClickListener(clickListener);
    // Hidden until the show task runs, so the close button never appears before the ad is
    // displayed.
    closeButton.setVisibility(View.INVISIBLE);
    // A full-size inner layout holds the button so it can be positioned with RelativeLayout rules
    // over the web content.
    RelativeLayout closeButtonLayout = new RelativeLayout(activity);
    addView(closeButtonLayout, new ViewGroup.LayoutParams(-1, -1));
    closeButtonLayout.addView(closeButton);
  }
  
  @Override
  protected final void updateLayout()
  {
    int w = 0;int h = 0;
    adWidth = LocationInfo.getMinScreenSize();
    adHeight = LocationInfo.getIconSize();
    try
    {
      ViewGroup.LayoutParams params = parentView.getLayoutParams();
      w = params.width;
      h = params.height;
      if ((w <= 0) && (h <= 0)) {
        adWidth = LocationInfo.getMinScreenSize();
        adHeight = LocationInfo.getIconSize();
      } else if ((w >= 0) && (h <= 0)) {
        adWidth = w;
        adHeight = (w * 50 / 320);
        if (adHeight > LocationInfo.getScreenHeight()) {
          adHeight = LocationInfo.getScreenHeight();
          adWidth = (adHeight * 320 / 50);
        }
      } else if ((w <= 0) && (h >= 0)) {
        adHeight = h;
        adWidth = (h * 320 / 50);
        if (adWidth > LocationInfo.getScreenWidth()) {
          adWidth = LocationInfo.getScreenWidth();
          adHeight = (adWidth * 50 / 320);
        }
      } else {
        adWidth = w;
        adHeight = (w * 50 / 320);
        if (adHeight > h) {
          adHeight = h;
          adWidth = (h * 320 / 50);
        }
      }
    }
    catch (NullPointerException e) {}
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adWidth, adHeight);
    if (w != -2) {
      if (horizontalAlignment == HorizontalAlignment.LEFT) {
        params.addRule(9, -1);
      } else if (horizontalAlignment == HorizontalAlignment.RIGHT) {
        params.addRule(11, -1);
      } else {
        params.addRule(14, -1);
      }
    }
    if (h != -2)
    {
      if (verticalAlignment == VerticalAlignment.TOP) {
        params.addRule(10, -1);
      } else if (verticalAlignment == VerticalAlignment.CENTER) {
        params.addRule(15, -1);
      } else {
        params.addRule(12, -1);
      }
    }
    setLayoutParams(params);
  }
  
  @Override
  protected final void refresh()
  {
    handler.post(new AdRefreshTask(this));
  }
  
  void callSuperRefresh()
  {
    super.refresh();
  }
  
  @Override
  protected final void show()
  {
    handler.post(new AdShowTask(this));
  }
  
  /**
   * Called from AdShowTask on the handler thread; makes the button visible before the superclass
   * show.
   */
  void showCloseButton()
  {
    closeButton.setVisibility(View.VISIBLE);
    super.show();
  }
  
  @Override
  public final void load()
  {
    handler.post(new AdLoadTask(this));
  }
  
  /**
   * Runs from AdLoadTask: hides the close button, rebuilds its image only when style type or scale
   * changed, then loads the ad.
   */
  void updateCrossImage()
  {
    int size = 0;
    int padding = 0;
    
    int type = adStyle.getCloseButtonType();
    int alpha = adStyle.getCloseButtonScale();
    
    closeButton.setVisibility(View.INVISIBLE);
    try
    {
      // cachedWidth and cachedHeight hold the last close-button type and scale, not dimensions.
      if ((type != cachedWidth) || (alpha != cachedHeight))
      {
        cachedWidth = type;
        cachedHeight = alpha;
        crossImage = null;
        // if an image cannot be loaded, the next simpler cross is tried
        switch (type)
        {
        case 3: 
          try
          {
            // Scale is a percentage of ad height, e.g. height 100 at scale 50 gives size 50 and
            // padding 16.
            size = adHeight * alpha / 100;
            padding = adHeight / 3 * alpha / 100;
            InputStream in = context.getAssets().open("cross_3.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
            break;
          }
          catch (Exception e) {}
        case 2: 
          try
          {
            size = adHeight * alpha / 100;
            padding = adHeight / 3 * alpha / 100;
            InputStream in = context.getAssets().open("cross_2.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
            break;
          }
          catch (Exception e) {}
        default: 
          try
          {
            // The plain cross uses a third of the ad height, e.g. height 90 at scale 100 gives 30.
            size = adHeight / 3 * alpha / 100;
            padding = alpha * (adHeight / 3) / 100;
            InputStream in = context.getAssets().open("cross_1.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
          }
          catch (Exception e) {}
        }
        // size and padding become the button's width and height, anchored top-left.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, padding);
        layoutParams.addRule(10, -1);
        layoutParams.addRule(9, -1);
        closeButton.setImageDrawable(crossImage);
        closeButton.setLayoutParams(layoutParams);
      }
    } catch (Exception e) {}
    // The load happens even if the close-button update threw.
    super.load();
  }
  
  private void updateCrossImageSize(int type, int alpha)
  {
    try
    {
      int size = 0;
      int padding = 0;
      if ((type != cachedWidth) || (alpha != cachedHeight))
      {
        cachedWidth = type;
        cachedHeight = alpha;
        crossImage = null;
        // if an image cannot be loaded, the next simpler cross is tried
        switch (type)
        {
        case 3: 
          try
          {
            size = adHeight * alpha / 100;
            padding = adHeight / 3 * alpha / 100;
            InputStream in = context.getAssets().open("cross_3.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
            break;
          }
          catch (Exception e) {}
        case 2: 
          try
          {
            size = adHeight * alpha / 100;
            padding = adHeight / 3 * alpha / 100;
            InputStream in = context.getAssets().open("cross_2.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
            break;
          }
          catch (Exception e) {}
        default: 
          try
          {
            size = adHeight / 3 * alpha / 100;
            padding = adHeight / 3 * alpha / 100;
            InputStream in = context.getAssets().open("cross_1.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
          }
          catch (Exception e) {}
        }
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, padding);
        layoutParams.addRule(10, -1);
        layoutParams.addRule(9, -1);
        closeButton.setImageDrawable(crossImage);
        closeButton.setLayoutParams(layoutParams);
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Wraps this view in a match-parent RelativeLayout so the alignment rules above refer to the
   * full parent area.
   */
  private void attachToParent(ViewGroup parent)
  {
    RelativeLayout webView = new RelativeLayout(context);
    parent.addView(webView, new ViewGroup.LayoutParams(-1, -1));
    webView.addView(this);
  }
  
  @Override
  protected final void openUrl(String url)
  {
    // Opening runs on a new thread, off the caller's thread.
    new Thread(new OpenUrlTask(this, url)).start();
  }
}
