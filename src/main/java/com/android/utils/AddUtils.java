package com.android.utils;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.ixnotix.walls.MyApplication;

/**
 * The banner that all screens share, held by MyApplication.
 */
public class AddUtils {

	private static MyApplication app(Context context) {
		return (MyApplication) context.getApplicationContext();
	}

	public static void loadAdd(Context context) {
		app(context).loadAdd(context);
	}

	public static AdView getAdView(Context context) {
		return app(context).getAdView(context);
	}

	public static boolean isAdloaded(Context context) {
		return app(context).isAdloaded();
	}

	public static boolean isAdNotNull(Context context) {
		return app(context).isAdNotNull();
	}

	/**
	 * Starts a load unless one is loaded or still loading.
	 */
	public static void checkForloadAdd(Context context) {
		if (!app(context).isAdloading()) {
			app(context).loadAdd(context);
		}
	}

	public static void addDestory(Context context) {
		app(context).addDestory(context);
	}

	public static void resumeAdd(Context context) {
		app(context).resumeAdd();
	}

	public static void pauseAdd(Context context) {
		app(context).pauseAdd();
	}
}
