/*
 * Stand-in for the hybrid-app engine's resource helper, which can't be had: resolves a resource
 * name to its id in the running app, 0 when there is none.
 */
package org.zywx.wbpalmstar.engine.universalex;

import android.app.ActivityThread;
import android.content.Context;

public class EUExUtil {

	public static int getResLayoutID(String name) {
		return getResID(name, "layout");
	}

	public static int getResIdID(String name) {
		return getResID(name, "id");
	}

	public static int getResDrawableID(String name) {
		return getResID(name, "drawable");
	}

	private static int getResID(String name, String type) {
		Context context = ActivityThread.currentApplication();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
