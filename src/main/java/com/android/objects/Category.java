package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one page of the image list response.
 */
public class Category {

	@SerializedName("statuscode")
	public int statuscode;

	@SerializedName("total_count")
	public String total_count;

	@SerializedName("data")
	public ArrayList<ImageData> imageData = new ArrayList<>();
}
