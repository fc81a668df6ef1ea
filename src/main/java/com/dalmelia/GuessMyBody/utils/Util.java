/*
 * Sizes a layout as a full-width banner at a 320:50 ratio and returns the applied width and
 * height.
 */
package com.dalmelia.GuessMyBody.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class Util
{

   	public static int[] setUpSides(Context ctx, LinearLayout layout)
    {
		int[] sides = new int[2];
	  	DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		int bannerWidth = metrics.widthPixels;
		// Integer division truncates: a width of 1080 gives 54000/320, so the height is 168.
		int bannerHeight = (50*bannerWidth)/320;
		
		sides[0] = bannerWidth;
		sides[1] = bannerHeight;
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(sides[0], sides[1]); 
		
		layout.setLayoutParams(lp);
		return sides;
    }
}
