/*
 * Shows the start menu: one button opens GameActivity and another the Scoreloop leaderboards, both
 * styled with a font from assets. An ad banner is loaded into the Substrate ad area in onCreate
 * and stopped in onDestroy. FocusService is bound in onStart and unbound in onStop.
 */
package com.dalmelia.GuessMyBody.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.am.adlib.FocusService;
import com.am.adlib.ITAdMob;
import com.am.adlib.ads.banner.ITAd;
import com.am.substrate.Substrate;
import com.dalmelia.GuessMyBody.R;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

public class StartActivity extends Activity {

	private ITAd      mITAd;
	
    // The service connection that we use for FocusService binding
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {}
        @Override public void onServiceDisconnected(final ComponentName componentName) {}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Substrate substrate = new Substrate(this, R.layout.activity_start);
        substrate.getAppScreen();
        ViewGroup adPlace = substrate.getAdPlace();
		Typeface font = Typeface.createFromAsset(getAssets(), "GLSNECB.TTF");
		Button playBtn = (Button) findViewById(R.id.btPlay);
		playBtn.setTypeface(font);		
		playBtn.setOnClickListener(new View.OnClickListener()
        {
        	@Override
			public void onClick(View arg0)
        	{
        		// This screen is not finished, so it stays on the back stack while GameActivity
        		// and ResultActivity finish themselves when moving on.
        		Intent intent = new Intent(StartActivity.this, GameActivity.class);
        		startActivity(intent);
        	}
        });
		Button highScores = (Button) findViewById(R.id.btHighScores);
		highScores.setTypeface(font);		
		highScores.setOnClickListener(new View.OnClickListener()
        {
        	@Override
			public void onClick(View arg0)
        	{    	    	
        		Intent intent = new Intent(StartActivity.this, LeaderboardsScreenActivity.class);
        		startActivity(intent);
        	}
        });
		
    	// Add AD
        ITAdMob itAdMob = ITAdMob.start(this);

        mITAd = itAdMob.loadITAd(adPlace);
        mITAd.start();
	}

	@Override
	protected void onDestroy()
	{
		// The null check and reset make a second stop a no-op.
		if (mITAd != null)
		{
			mITAd.stop();

			mITAd = null;
		}

		super.onDestroy();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
        // Matches bindService in onStart; unbinding without a prior bind would throw
        // IllegalArgumentException.
        unbindService(mConnection);		
	}
	
	@Override
    protected void onStart()
    {
        super.onStart();
        Intent intent = new Intent(this, FocusService.class);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }	
}
