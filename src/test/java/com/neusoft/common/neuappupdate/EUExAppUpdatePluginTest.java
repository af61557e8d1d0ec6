/*
 * Drives uexAppUpdate.doUpdate through Start. A local HttpServer serves a fake APK and counts its
 * requests, and confirm clicks the dialog's positive button and waits for the install activity. A
 * newer version must be downloaded once, installed through an APK view intent and recorded in
 * shared preferences; asking again for the same version must reuse the file, and a still newer one
 * must download again. Older, equal or unreadable versions and a call with no URL must show no
 * dialog at all.
 */
package com.neusoft.common.neuappupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zywx.wbpalmstar.engine.Start;

@RunWith(RobolectricTestRunner.class)
public class EUExAppUpdatePluginTest {

	/**
	 * Needs the call to show a dialog; the returned intent is null if no activity starts within
	 * ten seconds.
	 */
	private static Intent confirm(Start page, String version, String url) throws Exception {
		page.call("uexAppUpdate.doUpdate('" + version + "', '" + url + "')");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return page.awaitStartedActivity();
	}

	@Test
	public void downloadsANewerVersionOnceAndInstallsIt() throws Exception {
		byte[] apk = "not really an apk".getBytes();
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port, read back below for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			requests.incrementAndGet();
			// The exact length is sent, so the client gets the whole body.
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
		try {
			Start page = new Start().open();
			Intent install = confirm(page, "1.1", url);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			// The version "1.1" must be stored as "11" under "version" in "appSharedpre".
			assertEquals("11", page.activity.getSharedPreferences("appSharedpre", 0).getString("version", null));
			assertEquals(1, requests.get());

			// The same version again must give the same file and make no new request.
			assertEquals(install.getData(), confirm(page, "1.1", url).getData());
			assertEquals(1, requests.get());

			// A newer version than the stored one must be fetched again.
			confirm(page, "1.2", url);
			assertEquals(2, requests.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void showsNothingForAnOlderOrTheSameOrAnUnreadableVersionOrWithoutUrl() throws Exception {
		Start page = new Start().open();
		// Port 1 has no server, so a request here could not succeed; no dialog must appear anyway.
		page.call("uexAppUpdate.doUpdate('0.9', 'http://127.0.0.1:1/app.apk')");
		page.call("uexAppUpdate.doUpdate('1.0', 'http://127.0.0.1:1/app.apk')");
		page.call("uexAppUpdate.doUpdate('0.9.9', 'http://127.0.0.1:1/app.apk')");
		page.call("uexAppUpdate.doUpdate('1.1-beta', 'http://127.0.0.1:1/app.apk')");
		// No URL argument at all.
		page.call("uexAppUpdate.doUpdate('1.1')");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
