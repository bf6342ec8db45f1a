package com.android.objects;

import com.google.gson.annotations.SerializedName;

/**
 * One wallpaper: the server's id and file name, and the saved file's path once it is on the card.
 */
public class ImageData {

	@SerializedName("id")
	public String id;

	@SerializedName("file")
	public String file;

	public String sdcardPath;
}
