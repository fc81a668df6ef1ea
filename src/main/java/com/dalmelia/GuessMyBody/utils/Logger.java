/*
 * Writes info-level log lines under one fixed tag.
 */
package com.dalmelia.GuessMyBody.utils;

import android.util.Log;

public class Logger
{
	private static final String TAG = "GuessMyBody";

	public static void i(String message)
	{
		Log.i(TAG, message);
	}
}
