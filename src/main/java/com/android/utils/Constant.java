package com.android.utils;

import android.os.Environment;

/**
 * Preference keys, request codes and the folder that holds the saved wallpapers.
 */
public class Constant {

	public static String storagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Walls";

	/* Request codes of the storage permission: the settings page, and the action to resume */
	public static final int READ_WRITE_PERMISSION = 101;
	public static final int READ_WRITE_PERMISSION_DOWNLOAD = 102;
	public static final int READ_WRITE_PERMISSION_SET_WALLPAPER = 103;
	public static final int READ_WRITE_PERMISSION_SHARE = 104;

	/* Preference keys */
	public static final String DISABLE_AD = "DISABLE_AD";
	public static final String DISABLE_ACCOUNT = "DISABLE_ACCOUNT";
	public static final String addUnitBannerId = "addUnitBannerId";
	public static final String addUnitFbBannerId = "addUnitFbBannerId";
	public static final String addUnitInterstitialId = "addUnitInterstitialId";
	public static final String addUnitFbInterstitialId = "addUnitFbInterstitialId";
	public static final String FbNativeAd = "FbNativeAd";
}
