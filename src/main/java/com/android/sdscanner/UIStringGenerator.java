package com.android.sdscanner;

import android.content.Context;

/**
 * A text for the screen, kept as a string resource with its arguments (or as plain text) until a
 * Context turns it into a String.
 */
public class UIStringGenerator {

	private int resId;
	private Object[] args;
	private String text;

	public UIStringGenerator(int resId, Object... args) {
		this.resId = resId;
		this.args = args;
	}

	public UIStringGenerator(String text) {
		this.text = text;
	}

	public String toString(Context context) {
		return text != null ? text : context.getString(resId, args);
	}
}
