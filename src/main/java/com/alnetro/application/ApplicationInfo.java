/*
 * Holds one log tag and writes info lines through android.util.Log. The constructor's tag is used
 * until initLog replaces it, and analysis always logs under whichever tag was set last;
 * getSdkVersion reads Build.VERSION.SDK_INT on each call.
 */
package com.alnetro.application;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * The app's details for the AlneTro helpers: its SDK level, and a log written through
 * android.util.Log.
 */
public class ApplicationInfo {

	private String logTag;

	/**
	 * @param logTag
	 *            the log's tag until initLog sets one; null for none
	 */
	public ApplicationInfo(Context context, String logTag) {
		this.logTag = logTag;
	}

	/**
	 * sets up the log of a helper class under the given tag
	 */
	public void initLog(String className, String tag, Context context) {
		logTag = tag;
		Log.i(logTag, className + " started in " + context.getPackageName());
	}

	/**
	 * @return the device's SDK level
	 */
	public int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * logs the SDK level the helper runs on
	 */
	public void analysis(String tag, int sdkVersion) {
		// The tag argument only goes into the message text; the entry itself is written under the
		// logTag field.
		Log.i(logTag, tag + " runs on SDK " + sdkVersion);
	}
}
