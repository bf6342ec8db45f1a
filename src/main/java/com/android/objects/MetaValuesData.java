/*
 * Holds the remote app configuration that Gson fills from JSON, matching each key in
 * @SerializedName to its field. It covers ad unit ids for two ad networks, the ratio between them,
 * a list of ad entries, progress display settings, placement strings, a rate-us count and app
 * update details.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MetaValuesData {
	
	@SerializedName("fb_ad_id")
	public FbAdId fb_ad_id;
	
	@SerializedName("admob_ad_id")
	public AdmobAdId admob_ad_id;
	
	@SerializedName("ad_ratio")
	public AdRatio ad_ratio;
	
	/**
	 * Starts as an empty list, so it is still empty rather than null when the JSON has no
	 * "ad_data" key.
	 */
	@SerializedName("ad_data")
	public ArrayList<AddData> addDatas=new ArrayList<>();
	
	@SerializedName("show_progress")
	public int show_progress;
	
	@SerializedName("progress_delay")
	public int progress_delay;
	
	@SerializedName("rotate_position")
	public String rotate_position;
	
	@SerializedName("direct_position")
	public String direct_position;
	
	@SerializedName("interstitial_position")
	public String interstitial_position;
	
	@SerializedName("rate_us_count")
	public int rate_us_count;
	
	/**
	 * The JSON key "current_app_version" is stored under a different field name.
	 */
	@SerializedName("current_app_version")
	public int current_version_code;
	
	/**
	 * Read as an int, not a boolean, so callers compare it against a number.
	 */
	@SerializedName("is_update")
	public int update_app;
	
	@SerializedName("update_app_url")
	public String update_url;
	
	@SerializedName("reload_ad_view")
	public int reload_ad_view;
	
	@SerializedName("rotate_data")
	public int rotate_data;
	
	@SerializedName("show_ad_after_days")
	public String show_ad_after_days;
	
	public class AdRatio{
		
		@SerializedName("google")
		public int google_ad_ratio;
		
		@SerializedName("facebook")
		public int facebook_ad_ratio;
	}
	
	public class AdmobAdId{
		
		@SerializedName("banner")
		public String banner;
		
		@SerializedName("interstitial")
		public String interstitial;
	}
	
	public class FbAdId{
		
		@SerializedName("native")
		public String nativefb;

		@SerializedName("interstitial")
		public String interstitial;
		
		@SerializedName("banner")
		public String banner;
	}
	
}
