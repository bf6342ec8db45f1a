package com.android.objects;

/**
 * One entry of the meta settings' "ad_data" list. The app reads none of its fields.
 */
public class AddData {
}
