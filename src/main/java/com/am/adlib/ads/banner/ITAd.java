/*
 * A web-view banner that places itself in a new RelativeLayout inside the given parent, sizes
 * itself to a 320:50 ratio from the parent's layout params, and overlays a close button in its
 * top-left corner. load, show and refresh do no work themselves: they post AdLoadTask, AdShowTask
 * and AdRefreshTask to the handler inherited from AdWebView, and those tasks call
 * updateCrossImage, showCloseButton and callSuperRefresh, which do the inherited work. Each load
 * hides the close button, reloads the cross image only when the style's button type or scale has
 * changed, and then calls the inherited load. Only the show path makes the button visible again.
 * BannerWebViewClient reads and writes this view's load state and calls openUrl for clicks.
 */
package com.am.adlib.ads.banner;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

import com.am.adlib.location.LocationInfo;

public class ITAd
  extends AdWebView
{
  /**
   * The last close-button type and scale that were applied; both start at 0, so a style that
   * reports type 0 and scale 0 on the first load never sets an image.
   */
  int cachedCloseButtonScale;
  int cachedCloseButtonType;
  /**
   * The drawable currently on the close button; it is null when every asset load fails.
   */
  Drawable crossImage;
  /**
   * Attached to the close button and built with this view.
   */
  private View.OnClickListener clickListener = new CloseClickListener(this);
  
  /**
   * Starts invisible; updateCrossImage hides it on every load and only showCloseButton shows it.
   */
  ImageView closeButton;
  
  /**
   * Its layout params drive the size computed in the constructor and in updateLayout.
   */
  private ViewGroup parentView;
  
  private HorizontalAlignment horizontalAlignment;
  
  private VerticalAlignment verticalAlignment;
  
  /**
   * parentView must be assigned before the sizing block, which reads its layout params. The web
   * view client is set here so page events update the load state from the first load.
   */
  public ITAd(Activity activity, ViewGroup parent, int type, boolean enabled, HorizontalAlignment horizontal, VerticalAlignment vertical)
  {
    super(activity, type, enabled);
    
    parentView = parent;
    horizontalAlignment = horizontal;
    verticalAlignment = vertical;
    setWebViewClient(new BannerWebViewClient(this));
    attachToParent(parent);
    // If the parent has no layout params, w and h stay 0, so the alignment rules below are still
    // added.
    int w = 0;int h = 0;
    adWidth = LocationInfo.getMinScreenSize();
    adHeight = LocationInfo.getIconSize();
    try
    {
      ViewGroup.LayoutParams params = parentView.getLayoutParams();
      w = params.width;
      h = params.height;
      // Both dimensions are non-positive here (MATCH_PARENT, WRAP_CONTENT or 0), so the default
      // size is kept.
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
    // No horizontal alignment rule is added for WRAP_CONTENT.
    if (w != ViewGroup.LayoutParams.WRAP_CONTENT) {
      // Any value other than LEFT or RIGHT, null included, centers horizontally.
      if (horizontalAlignment == HorizontalAlignment.LEFT) {
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      } else if (horizontalAlignment == HorizontalAlignment.RIGHT) {
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      } else {
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
      }
    }
    if (h != ViewGroup.LayoutParams.WRAP_CONTENT)
    {
      // Any value other than TOP or CENTER, null included, aligns to the bottom.
      if (verticalAlignment == VerticalAlignment.TOP) {
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      } else if (verticalAlignment == VerticalAlignment.CENTER) {
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      } else {
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      }
    }
    setLayoutParams(params);
    
    // The button sits in a full-size RelativeLayout added to this view, so its top-left rules
    // refer to the ad's own bounds.
    closeButton = new ImageView(context);
    closeButton.setOnClickListener(clickListener);
    closeButton.setVisibility(View.INVISIBLE);
    RelativeLayout closeButtonLayout = new RelativeLayout(activity);
    addView(closeButtonLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    closeButtonLayout.addView(closeButton);
  }
  
  /**
   * Repeats the constructor's sizing and alignment exactly, so any change to one must be made in
   * the other.
   */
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
    if (w != ViewGroup.LayoutParams.WRAP_CONTENT) {
      if (horizontalAlignment == HorizontalAlignment.LEFT) {
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
      } else if (horizontalAlignment == HorizontalAlignment.RIGHT) {
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      } else {
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
      }
    }
    if (h != ViewGroup.LayoutParams.WRAP_CONTENT)
    {
      if (verticalAlignment == VerticalAlignment.TOP) {
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      } else if (verticalAlignment == VerticalAlignment.CENTER) {
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      } else {
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      }
    }
    setLayoutParams(params);
  }
  
  @Override
  protected final void refresh()
  {
    // Returns before anything is refreshed; the inherited refresh runs when the handler executes
    // the posted task.
    handler.post(new AdRefreshTask(this));
  }
  
  /**
   * Package-private bridge that lets AdRefreshTask reach the overridden superclass refresh.
   */
  void callSuperRefresh()
  {
    super.refresh();
  }
  
  @Override
  protected final void show()
  {
    handler.post(new AdShowTask(this));
  }
  
  void showCloseButton()
  {
    // Visibility is set before the inherited show, so the button appears with the ad.
    closeButton.setVisibility(View.VISIBLE);
    super.show();
  }
  
  @Override
  public final void load()
  {
    // Deferred like refresh, so the close-button setup and the real load run later in
    // updateCrossImage.
    handler.post(new AdLoadTask(this));
  }
  
  void updateCrossImage()
  {
    int buttonWidth = 0;
    int buttonHeight = 0;
    
    // The style is read on every load, so a style change takes effect at the next load.
    int type = adStyle.getCloseButtonType();
    int scale = adStyle.getCloseButtonScale();
    
    // The button is hidden during loading whether or not the image changes.
    closeButton.setVisibility(View.INVISIBLE);
    try
    {
      // An unchanged type and scale keep the current image and size and go straight to the
      // inherited load.
      if ((type != cachedCloseButtonType) || (scale != cachedCloseButtonScale))
      {
        cachedCloseButtonType = type;
        cachedCloseButtonScale = scale;
        crossImage = null;
        // if an image cannot be loaded, the next simpler cross is tried
        switch (type)
        {
        case 3: 
          try
          {
            // Scale is a percentage of ad height, e.g. height 100 at scale 50 gives a button 50
            // wide and 16 high.
            buttonWidth = adHeight * scale / 100;
            buttonHeight = adHeight / 3 * scale / 100;
            InputStream in = context.getAssets().open("cross_3.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
            break;
          }
          catch (Exception e) {}
        case 2: 
          try
          {
            // Case 2 uses the same size as case 3; sizes are recomputed here because a failed case
            // 3 falls through.
            buttonWidth = adHeight * scale / 100;
            buttonHeight = adHeight / 3 * scale / 100;
            InputStream in = context.getAssets().open("cross_2.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
            break;
          }
          catch (Exception e) {}
        default: 
          try
          {
            // A square of one third of the height, scaled; adHeight / 3 truncates first, so height
            // 91 at scale 50 gives 30 * 50 / 100 = 15 on each side.
            buttonWidth = adHeight / 3 * scale / 100;
            buttonHeight = scale * (adHeight / 3) / 100;
            InputStream in = context.getAssets().open("cross_1.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
          }
          catch (Exception e) {}
        }
        // The button is anchored top-left.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // If every asset failed, this clears the image and the button shows nothing.
        closeButton.setImageDrawable(crossImage);
        closeButton.setLayoutParams(layoutParams);
      }
    } catch (Exception e) {}
    // Runs whether or not the image changed or any step above threw.
    super.load();
  }
  
  private void updateCrossImageSize(int type, int scale)
  {
    try
    {
      int buttonWidth = 0;
      int buttonHeight = 0;
      if ((type != cachedCloseButtonType) || (scale != cachedCloseButtonScale))
      {
        cachedCloseButtonType = type;
        cachedCloseButtonScale = scale;
        crossImage = null;
        // if an image cannot be loaded, the next simpler cross is tried
        switch (type)
        {
        case 3: 
          try
          {
            buttonWidth = adHeight * scale / 100;
            buttonHeight = adHeight / 3 * scale / 100;
            InputStream in = context.getAssets().open("cross_3.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
            break;
          }
          catch (Exception e) {}
        case 2: 
          try
          {
            buttonWidth = adHeight * scale / 100;
            buttonHeight = adHeight / 3 * scale / 100;
            InputStream in = context.getAssets().open("cross_2.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
            break;
          }
          catch (Exception e) {}
        default: 
          try
          {
            buttonWidth = adHeight / 3 * scale / 100;
            buttonHeight = adHeight / 3 * scale / 100;
            InputStream in = context.getAssets().open("cross_1.png");
            crossImage = Drawable.createFromStream(in, null);
            in.close();
          }
          catch (Exception e) {}
        }
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        closeButton.setImageDrawable(crossImage);
        closeButton.setLayoutParams(layoutParams);
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * The wrapper RelativeLayout is what makes the RelativeLayout.LayoutParams and alignment rules
   * set later take effect; each call adds a new container to the parent.
   */
  private void attachToParent(ViewGroup parent)
  {
    RelativeLayout container = new RelativeLayout(context);
    parent.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    container.addView(this);
  }
  
  @Override
  protected final void openUrl(String url)
  {
    // Each call starts a new thread running OpenUrlTask with this view and the URL, so the web
    // view client's navigation callback does not wait for it.
    new Thread(new OpenUrlTask(this, url)).start();
  }
}
