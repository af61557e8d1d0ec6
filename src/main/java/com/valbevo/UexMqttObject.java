/*
 * Plugin that connects a JavaScript page to an MQTT push service. loginMqtt, subscribe, publish
 * and logoutMqtt forward to the shared AlneTro_MqttService, and each outcome returns as a string
 * to a uexValbeVo.cb* callback. The constructor stores itself in a static field, so getInstence
 * returns the most recently constructed instance. Every arriving message raises a status-bar
 * notification whose tap broadcasts the payload, and is also passed as a string to
 * uexValbeVo.onReceiveNotification in the root window.
 */
package com.valbevo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alnetro.mqttservice.AlneTro_MqttService;
import com.alnetro.mqttservice.OriginActionListener;

import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

public class UexMqttObject extends EUExBase {

	static final String ON_NOTIFICATION_RECEIVED = "uexValbeVo.onReceiveNotification";
	static final String ON_NOTIFICATION_OPEN = "uexValbeVo.onNotificationOpen";

	static final String func_cbloginmqtt_callback = "uexValbeVo.cbLoginMqtt";
	static final String func_cblogoutmqtt_callback = "uexValbeVo.cbLogoutMqtt";
	static final String func_cbsubscribe_callback = "uexValbeVo.cbSubscribe";
	static final String func_cbpublish_callback = "uexValbeVo.cbPublish";
	private static UexMqttObject instence = null;

	private AlneTro_MqttService mqttService;

	public UexMqttObject(Context context, EBrowserView view) {
		super(context, view);
		instence = this;
		// Listeners are registered during construction, before the page can call loginMqtt.
		mqttInit();
	}

	public static UexMqttObject getInstence() {
		return instence;
	}

	public void mqttInit() {

		mqttService = AlneTro_MqttService.sharedMessenger();
		mqttService.initProperties(mContext);

		mqttService.setOnMessageArrivedListenerForLogin(new AlneTro_MqttService.OnMessageArrivedListenerForLogin() {

			@Override
			public void onMessageArrived(String topic, MqttMessage message) {
				try {
					NotificationManager nm = (NotificationManager) mContext
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification n = new Notification();
					n.icon = EUExUtil.getResDrawableID("plugin_uexmqttplugin_notification");
					Intent it = new Intent(
							"com.mqtt.intent.NOTIFICATION_OPENED");
					 n.defaults = Notification.DEFAULT_SOUND;
					 n.audioStreamType = Notification.STREAM_DEFAULT;
					n.flags = Notification.FLAG_AUTO_CANCEL;

					Bundle mBundle = new Bundle();
					// The payload bytes are decoded with the platform default charset.
					mBundle.putString("message", new String(message.getPayload()));
					it.putExtras(mBundle);

					PendingIntent pi = PendingIntent.getBroadcast(mContext, 0,
							it, 0);

					n.setLatestEventInfo(mContext, "抢单", "您有一条抢单信息", pi);
					// The id comes from the same resource lookup every time, so a new message
					// replaces the earlier notification rather than adding another.
					nm.notify(EUExUtil.getResDrawableID("R.drawable.plugin_uexmqttplugin_notification"), n);

				} catch (Exception e) {
					// A failure while notifying is only logged; the JavaScript dispatch below
					// still runs.
					Log.e("UexMqttObject onMessageArrived", e.getMessage());
				}

				// The payload is escaped so that quotes, backslashes and line breaks cannot end
				// the single-quoted literal. The if guard skips the call when the page has not
				// defined the handler.
				String js = "javascript:if(uexValbeVo.onReceiveNotification){uexValbeVo.onReceiveNotification('"
						+ escapeJsString(new String(message.getPayload())) + "');}";
				evaluateRootWindowScript(js);
			}
		});

		mqttService.setOnLoginListener(new AlneTro_MqttService.OnLoginListener() {

			@Override
			public void onLogin(boolean isSuccess, Throwable throwable) {

				if (isSuccess) {
					jsCallback(func_cbloginmqtt_callback, 0,
							0, "success");
				} else {
					jsCallback(func_cbloginmqtt_callback, 0,
							0, "failed");
				}
			}
		});

		mqttService.setOnLogoutListener(new AlneTro_MqttService.OnLogoutListener() {

			@Override
			public void onLogout(boolean isSuccess, Throwable throwable) {

				if (isSuccess) {
					jsCallback(func_cblogoutmqtt_callback, 0,
							0, "success");
				} else {
					jsCallback(func_cblogoutmqtt_callback, 0,
							0, "failed");
				}
			}
		});

		// Connection loss is not reported to the page.
		mqttService.setOnConnectionLostForLogin(new AlneTro_MqttService.OnConnectionLostForLogin() {

			@Override
			public void onConnectionLost(Throwable cause) {
			}
		});
	}

	String username = "";

	/**
	 * 登录mqtt
	 */
	public void loginMqtt(String[] parm) {

		if (parm.length >= 1) {
			String loginname = parm[0];
			// When already connected, no login is attempted and username keeps its previous value.
			if (!mqttService.isConnected()) {
				this.username = parm[0];
				mqttService.loginPushService(loginname, null);
			}

		}
	}

	/**
	 * subscribe to a topic
	 */
	public void subscribe(String[] parm) {

		if (parm.length >= 1) {
			String topic = parm[0];

			mqttService.subscribe(topic, 0, new OriginActionListener.SubscribeCallbacks() {

				@Override
				public void onSubscribe(boolean isSuccess, IMqttToken asyncActionToken,
						Throwable cause) {

					if (isSuccess) {
						jsCallback(func_cbsubscribe_callback, 0,
								0, "success");
					} else {
						jsCallback(func_cbsubscribe_callback, 0,
								0, "failed");
					}
				}
			});

		}
	}

	/**
	 * publish a message to a topic
	 */
	public void publish(String[] parm) {

		// Fewer than two arguments are ignored, and no callback fires.
		if (parm.length >= 2) {
			String topic = parm[0];
			String message = parm[1];

			mqttService.publish(topic, message, 0, false,
					new OriginActionListener.PublishCallbacks() {

						@Override
						public void onPublish(boolean isSuccess,
								IMqttToken asyncActionToken, Throwable cause) {

							if (isSuccess) {
								jsCallback(func_cbpublish_callback, 0,
										0, "publish success");
							} else {
								jsCallback(func_cbpublish_callback, 0,
										0, "publish failed");
							}
						}
					});

		}
	}

	/**
	 * parm is not read; the result reaches the page through the logout listener's cbLogoutMqtt
	 * callback.
	 */
	public void logoutMqtt(String[] parm) {

		mqttService.logoutPushService();
	}

	@Override
	protected boolean clean() {
		return true;
	}

	// 回调

	public void evaluateRootWindowScript(String js) {
		this.evaluateScript("root", 0, js);
	}

	// escapes text for use inside a single-quoted JavaScript string literal
	static String escapeJsString(String value) {
		// Backslashes are doubled first so that the backslashes added before quotes are not
		// doubled again. Example: a'b becomes a\'b; in the other order it would become a\\'b,
		// which ends the literal.
		return value.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

}
