/*
 * Static helpers over private SharedPreferences files named by the caller. Reads fall back to ""
 * or false, and writes commit synchronously, so a read right after a write sees it. An instance
 * only holds a context; every helper takes its own.
 */
package com.am.adlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences files by name; absent strings read as "" and absent flags as false.
 */
public final class PrefsStore {
	private Context context;

	public PrefsStore(Context context) {
		this.context = context;
	}

	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String file, String key) {
		return prefs(context, file).getString(key, "");
	}

	public static boolean getBoolean(Context context, String file, String key) {
		return prefs(context, file).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String file, String key, boolean value) {
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	/**
	 * Writes every String, Boolean or Integer value in one editor; values of other types are
	 * skipped silently, and a key that is not a String throws ClassCastException.
	 */
	public static void putAll(Context context, String file, Map values) {
		SharedPreferences.Editor editor = prefs(context, file).edit();
		for (Object o : values.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String key = (String) entry.getKey();
			Object value = entry.getValue();
			if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			}
		}
		// commit blocks until written, which the tests rely on when they read right after putAll.
		editor.commit();
	}
}
