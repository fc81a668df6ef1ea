/*
 * Runs one timed round of a picture-matching game: a main picture is shown and the player taps its
 * match in a grid of shuffled thumbnails, scoring +10 for a hit and -5 for a miss. After each tap,
 * grid clicks are locked for 300 ms, then a new main picture and a new grid are drawn, with
 * includeMainPic putting the main index into the grid. A java.util.Timer fires every second and,
 * on the UI thread, advances mCount and the CounterBarView until MAX_TIME ticks end the round.
 * showScores hands the score to ResultActivity and closes this screen. isGameRunning, cleared in
 * onStop and set in onStart, gates both the clock and the clicks.
 */
package com.dalmelia.GuessMyBody.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.am.adlib.FocusService;
import com.am.adlib.ITAdMob;
import com.am.adlib.ads.banner.ITAd;
import com.am.substrate.Substrate;
import com.dalmelia.GuessMyBody.R;
import com.dalmelia.GuessMyBody.adapter.SmallPicturesAdapter;
import com.dalmelia.GuessMyBody.utils.Logger;
import com.dalmelia.GuessMyBody.utils.Util;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends Activity
{
    static final String GAME_MODE_MESSAGE = "com.everyme.BodyQuiz.activity";
	static final int DIALOG_PROGRESS = 0;
    static final int DIALOG_SUBMITTED = 1;
    static final int DIALOG_FAILED = 2;
    static final int LEVELS_TO_PLAY = 50;
    public static final long TIME_TO_PLAY = 60000;
    private static final int PLUS_VALUE = 10;
    private static final int MINUS_VALUE = 5;
    /**
     * Round length in one-second timer ticks; CounterBarView also divides by it to size its wipe.
     */
    public static final int MAX_TIME = 60;

	/**
	 * mIndexMainPic and the grid entries are positions in this array, and a clicked view's tag is
	 * compared against the same positions.
	 */
	public static int[] sSmallPicIds = {
		R.drawable.pic1_1,
	    R.drawable.pic2_1,
	    R.drawable.pic3_1,
	    R.drawable.pic4_1,
	    R.drawable.pic5_1,
	    R.drawable.pic6_1,
	    R.drawable.pic7_1, 
	    R.drawable.pic8_1,
	    R.drawable.pic9_1,
	    R.drawable.pic10_1,
	    R.drawable.pic11_1,
	    R.drawable.pic12_1,
	    R.drawable.pic13_1,
	    R.drawable.pic14_1,
	    R.drawable.pic15_1,
	    R.drawable.pic16_1,
	    R.drawable.pic17_1,
	    R.drawable.pic18_1,
	    R.drawable.pic19_1,
	    R.drawable.pic20_1,
	    R.drawable.pic21_1,   
	    R.drawable.pic22_1,
	    R.drawable.pic23_1,
	    R.drawable.pic24_1,
	    R.drawable.pic25_1,
	    R.drawable.pic26_1,
	    R.drawable.pic27_1,
	    R.drawable.pic28_1,
	    R.drawable.pic29_1,
	    R.drawable.pic30_1,
	    R.drawable.pic31_1,   
	    R.drawable.pic32_1,
	    R.drawable.pic33_1,
	    R.drawable.pic34_1,
	    R.drawable.pic35_1,
	    R.drawable.pic36_1,
	    R.drawable.pic37_1,
	    R.drawable.pic38_1,
	    R.drawable.pic39_1,
	    R.drawable.pic40_1,
	    R.drawable.pic41_1,   
	    R.drawable.pic42_1,
	    R.drawable.pic43_1,
	    R.drawable.pic44_1,
	    R.drawable.pic45_1,
	    R.drawable.pic46_1,
	    R.drawable.pic47_1,
	    R.drawable.pic48_1,
	    R.drawable.pic49_1,
	    R.drawable.pic50_1,
	    };

	private SmallPicturesAdapter mAdapter;
	private GridView mButtonsGridView;
	private Random mRandom = new Random();
	private int mIndexMainPic;
	private ImageView mMainImage;
	private int mPointsCounter;
	private TextView mCounter;
	private int mPicCount;
	private CounterBarView mBarView;
	private boolean isGameRunning;
	/**
	 * Seconds elapsed in the round, incremented only while isGameRunning is true.
	 */
	private int mCount;
	private LinearLayout mBannerHolder;
	/**
	 * Cleared on each tap and set again by the delayed runnable, so only one tap is scored per
	 * picture.
	 */
	private boolean isCanBeTouched;
	private ITAd      mITAd;
	private Timer mTimer;
	private MediaPlayer mCorrectSound;
	private MediaPlayer mIncorrectSound;
	
    // The service connection that we use for FocusService binding
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {}
        @Override public void onServiceDisconnected(final ComponentName componentName) {}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
        Substrate substrate = new Substrate(this, R.layout.activity_game);
        substrate.getAppScreen();
        ViewGroup adPlace = substrate.getAdPlace();
		// The main picture is chosen before initButtonsGridView's shuffle so that the grid
		// includes it.
		mIndexMainPic = getRandomMainPic();
		initButtonsGridView();
		isCanBeTouched = true;
		mPointsCounter = 0;
		// Assigned after initButtonsGridView, which works because it is only read inside the click
		// runnable, after a tap.
		mPicCount = sSmallPicIds.length;
		mMainImage = (ImageView) findViewById(R.id.ivMainPic);
		mMainImage.setImageResource(sSmallPicIds[mIndexMainPic]);
		mCounter = (TextView) findViewById(R.id.tvCounter);
		Typeface font = Typeface.createFromAsset(getAssets(), "GLSNECB.TTF");
		mCounter.setTypeface(font);
		mBarView = (CounterBarView) findViewById(R.id.cvCounter);
		isGameRunning = true;
		mCount = 0;
		// Started last, once mBarView is found, since every tick calls it; the first tick comes
		// one second after this call.
		updateCounterBar();
		
    	// Add AD	
    	mBannerHolder = (LinearLayout) findViewById(R.id.llBanner);
		Util.setUpSides(this, mBannerHolder);
        ITAdMob itAdMob = ITAdMob.start(this);

        mITAd = itAdMob.loadITAd(adPlace);
        mITAd.start();
	}

	private void initButtonsGridView()
	{
		// Set the adapter
		mButtonsGridView = (GridView) findViewById(R.id.gvAsses);
		mAdapter = new SmallPicturesAdapter(this);
		mAdapter.setRandomArray(getRandomIndices());
		mButtonsGridView.setAdapter(mAdapter);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mCorrectSound = MediaPlayer.create(this, R.raw.correct);
		mIncorrectSound = MediaPlayer.create(this, R.raw.incorrect);
		mButtonsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
			{
				if (isGameRunning)
				{
					if (isCanBeTouched)
					{
						final ImageView border = (ImageView) view.findViewById(R.id.ivFrameMain);
						// Posted before the scoring below but run 300 ms later on the UI thread,
						// so it shows the already-updated score. It picks the new main picture
						// before calling getRandomIndices, which reads mIndexMainPic.
						mButtonsGridView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								border.setImageResource(R.drawable.guess_frame_pick_red);
								mIndexMainPic = getRandomMainPic();
								mAdapter.setRandomArray(getRandomIndices());
								mCounter.setText(String.valueOf(mPointsCounter));
								mAdapter.notifyDataSetChanged();
								if (mIndexMainPic < mPicCount)
								{
									mMainImage.setImageResource(sSmallPicIds[mIndexMainPic]);
								}
								else
								{
									mIndexMainPic = 0;
									mMainImage.setImageResource(sSmallPicIds[mIndexMainPic]);
								}
								isCanBeTouched = true;
							}
						}, 300);
						Logger.i("Clicked " + view.getTag());
						// The tag is parsed as an int picture index. For example, with a score of
						// 20 a miss gives 15 and a hit gives 30; the score can go below zero.
						if (mIndexMainPic == Integer.parseInt(view.getTag().toString()))
						{
							mPointsCounter = mPointsCounter + PLUS_VALUE;
							border.setImageResource(R.drawable.guess_frame_pick_green);
							mCorrectSound.start();
						}
						else
						{
							mPointsCounter = mPointsCounter - MINUS_VALUE;
							border.setImageResource(R.drawable.guess_frame_pick_yellow);
							mIncorrectSound.start();
						}
						isCanBeTouched = false;
					}
				}
				else
				{
					// Once the clock has stopped, any tap leads to the results screen.
					showScores();
				}
			}
		});
	}

	private int[] getRandomIndices() {
		int[] ar = new int[sSmallPicIds.length];
		for (int i = 0; i < sSmallPicIds.length; i++)
		{
			ar[i] = i;
		}
		// Shuffle the indices
		for (int i = ar.length - 1; i > 0; i--)
		{
			// Fisher-Yates step: index is uniform over 0..i, so every ordering is equally likely.
			int index = mRandom.nextInt(i + 1);
			int tmp = ar[index];
			ar[index] = ar[i];
			ar[i] = tmp;
		}
		int[] arrayForGrid = new int[SmallPicturesAdapter.GRID_NUM];
		int j = 0;
		// The first GRID_NUM shuffled values other than the main index.
		for (int i = 0; j < SmallPicturesAdapter.GRID_NUM && i < ar.length; i++)
		{
			if (ar[i] != mIndexMainPic)
			{
				arrayForGrid[j] = ar[i];
				j++;
			}
		}
		// The filter above leaves the main index out, so includeMainPic writes it into one slot
		// chosen at random.
		ar = arrayForGrid;
		ar = includeMainPic(ar);
		ar = includeMainPic(ar);

		return ar;
	}

	/**
	 * Scans the first GRID_NUM entries for mIndexMainPic. If it is absent, it overwrites a slot
	 * drawn from 0 to 7, so the array needs at least eight entries; if it is present, the array is
	 * returned unchanged.
	 */
	private int[] includeMainPic(int[] ar)
	{
		boolean hasMainPic = false;
		// Make sure the main picture index is in the array
		for (int i = 0; i < SmallPicturesAdapter.GRID_NUM; i++)
		{
			if (ar[i] == mIndexMainPic)
			{
				hasMainPic = true;
			}
		}
		if (!hasMainPic)
		{
			// No, we don't have the necessary Index in array
			int index = mRandom.nextInt(8);
			ar[index] = mIndexMainPic;
		}
		return ar;
	}

	public void showScores()
	{
		Intent intent = new Intent(this, ResultActivity.class);
		
		// Sent as a long to match getLongExtra in ResultActivity; finish() keeps Back from
		// returning to the ended round.
		intent.putExtra(ResultActivity.GAME_SCORE_MESSAGE, (long) mPointsCounter);
		startActivity(intent);
		finish();
	}

	public void updateCounterBar()
	{
		// Timer runs off the UI thread, so updates are sent through runOnUiThread; it is cancelled
		// in onDestroy.
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run()
			{
				runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						if (isGameRunning)
						{
							mCount++;
							mBarView.tick();
							// After 60 ticks isGameRunning goes false, so later ticks do nothing
							// and showScores runs only once from here.
							if (mCount >= MAX_TIME)
							{
								isGameRunning = false;
								showScores();
							}
						}
					}
				});
			}
		}, 1000, 1000);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Freezes the clock and clicks while the screen is hidden; the unbind pairs with the bind
		// in onStart.
		isGameRunning = false;
        unbindService(mConnection);	
	}
	
	public int getRandomMainPic()
	{
		// Uniform over 0 to 49, one value for each entry of sSmallPicIds.
		return mRandom.nextInt(sSmallPicIds.length);
	}
	

    @Override
	protected void onDestroy() {
		// Cancelling stops further ticks before the sound players are released.
		mTimer.cancel();
		mCorrectSound.release();
		mIncorrectSound.release();
		if (mITAd != null) {
			mITAd.stop();
			mITAd = null;
		}

		super.onDestroy();
	}

	@Override
    protected void onStart()
    {
        super.onStart();
        // The clock, paused in onStop, runs again when the player returns.
        isGameRunning = true;
        Intent intent = new Intent(this, FocusService.class);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }
}
