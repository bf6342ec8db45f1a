package com.android.healper;

import android.content.Context;

import com.android.objects.ImageData;
import com.android.utils.Utils;
import com.ixnotix.walls.R;
import com.loopj.android.http.RequestParams;

/**
 * Requests and URLs of the server. Its address is the string resource server_url, which the
 * "server_url" preference overrides.
 */
public class DataUrls {

	public static String getServerUrl(Context context) {
		return Utils.getPref(context, "server_url", context.getString(R.string.server_url));
	}

	public static RequestParams getawstart(Context context) {
		RequestParams params = new RequestParams();
		params.put("package_name", context.getPackageName());
		params.put("version_code", "" + Utils.getAppVersionCode(context));
		return params;
	}

	public static String getUrlAwstart(Context context) {
		return getServerUrl(context) + "awstart";
	}

	public static RequestParams getimages(Context context, String start, String count) {
		RequestParams params = new RequestParams();
		params.put("start", start);
		params.put("count", count);
		return params;
	}

	public static String getUrlAwimages(Context context) {
		return getServerUrl(context) + "awimages";
	}

	public static String getUrlMoreApps(Context context) {
		return getServerUrl(context) + "moreapps";
	}

	/**
	 * A saved file is read from the card. Otherwise the server scales the image to size pixels
	 * high; size 0 asks for the image as it is stored.
	 */
	public static String getImageUrl(Context context, ImageData photo, int size, boolean fromSdcard) {
		if (fromSdcard) {
			return "file://" + photo.sdcardPath;
		}
		return getServerUrl(context) + "images/" + photo.file + (size > 0 ? "?height=" + size : "");
	}

	public static String getDownloadSaveImageUrl(Context context, ImageData photo, int height, int width) {
		return getServerUrl(context) + "images/" + photo.file + "?height=" + height + "&width=" + width;
	}
}
