/*
 * One shared instance wraps a single Paho MqttAsyncClient and reports every outcome to listeners
 * rather than through return values. initProperties must run before loginPushService, because the
 * client is built from the server URI it reads. loginPushService creates the client that
 * isConnected, subscribe, publish and logoutPushService then use. The callbacks call the listeners
 * directly, so each listener must be set before the event it reports can happen. Connect,
 * disconnect and arriving messages are reported later on Paho's threads, not on the caller's.
 */
package com.alnetro.mqttservice;

import android.content.Context;
import android.content.pm.PackageManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * MQTT push over Eclipse Paho: logs in to the broker that the app's meta-data "mqtt_server_uri"
 * names, subscribes, publishes, and hands arriving messages and a lost connection to its listeners.
 */
public class AlneTro_MqttService {

	public interface OnMessageArrivedListenerForLogin {
		void onMessageArrived(String topic, MqttMessage message);
	}

	public interface OnLoginListener {
		void onLogin(boolean isSuccess, Throwable throwable);
	}

	public interface OnLogoutListener {
		void onLogout(boolean isSuccess, Throwable throwable);
	}

	public interface OnConnectionLostForLogin {
		void onConnectionLost(Throwable cause);
	}

	/**
	 * Created eagerly; with the private constructor, sharedMessenger always returns this same
	 * object.
	 */
	private static final AlneTro_MqttService instance = new AlneTro_MqttService();

	private String serverUri;
	/**
	 * Null until loginPushService runs; each login replaces it with a new client.
	 */
	private MqttAsyncClient client;
	private OnMessageArrivedListenerForLogin messageArrivedListener;
	private OnLoginListener loginListener;
	private OnLogoutListener logoutListener;
	private OnConnectionLostForLogin connectionLostListener;

	private AlneTro_MqttService() {
	}

	public static AlneTro_MqttService sharedMessenger() {
		return instance;
	}

	/**
	 * reads the broker's address from the app's meta-data
	 */
	public void initProperties(Context context) {
		try {
			// metaData is null when the app declares no meta-data, and getString returns null when
			// the key is absent.
			serverUri = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("mqtt_server_uri");
		} catch (PackageManager.NameNotFoundException e) {
			// A missing own package is rethrown unchecked, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	public void setOnMessageArrivedListenerForLogin(OnMessageArrivedListenerForLogin listener) {
		messageArrivedListener = listener;
	}

	public void setOnLoginListener(OnLoginListener listener) {
		loginListener = listener;
	}

	public void setOnLogoutListener(OnLogoutListener listener) {
		logoutListener = listener;
	}

	public void setOnConnectionLostForLogin(OnConnectionLostForLogin listener) {
		connectionLostListener = listener;
	}

	public boolean isConnected() {
		// False before any login, and after the connection drops or is closed.
		return client != null && client.isConnected();
	}

	/**
	 * connects to the broker with loginname as the client id
	 * 
	 * @param options
	 *            null for Paho's defaults
	 */
	public void loginPushService(String loginname, MqttConnectOptions options) {
		try {
			// loginname becomes Paho's client id; MemoryPersistence keeps in-flight message state
			// in memory only, so it is lost with the process.
			client = new MqttAsyncClient(serverUri, loginname, new MemoryPersistence());
			// The callback is set before connect so that a message or loss arriving right after
			// the connection opens still reaches the listeners.
			client.setCallback(new MqttCallback() {

				@Override
				public void connectionLost(Throwable cause) {
					connectionLostListener.onConnectionLost(cause);
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) {
					messageArrivedListener.onMessageArrived(topic, message);
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			// Any options the caller gives are used as they are; the outcome arrives later through
			// the action listener, not from this call.
			client.connect(options != null ? options : new MqttConnectOptions(), null,
					new IMqttActionListener() {

						@Override
						public void onSuccess(IMqttToken asyncActionToken) {
							loginListener.onLogin(true, null);
						}

						@Override
						public void onFailure(IMqttToken asyncActionToken, Throwable cause) {
							loginListener.onLogin(false, cause);
						}
					});
		} catch (MqttException e) {
			// Errors thrown at once, by the client's constructor or by connect, reach the same
			// listener as later failures, so a caller handles one path.
			loginListener.onLogin(false, e);
		}
	}

	public void subscribe(String topic, int qos, OriginActionListener.SubscribeCallbacks callbacks) {
		OriginActionListener listener = new OriginActionListener(callbacks);
		try {
			// Errors thrown at once, including those on a client that no login has created yet,
			// are reported through the same callbacks as later failures, with a null token.
			client.subscribe(topic, qos, null, listener);
		} catch (Exception e) {
			listener.report(false, null, e);
		}
	}

	public void publish(String topic, String message, int qos, boolean retained,
			OriginActionListener.PublishCallbacks callbacks) {
		OriginActionListener listener = new OriginActionListener(callbacks);
		try {
			// getBytes encodes with the platform's default charset.
			client.publish(topic, message.getBytes(), qos, retained, null, listener);
		} catch (Exception e) {
			listener.report(false, null, e);
		}
	}

	public void logoutPushService() {
		try {
			// The outcome arrives later; an error thrown at once goes to logoutListener as a
			// failure with that exception.
			client.disconnect(null, new IMqttActionListener() {

				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					logoutListener.onLogout(true, null);
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable cause) {
					logoutListener.onLogout(false, cause);
				}
			});
		} catch (Exception e) {
			logoutListener.onLogout(false, e);
		}
	}
}
