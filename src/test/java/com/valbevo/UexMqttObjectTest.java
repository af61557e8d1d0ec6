/*
 * Runs the uexValbeVo plug-in end to end against a real broker: login, subscribe, then publish to
 * the same topic so that the message comes back. The arriving message must reach the page and post
 * a notification whose content intent, when sent, brings onNotificationOpen through
 * NotificationOpenReceiver, and logout must succeed. The second test points the meta-data at a
 * port with no broker and expects the login to fail.
 */
package com.valbevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zywx.wbpalmstar.engine.Start;

/** Needs the MQTT broker on 127.0.0.1:1883, as .ci/run starts it. */
@RunWith(RobolectricTestRunner.class)
public class UexMqttObjectTest {

	/**
	 * Callbacks carry two zeros ahead of the data string.
	 */
	private static String cb(String name, String data) {
		return "javascript:if(uexValbeVo." + name + "){uexValbeVo." + name + "(0,0,'" + data + "');}";
	}

	@Test
	public void logsInSubscribesPublishesReceivesOpensAndLogsOut() throws Exception {
		Start page = new Start().open();
		page.call("uexValbeVo.loginMqtt('user1')");
		page.await(cb("cbLoginMqtt", "success"));
		page.call("uexValbeVo.subscribe('orders')");
		page.await(cb("cbSubscribe", "success"));
		// Double quotes let the apostrophe through Start's argument parser; the page must then get
		// it escaped as \'.
		page.call("uexValbeVo.publish('orders', \"it's 1\")");
		page.await(cb("cbPublish", "publish success"));
		page.await("javascript:if(uexValbeVo.onReceiveNotification){uexValbeVo.onReceiveNotification('it\\'s 1');}");

		NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("抢单", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Sending the content intent delivers the tap the same way the notification would.
		notification.contentIntent.send();
		page.await("javascript:if(uexValbeVo.onNotificationOpen){uexValbeVo.onNotificationOpen('it\\'s 1');}");

		page.call("uexValbeVo.logoutMqtt()");
		page.await(cb("cbLogoutMqtt", "success"));
	}

	@Test
	public void loginFailsWithNoBrokerListening() throws Exception {
		Start page = new Start().open();
		// Changed before the first call creates the plug-in; port 1 has no broker, so the connect
		// fails.
		shadowOf(page.activity.getPackageManager()).getInternalMutablePackageInfo(page.activity.getPackageName())
				.applicationInfo.metaData.putString("mqtt_server_uri", "tcp://127.0.0.1:1");
		page.call("uexValbeVo.loginMqtt('user2')");
		page.await(cb("cbLoginMqtt", "failed"));
	}
}
