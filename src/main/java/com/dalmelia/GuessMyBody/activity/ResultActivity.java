/*
 * Shows the end-of-round screen: it reads the score that GameActivity put in the intent, submits
 * it to Scoreloop, and updates a status text when the submit callback arrives. It also opens the
 * Scoreloop leaderboards, restarts the game through startAgain, and runs an ad banner while
 * binding FocusService during the visible period.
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
import android.widget.TextView;

import com.am.adlib.FocusService;
import com.am.adlib.ITAdMob;
import com.am.adlib.ads.banner.ITAd;
import com.am.substrate.Substrate;
import com.dalmelia.GuessMyBody.R;
import com.dalmelia.GuessMyBody.utils.Logger;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class ResultActivity extends Activity implements OnScoreSubmitObserver
{
	static final String GAME_SCORE_MESSAGE = "com.dalmelia.GuessMyBody.activity";
    enum Mode {PLAY_NUMBER_OF_LEVELS, MAKE_AS_MUCH_AS_POSSIBLE}
	private TextView		mSubmitResultTextView;
	private Intent mIntent;
	private Mode mMode;
	private long mScoreLong;
	private Button mPlayAgain;
	private ITAd      mITAd;
	
    // The service connection that we use for FocusService binding
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {}
        @Override public void onServiceDisconnected(final ComponentName componentName) {}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Substrate substrate = new Substrate(this, R.layout.activity_result);
        substrate.getAppScreen();
        ViewGroup adPlace = substrate.getAdPlace();
        mIntent = getIntent();
        // Make always "as much as possible"
        mMode = Mode.MAKE_AS_MUCH_AS_POSSIBLE;
        // Defaults to 0 when the extra is missing.
        mScoreLong = mIntent.getLongExtra(ResultActivity.GAME_SCORE_MESSAGE, 0);
        Typeface font = Typeface.createFromAsset(getAssets(), "GLSNECB.TTF");
        mPlayAgain = (Button) findViewById(R.id.btPlayAgain);
        mPlayAgain.setTypeface(font);
        mSubmitResultTextView = (TextView) findViewById(R.id.submittingResult);
        mSubmitResultTextView.setTypeface(font);
        mSubmitResultTextView.setText(R.string.submit_wait);
        // Registered before onGamePlayEnded so that onScoreSubmit is called for this submit; it is
        // removed again in onDestroy.
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
        // The long score becomes a Double value with no level argument; mode 0 is set on it below.
        Score score = new Score(Double.valueOf(mScoreLong), null);
        Logger.i("Scores " + mScoreLong);
        score.setMode(0);
        ScoreloopManagerSingleton.get().onGamePlayEnded(score, Boolean.valueOf(false));

        Button highScores = (Button) findViewById(R.id.btHighScores);
        highScores.setTypeface(font);          
        highScores.setOnClickListener(new View.OnClickListener()
        {
        	@Override
			public void onClick(View arg0)
        	{ 	    	    	
        		Intent intent = new Intent(ResultActivity.this, LeaderboardsScreenActivity.class);
        		startActivity(intent);
        	}
        });		
    	// Add AD
        ITAdMob itAdMob = ITAdMob.start(this);

        mITAd = itAdMob.loadITAd(adPlace);
        mITAd.start();
	}

    /**
     * Takes a View so it can serve as a click handler. It reuses the received intent with its
     * target changed to GameActivity, then finishes this screen so Back skips the old result.
     */
    public void startAgain(View view)
    {
    	mIntent.setClass(this, GameActivity.class);
    	startActivity(mIntent);
    	finish();
    }
    
    @Override
    public void onScoreSubmit(int status, Exception error)
    {  
        if (error == null)
        	mSubmitResultTextView.setText(R.string.submit_success);
        else
        {   
        	Logger.i("Errormes " + error.getMessage() + error.getCause());
        	mSubmitResultTextView.setText(R.string.submit_error);
        }
    }

	@Override
	protected void onDestroy() {
		// The manager outlives this screen, so it must not keep calling it back.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
		if (mITAd != null) {
			mITAd.stop();

			mITAd = null;
		}

		super.onDestroy();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
        // Pairs with bindService in onStart, so each visible period holds exactly one binding.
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
