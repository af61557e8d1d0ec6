/*
 * A Robolectric test of the AlneTro_Notification singleton that sets its public fields directly
 * and reads the results back from the shadow NotificationManager. It checks that the title, texts,
 * time, vibration and icon are posted, that cancelNotification removes them, and that a sound
 * given as a stream is written to the files folder and used as the notification's sound. A null
 * name for the sound must still store the same bytes in the files folder.
 */
package com.alnetro.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlneTro_NotificationTest {

	@Test
	public void postsCancelsAndSoundsAStoredFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		AlneTro_Notification helper = AlneTro_Notification.getInstance();
		helper.initProperties(context);
		// Clears whatever the shared singleton posted before, so get(0) below is this test's
		// notification.
		helper.cancelNotification();
		helper.title = "title";
		helper.contentText = "text";
		helper.tickerText = "ticker";
		helper.isVibrate = true;
		helper.isSettingTime = true;
		// With isSettingTime on, settingTime must become the notification's when, 1234 here.
		helper.settingTime = 1234L;
		helper.createNotification();
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("ticker", notification.tickerText);
		assertEquals(1234L, notification.when);
		// Exactly DEFAULT_VIBRATE: vibration is on and no other default flag, such as sound, is
		// set.
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
		assertNotEquals(0, notification.icon);
		// The icon must be the app's own, which must not be 0.
		assertEquals(context.getApplicationInfo().icon, notification.icon);
		helper.cancelNotification();
		// Nothing is left posted once cancelNotification has run.
		assertEquals(0, shadowOf(manager).size());

		byte[] sound = { 1, 2, 3, 4 };
		// A given name is used as the file name in the files folder, and soundPath is its absolute
		// path.
		helper.setNotificationSoundByStream(new ByteArrayInputStream(sound), "ding.ogg");
		File stored = new File(context.getFilesDir(), "ding.ogg");
		assertEquals(stored.getAbsolutePath(), helper.soundPath);
		assertArrayEquals(sound, Files.readAllBytes(stored.toPath()));
		helper.isSoundPlay = true;
		helper.createNotification();
		// With isSoundPlay on, the sound URI's path is the stored file.
		assertEquals(stored.getAbsolutePath(), shadowOf(manager).getAllNotifications().get(0).sound.getPath());

		// With a null name only the folder and the bytes are checked, since the file name is the
		// helper's choice.
		helper.setNotificationSoundByStream(new ByteArrayInputStream(sound), null);
		assertEquals(context.getFilesDir().getAbsolutePath(), new File(helper.soundPath).getParent());
		assertArrayEquals(sound, Files.readAllBytes(new File(helper.soundPath).toPath()));
	}
}
