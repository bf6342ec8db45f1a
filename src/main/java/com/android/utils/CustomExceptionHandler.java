package com.android.utils;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

/**
 * Writes the stack trace of an uncaught exception to crash.txt in the app's files folder, then
 * hands the exception on to the handler that was the default before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;
	private File crashFile;

	public CustomExceptionHandler(Activity activity) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		crashFile = new File(activity.getFilesDir(), "crash.txt");
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try (FileWriter writer = new FileWriter(crashFile, true)) {
			writer.write(Log.getStackTraceString(ex) + "\n");
		} catch (Exception e) {
			Debug.PrintException(e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
