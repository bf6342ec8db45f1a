package com.android.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logging helpers; every caught exception ends here.
 */
public class Debug {

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public static void PrintException(Exception e) {
		Log.e("Exception", Log.getStackTraceString(e));
	}

	public static void printStackTrace(Context context, String tag, Exception e) {
		Log.e(tag, context.getClass().getSimpleName() + ": " + Log.getStackTraceString(e));
	}
}
