/*
 * The message goes into a single-quoted JavaScript string after escapeJsString, and the script
 * calls the handler only if the page has defined it.
 */
package com.valbevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on an arrival notification and hands its message to the live plug-in's root
 * window as uexValbeVo.onNotificationOpen.
 */
public class NotificationOpenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UexMqttObject plugin = UexMqttObject.getInstence();
		// With no live plug-in the tap is dropped and nothing reaches a page.
		if (plugin != null) {
			plugin.evaluateRootWindowScript("javascript:if(" + UexMqttObject.ON_NOTIFICATION_OPEN + "){"
					+ UexMqttObject.ON_NOTIFICATION_OPEN + "('"
					+ UexMqttObject.escapeJsString(intent.getStringExtra("message")) + "');}");
		}
	}
}
