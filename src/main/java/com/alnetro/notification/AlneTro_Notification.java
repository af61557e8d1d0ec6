/*
 * Builds and posts one status-bar notification from public fields that callers set on a shared
 * singleton. It can also copy a sound stream to a file whose path becomes the notification sound.
 * initProperties must run first, because it stores the Context that the other methods use.
 * createNotification reads the fields at call time, writes empty strings back into null text
 * fields, and always posts under id 0, so each call replaces the previous notification. The sound
 * file's path reaches the notification only if isSoundPlay is true and defaultForAll is false.
 */
package com.alnetro.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alnetro.application.ApplicationInfo;
import com.alnetro.application.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * 作用：弹出框
 * 
 *
 */

public class AlneTro_Notification {

	/**
	 * Aliases of the platform Notification flag bits; they can be OR-ed together and assigned to
	 * flag.
	 */
	public static final int FLAG_ONGOING_EVENT = Notification.FLAG_ONGOING_EVENT;
	public static final int FLAG_INSISTENT = Notification.FLAG_INSISTENT;
	public static final int FLAG_ONLY_ALERT_ONCE = Notification.FLAG_ONLY_ALERT_ONCE;
	public static final int FLAG_AUTO_CANCEL = Notification.FLAG_AUTO_CANCEL;

	public Intent intent = new Intent();
	public String tickerText;
	public String title;
	public String contentText;

	public String soundPath;
	public boolean isSoundPlay = false;
	public boolean isVibrate = false;
	public boolean isLed = false;
	public boolean isSettingTime = false;
	public boolean defaultForAll = false;

	/**
	 * -1 means no icon chosen; createNotification then stores the application icon here, and that
	 * value stays for later calls.
	 */
	public int icon = -1;
	public boolean isSettingIcon = false;

	/**
	 * Replaces n.flags as a whole, so bits not included here are not set; by default the
	 * notification is removed when tapped.
	 */
	public int flag = FLAG_AUTO_CANCEL;

	public long settingTime;

	/**
	 * Created eagerly and shared by every caller, so a field set by one caller is still set at the
	 * next createNotification.
	 */
	private static AlneTro_Notification instance = new AlneTro_Notification();

	/**
	 * Every notification is posted with this id, so a new one replaces the one shown before.
	 */
	private final int defaultId = 0;
	private Context context;
	private NotificationManager notificationManager;
	private ApplicationInfo appInfo;
	private String className = "com.alnetro.notification.AlneTro_Notification";
	private String tag = "AlneTro_Notification";

	private AlneTro_Notification() {

	}

	/**
	 * get the object of AlneTro_Notification
	 * 
	 * @return the object of AlneTro_Notification
	 */
	public static AlneTro_Notification getInstance() {
		return instance;
	}

	/**
	 * initial Properties
	 * 
	 * @param context
	 *            the context
	 */

	public void initProperties(Context context) {
		// Required before cancelNotification, which calls context directly; createNotification
		// instead does nothing while context is null.
		this.context = context;
		appInfo = new ApplicationInfo(context, null);
		appInfo.initLog(className, tag, context);
		appInfo.analysis(tag, appInfo.getSdkVersion());
	}

	/**
	 * cancel the notification
	 */
	public void cancelNotification() {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, not only the one with defaultId.
		notificationManager.cancelAll();

	}

	/**
	 * create the notification
	 */
	public void createNotification() {
		if (context != null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification n = new Notification();

			// isSettingIcon must also be true for a custom icon to be kept; for example, with icon
			// = 5 and isSettingIcon false, the app icon is used and written back into icon.
			if (!isSettingIcon || icon == -1) {
				icon = context.getApplicationInfo().icon;
			}

			n.icon = icon;

			// DEFAULT_ALL overrides the individual sound, vibrate and light choices, and soundPath
			// is ignored.
			if (defaultForAll) {
				n.defaults = Notification.DEFAULT_ALL;
			} else {
				if (isSoundPlay) {
					// With no file path, the system default sound is used; otherwise soundPath is
					// parsed as a Uri and used as the sound.
					if (soundPath == null) {
						n.defaults |= Notification.DEFAULT_SOUND;
					} else {
						n.sound = Uri.parse(soundPath);
					}
				}

				if (isVibrate) {
					n.defaults |= Notification.DEFAULT_VIBRATE;
				}

				if (isLed) {
					n.defaults |= Notification.DEFAULT_LIGHTS;
				}
			}

			// Without isSettingTime, n.when keeps the value the Notification constructor gave it.
			if (isSettingTime) {
				n.when = settingTime;
			}

			// Null texts are replaced with "" in the fields themselves, so the replacement stays
			// for later calls.
			if (tickerText == null) {
				tickerText = "";
			}
			n.tickerText = tickerText;

			if (title == null) {
				title = "";
			}

			if (contentText == null) {
				contentText = "";
			}

			n.flags = flag;

			// Tapping launches the Activity that the shared intent field describes; request code 0
			// is used on every call.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			n.setLatestEventInfo(context, title, contentText, contentIntent);

			notificationManager.notify(defaultId, n);
		}
	}

	/**
	 * get the object of ApplicationInfo
	 * 
	 * @return the object of ApplicationInfo
	 */
	public ApplicationInfo getApplicationInfo() {
		return appInfo;
	}

	/**
	 * Number of bytes writeStream copies per read.
	 */
	private final int bufferSize = 1024;

	/**
	 * set the notification sound path
	 * 
	 * @param inputStream
	 *            input stream
	 * @param filename
	 *            notification file name
	 */

	public void setNotificationSoundByStream(InputStream inputStream,
			String filename) {
		setNotificationSoundByStream(inputStream, filename, null);
	}

	/**
	 * set the notification sound path
	 * 
	 * @param inputStream
	 *            input stream
	 * @param filename
	 *            notification file name
	 */
	public void setNotificationSoundByStream(InputStream inputStream,
			String filename, FileUtils.TYPE type) {

		// type is null when called through the two-argument overload; the directory is whatever
		// FileUtils.getDir returns for it.
		String notifycPath = FileUtils.getDir(context, null, type);

		File file = new File(notifycPath);
		file.mkdirs();

		// Without a name, the current time in milliseconds becomes the file name, so repeated
		// unnamed calls write separate files as long as the clock has moved on.
		if (filename == null) {
			filename = String.valueOf(System.currentTimeMillis());
		}
		notifycPath += "/" + filename;

		writeStream(inputStream, notifycPath);
	}

	/**
	 * Replaces any file at path with the full content of the stream, then points soundPath at it.
	 * Any exception is printed, and soundPath keeps its old value. The input stream is not closed
	 * here.
	 */
	private void writeStream(InputStream inputStream, String path) {
		try {

			File file = new File(path);

			if (file.exists()) {
				file.delete();
			}

			try (OutputStream os = new FileOutputStream(path)) {
				byte[] buffer = new byte[bufferSize];

				int rc;
				while (true) {
					rc = inputStream.read(buffer);
					if (rc == -1) {
						break;
					}
					os.write(buffer, 0, rc);
				}
			}
			// Reached only after the copy finished and the output stream was closed.
			soundPath = file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
