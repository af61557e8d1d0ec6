/*
 * Adapts Paho's action listener to one of two callback interfaces, chosen by which constructor
 * ran. onSuccess and onFailure both go through report, which AlneTro_MqttService also calls
 * directly for errors thrown before Paho takes the request.
 */
package com.alnetro.mqttservice;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

/**
 * Paho's action listener that reports a subscribe or a publish as success or failure.
 */
public class OriginActionListener implements IMqttActionListener {

	public interface SubscribeCallbacks {
		void onSubscribe(boolean isSuccess, IMqttToken asyncActionToken, Throwable cause);
	}

	public interface PublishCallbacks {
		void onPublish(boolean isSuccess, IMqttToken asyncActionToken, Throwable cause);
	}

	/**
	 * Each constructor sets only one of these two fields; report picks its target by checking this
	 * one.
	 */
	private SubscribeCallbacks subscribeCallbacks;
	private PublishCallbacks publishCallbacks;

	public OriginActionListener(SubscribeCallbacks callbacks) {
		subscribeCallbacks = callbacks;
	}

	public OriginActionListener(PublishCallbacks callbacks) {
		publishCallbacks = callbacks;
	}

	@Override
	public void onSuccess(IMqttToken asyncActionToken) {
		report(true, asyncActionToken, null);
	}

	@Override
	public void onFailure(IMqttToken asyncActionToken, Throwable cause) {
		report(false, asyncActionToken, cause);
	}

	/**
	 * Package-private so that the service can report errors thrown at once; when subscribe
	 * callbacks are set they get the result, otherwise the publish callbacks do.
	 */
	void report(boolean isSuccess, IMqttToken asyncActionToken, Throwable cause) {
		if (subscribeCallbacks != null) {
			subscribeCallbacks.onSubscribe(isSuccess, asyncActionToken, cause);
		} else {
			publishCallbacks.onPublish(isSuccess, asyncActionToken, cause);
		}
	}
}
