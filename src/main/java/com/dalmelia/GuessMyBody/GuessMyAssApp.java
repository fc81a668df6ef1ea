/*
 * Sets up the Scoreloop manager singleton when the application process starts, keyed by a string
 * resource, and destroys it on termination.
 */
package com.dalmelia.GuessMyBody;

import android.app.Application;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class GuessMyAssApp extends Application {

    @Override
    public void onCreate()
    {
        ScoreloopManagerSingleton.init(this, getString(R.string.scoreloop_secret));
    }

    @Override
    public void onTerminate()
    {
        ScoreloopManagerSingleton.destroy();
    }

}
