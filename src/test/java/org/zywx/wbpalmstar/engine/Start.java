/*
 * The start: does the hybrid-app engine's part, with Robolectric as the Android host. It opens an
 * Activity holding an EBrowserView, creates each plug-in once as the engine does, calls
 * method(String[]) for each page call, lets the plug-ins' threads and the main looper finish, and
 * prints every script that reaches the page. Run it with the page calls, separated by ";":
 *   mvn -q test -Dtest=Start -Dcalls="uexNeuTimepicker.open('')"
 * The tests open the page through it too.
 */
package org.zywx.wbpalmstar.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.common.neuappupdate.EUExAppUpdatePlugin;
import com.neusoft.common.timepicker.EUExNeuTimepicker;
import com.neusoft.rrfw.soldiers.EUExSoldierPlugin;
import com.valbevo.UexMqttObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

/**
 * Also a test class, so that the same JUnit run can run it with -Dcalls.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/** the page's plug-in names and the classes the engine creates for them */
	private static final Map<String, Class<? extends EUExBase>> PLUGINS = Map.of(
			"uexSoldierPlugin", EUExSoldierPlugin.class, "uexNeuTimepicker", EUExNeuTimepicker.class,
			"uexAppUpdate", EUExAppUpdatePlugin.class, "uexValbeVo", UexMqttObject.class);
	/**
	 * The groups are the plug-in name, the method and the raw argument text: "uexA.m('a', b)"
	 * gives uexA, m and "'a', b".
	 */
	private static final Pattern CALL = Pattern.compile("\\s*(\\w+)\\.(\\w+)\\((.*)\\)\\s*");
	/**
	 * Each match is a single-quoted, double-quoted or bare token, so "'a, b', 3" gives "a, b" and
	 * "3", "''" gives one empty string and "" gives no arguments; a quoted argument can't hold its
	 * own quote character.
	 */
	private static final Pattern ARG = Pattern.compile("'([^']*)'|\"([^\"]*)\"|([^,\\s]+)");

	/** every script that has reached the page, in order */
	public final List<String> scripts = new CopyOnWriteArrayList<String>();
	/**
	 * activity and page are set by open, which must run before any call.
	 */
	public Activity activity;
	public EBrowserView page;
	/**
	 * One instance per plug-in name, so repeated calls reach the same object, which the time
	 * picker and soldier tests rely on.
	 */
	private final Map<String, EUExBase> plugins = new HashMap<String, EUExBase>();

	@Test
	public void run() throws Exception {
		open();
		// An unset property gives "", whose single blank entry is skipped.
		for (String pageCall : System.getProperty("calls", "").split(";")) {
			if (!pageCall.isBlank()) {
				System.out.println("> " + pageCall.trim());
				call(pageCall);
				settle();
			}
		}
	}

	public Start open() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// loadUrl is overridden so that each script the plug-ins send is recorded and printed
		// instead of loaded.
		page = new EBrowserView(activity) {
			@Override
			public void loadUrl(String url) {
				scripts.add(url);
				System.out.println(url);
			}
		};
		activity.setContentView(page);
		return this;
	}

	/** calls a page call such as uexName.method('a', "b") and returns its plug-in */
	public EUExBase call(String pageCall) throws Exception {
		Matcher call = CALL.matcher(pageCall);
		// A call that doesn't match the pattern or names an unknown plug-in throws rather than
		// being skipped.
		if (!call.matches() || !PLUGINS.containsKey(call.group(1))) {
			throw new IllegalArgumentException("not a page call of a plug-in: " + pageCall);
		}
		EUExBase plugin = plugins.get(call.group(1));
		if (plugin == null) {
			// Each plug-in class needs a public (Context, EBrowserView) constructor.
			plugin = PLUGINS.get(call.group(1)).getConstructor(Context.class, EBrowserView.class)
					.newInstance(activity, page);
			plugins.put(call.group(1), plugin);
		}
		List<String> args = new ArrayList<String>();
		Matcher arg = ARG.matcher(call.group(3));
		while (arg.find()) {
			// Whichever of the three groups matched supplies the argument.
			args.add(arg.group(1) != null ? arg.group(1) : arg.group(2) != null ? arg.group(2) : arg.group(3));
		}
		// The cast to Object passes the array as the single String[] argument instead of spreading
		// it as varargs.
		plugin.getClass().getMethod(call.group(2), String[].class).invoke(plugin, (Object) args.toArray(new String[0]));
		// Runs the main-looper tasks the call posted; work on other threads needs settle or await.
		shadowOf(Looper.getMainLooper()).idle();
		return plugin;
	}

	/** runs the main looper until no script has reached the page for a second, ten seconds at most */
	public void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		long quietSince = System.currentTimeMillis();
		int seen = scripts.size();
		// Stops after a second with no new script, or after ten seconds in all.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
			shadowOf(Looper.getMainLooper()).idle();
			if (scripts.size() != seen) {
				seen = scripts.size();
				quietSince = System.currentTimeMillis();
			}
			// The pause gives the plug-ins' threads time to post their results.
			Thread.sleep(50);
		}
	}

	/** runs the main looper until the script reaches the page, ten seconds at most */
	public void await(String script) throws InterruptedException {
		// 200 rounds of 50 ms is about ten seconds.
		for (int i = 0; i < 200 && !scripts.contains(script); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// On failure the message lists every script the page got.
		assertTrue("page got " + scripts + ", not " + script, scripts.contains(script));
	}

	/** waits, ten seconds at most, for the next activity the plug-ins start */
	public Intent awaitStartedActivity() throws InterruptedException {
		Intent intent = null;
		for (int i = 0; i < 200 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity removes the intent it returns, so each one is handed out only
			// once.
			intent = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(50);
		}
		// Null when no activity started within the ten seconds.
		return intent;
	}
}
