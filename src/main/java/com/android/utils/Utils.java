package com.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.objects.ImageData;
import com.ixnotix.walls.MyApplication;
import com.ixnotix.walls.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Utils {

	/**
	 * Saved wallpapers are named PREFIX + id + "_" + file name + ".jpg", as the viewer saves them.
	 */
	private static final String PREFIX = "Christmas_";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static void setPref(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void setPref(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void setPref(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static String getPref(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static int getPref(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static boolean getPref(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	/**
	 * Rewrites a date from one pattern to another; an unreadable date gives "".
	 */
	public static String format(String date, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
		} catch (Exception e) {
			Debug.PrintException(e);
			return "";
		}
	}

	/**
	 * Whole days from the first yyyy-MM-dd date to the second; an unreadable date gives 0.
	 */
	public static int getDayDifference(String fromDate, String toDate) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			long diff = sdf.parse(toDate).getTime() - sdf.parse(fromDate).getTime();
			return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
		} catch (Exception e) {
			Debug.PrintException(e);
			return 0;
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Debug.PrintException(e);
			return 0;
		}
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * A random number from min to max, both included.
	 */
	public static int random(int min, int max) {
		return min + new Random().nextInt(max - min + 1);
	}

	public static ArrayList<String> StringToArray(String value) {
		ArrayList<String> list = new ArrayList<>();
		if (value != null && value.length() > 0) {
			list.addAll(Arrays.asList(value.split(",")));
		}
		return list;
	}

	public static Context GetDialogContext(Activity activity) {
		return activity;
	}

	public static Typeface getBold(Context context) {
		return Typeface.DEFAULT_BOLD;
	}

	public static Typeface getNormal(Context context) {
		return Typeface.DEFAULT;
	}

	public static ImageLoader initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			((MyApplication) context.getApplicationContext()).initImageLoader();
		}
		return imageLoader;
	}

	/**
	 * Makes the storage folder if needed and returns its path, or "" when it can't be made (with
	 * a message when showError is set).
	 */
	public static String CreateDir(Activity activity, boolean showError) {
		File dir = new File(Constant.storagePath);
		if (dir.isDirectory() || dir.mkdirs()) {
			return dir.getAbsolutePath();
		}
		if (showError) {
			((MyApplication) activity.getApplicationContext()).showToast(activity, activity.getString(R.string.Fail_to_create_folder));
		}
		return "";
	}

	/**
	 * The saved wallpapers, newest first.
	 */
	public static ArrayList<ImageData> getFromSdcard() {
		ArrayList<ImageData> list = new ArrayList<>();
		File[] files = new File(Constant.storagePath).listFiles();
		if (files == null) {
			return list;
		}
		Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		for (File file : files) {
			String name = file.getName();
			int split = name.indexOf('_', PREFIX.length());
			if (file.isFile() && name.startsWith(PREFIX) && split > 0) {
				ImageData data = new ImageData();
				data.id = name.substring(PREFIX.length(), split);
				data.file = name.substring(split + 1, name.length() - ".jpg".length());
				data.sdcardPath = file.getAbsolutePath();
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * The saved file of the wallpaper with this id, or "" when it isn't saved.
	 */
	public static String getSDCardPath(Context context, String id) {
		File[] files = new File(Constant.storagePath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().startsWith(PREFIX + id + "_")) {
					return file.getAbsolutePath();
				}
			}
		}
		return "";
	}

	public static boolean isPhotoExistInSDCard(Context context, String id) {
		return getSDCardPath(context, id).length() > 0;
	}

	public static void deletefromSDCard(Activity activity, File file) {
		if (file.delete()) {
			((MyApplication) activity.getApplicationContext()).refreshdeleteGallery(file);
		}
	}

	public static void refreshGallery(Activity activity, File file) {
		((MyApplication) activity.getApplicationContext()).refreshGallery(file);
	}

	public static void changeCalLocationService(boolean enable, Context context) {
		setPref(context, "cal_location_service", enable);
	}

	public static boolean IsAccountDisabled(Context context) {
		return getPref(context, Constant.DISABLE_ACCOUNT, false);
	}

	public static boolean IsAdViewDisabled(Context context) {
		return getPref(context, Constant.DISABLE_AD, false);
	}

	/**
	 * Ads start once show_ad_after_days days have passed since the first launch.
	 */
	public static boolean checkForAdLoad(Context context) {
		String first = format(getPref(context, "last_user_ad_update_date", format(new Date().getTime(), "dd-MM-yyyy")), "dd-MM-yyyy", "yyyy-MM-dd");
		String today = format(new Date().getTime(), "yyyy-MM-dd");
		return getDayDifference(first, today) >= getPref(context, "show_ad_after_days", 0);
	}

	/**
	 * 1 (AdMob) or 2 (Facebook), drawn by the stored ratios.
	 */
	public static int getRandomAd(Context context) {
		int google = getPref(context, "google_ad_ratio", 100);
		int facebook = getPref(context, "facebook_ad_ratio", 0);
		if (google + facebook <= 0) {
			return 1;
		}
		return random(1, google + facebook) <= google ? 1 : 2;
	}

	public static void incrementCommonCounter(Context context) {
		setPref(context, "Common_Counter", getPref(context, "Common_Counter", 0) + 1);
	}

	public static void incrementAdCounter(Context context) {
		setPref(context, "ad_counter_progress", getPref(context, "ad_counter_progress", 0) + 1);
	}

	public static void resetAdCounter(Context context) {
		setPref(context, "ad_counter_progress", 0);
	}

	public static boolean canShowAd(Context context) {
		return getPref(context, "Common_Counter", 0) >= getPref(context, "interstitial_position", 7);
	}

	public static void incrementRotateAdCounter(Context context) {
		setPref(context, "rotate_ad_counter", getPref(context, "rotate_ad_counter", 0) + 1);
	}

	/**
	 * True every rotate_position calls of incrementRotateAdCounter; the counter then starts over.
	 */
	public static boolean canShowRotateAd(Context context) {
		if (getPref(context, "rotate_ad_counter", 0) >= getPref(context, "rotate_position", 3)) {
			setPref(context, "rotate_ad_counter", 0);
			return true;
		}
		return false;
	}
}
