/*
 * Draws a countdown bar that empties from right to left. A full-bar image is layered over an
 * empty-bar image, and each tick erases a wider strip from the right of the full one so the empty
 * one shows through. GameActivity calls tick once per timer second, and its MAX_TIME sets how many
 * steps the bar takes.
 */
package com.dalmelia.GuessMyBody.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalmelia.GuessMyBody.R;

public class CounterBarView extends View {

	private Bitmap mBackGroundBtmp = BitmapFactory.decodeResource(getResources(), R.drawable.guess_timebar_empty);
	/**
	 * Copied as a mutable ARGB_8888 bitmap because mCanvasOverlay draws into it. The erasing is
	 * kept between draws, so the cleared strip only ever grows.
	 */
	private Bitmap mOverlayTopBtmp = BitmapFactory.decodeResource(getResources(), R.drawable.guess_timebar_full).copy(Bitmap.Config.ARGB_8888, true);
	private Canvas mCanvasOverlay = new Canvas(mOverlayTopBtmp);
	private Paint mPaintWipe = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mTicks;
	private static final int MARGIN = 20;
	
	public CounterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// SRC_OUT with a transparent source leaves fully transparent pixels wherever it paints, so
		// drawRect with this paint erases rather than fills.
		mPaintWipe.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		mPaintWipe.setColor(Color.TRANSPARENT);	
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true; // сообщим анроиду что мы обработали нажатие-отпускание
    }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Multiplied before dividing, so after MAX_TIME ticks all but MARGIN px are cleared.
		int left = (this.mBackGroundBtmp.getWidth() - MARGIN) * mTicks / GameActivity.MAX_TIME;
		canvas.drawBitmap(mBackGroundBtmp , 0, this.getHeight() / 2 - mBackGroundBtmp.getHeight() / 2, null);
		// Clears from x = width - left to the right edge. For example, with a 220 px wide image at
		// tick 30, left = 200 * 30 / 60 = 100, so x 120 to 220 is wiped.
		mCanvasOverlay.drawRect(mBackGroundBtmp.getWidth() - left, 0, mBackGroundBtmp.getWidth(), mBackGroundBtmp.getHeight(), mPaintWipe);
		canvas.drawBitmap(mOverlayTopBtmp , 0, this.getHeight() / 2 - mBackGroundBtmp.getHeight() / 2, null);
	}

	// Advances the bar one step a clock tick; other redraws leave it where it is.
	public void tick() {
		mTicks++;
		invalidate();
	}
}
