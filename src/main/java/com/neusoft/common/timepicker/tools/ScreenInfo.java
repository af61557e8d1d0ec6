/*
 * Reads the current display height in pixels from the context's DisplayMetrics on each call, so it
 * follows rotation.
 */
package com.neusoft.common.timepicker.tools;

import android.content.Context;

/**
 * The screen's size, which the time picker sizes its wheels' text from.
 */
public class ScreenInfo {

	private final Context context;

	public ScreenInfo(Context context) {
		this.context = context;
	}

	/**
	 * @return the screen's height in pixels
	 */
	public int getHeight() {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
