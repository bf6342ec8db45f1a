/*
 * Gson model, also Java-serializable, for a list of apps: a status code plus entries whose JSON
 * "id" is kept as package_name.
 */
package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MoreApps implements Serializable{

	@SerializedName("statuscode")
	public int statuscode;
	
	@SerializedName("data")
	public ArrayList<AppData> appDatas=new ArrayList<>();
	
	public static class AppData implements Serializable{
		
		@SerializedName("id")
		public String package_name;
		
		@SerializedName("name")
		public String name;
	}
}
