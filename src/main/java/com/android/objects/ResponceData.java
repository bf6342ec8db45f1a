package com.android.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the meta settings response.
 */
public class ResponceData {

	@SerializedName("statuscode")
	public int statuscode;

	@SerializedName("disabled_ad")
	public int disabled_ad;

	@SerializedName("meta_values")
	public MetaValuesData meta_values;
}
