package com.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Ad ids in use (the compiled defaults, replaced by the server's meta settings) and the store and
 * share intents.
 */
public class ChangeConstants {

	public static String addUnitBannerId = "admob-banner";
	public static String addUnitFbBannerId = "fb-banner";
	public static String addUnitInterstitialId = "admob-interstitial";
	public static String addUnitFbInterstitialId = "fb-interstitial";
	public static String FbNativeAd = "fb-native";

	public static final String TEST_AD_DEVICE_ID_1 = "255FA64BA832CECD660EE9E44BE758D5";
	public static final String TEST_AD_DEVICE_ID_2 = "FCFFB2CF9D519E2E3773579D76A025EA";
	public static final String TEST_AD_DEVICE_ID_3 = "5AE00A92FF093B9143207D1F5D417326";

	public static void openMarketLink(Activity activity) {
		openMarketLink(activity, activity.getPackageName());
	}

	/**
	 * Opens the app's page in the store app, or in the browser when no store app is installed.
	 */
	public static void openMarketLink(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=" + packageName)));
		}
	}

	/**
	 * Offers the saved file to the apps that can send an image.
	 */
	public static void shareImageDialog(Activity activity, String path, String file) {
		try {
			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(Intent.createChooser(intent, "Share via:"));
		} catch (Exception e) {
			Debug.PrintException(e);
		}
	}
}
