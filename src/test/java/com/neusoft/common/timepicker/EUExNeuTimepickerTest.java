/*
 * Opens the time picker through Start page calls, finds its wheels and buttons by resource name,
 * and checks the onOpen script the confirm button ("textview_dialog_album") sends. The time in
 * that script must be zero-padded "yyyy-MM-dd HH:mm" whatever form the input had. The tests cover
 * a confirm with the given time, a drag on the day wheel, the February clamp, cancel sending
 * nothing, and opening with an empty or with no argument.
 */
package com.neusoft.common.timepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.neusoft.common.timepicker.tools.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.zywx.wbpalmstar.engine.Start;
import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class EUExNeuTimepickerTest {

	/**
	 * The exact script the plug-in is expected to load, guard included.
	 */
	private static String onOpen(String time) {
		return "javascript:if(uexNeuTimepicker.onOpen){uexNeuTimepicker.onOpen('" + time + "');}";
	}

	private static WheelView wheel(EUExNeuTimepicker picker, String name) {
		return (WheelView) picker.view.findViewById(EUExUtil.getResIdID(name));
	}

	private static void click(EUExNeuTimepicker picker, String button) {
		picker.view.findViewById(EUExUtil.getResIdID(button)).performClick();
	}

	@Test
	public void confirmSendsTheGivenTimeThenADraggedDay() throws Exception {
		Start page = new Start().open();
		EUExNeuTimepicker picker = (EUExNeuTimepicker) page.call("uexNeuTimepicker.open('2024-3-5 9:7')");
		// The picker's view is attached to a window while open, and confirm or cancel must detach
		// it.
		assertTrue(picker.view.isAttachedToWindow());
		click(picker, "textview_dialog_album");
		// Unpadded input comes back padded: 9:7 becomes 09:07.
		page.await(onOpen("2024-03-05 09:07"));
		assertFalse(picker.view.isAttachedToWindow());

		picker = (EUExNeuTimepicker) page.call("uexNeuTimepicker.open('2024-3-5 9:7')");
		WheelView day = wheel(picker, "day");
		long now = SystemClock.uptimeMillis();
		// The finger starts at y 300 and moves up to y 100 in 10 px steps; WheelView turns an
		// upward drag into later days.
		day.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 300, 0));
		for (int y = 290; y >= 100; y -= 10) {
			day.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, y, 0));
		}
		day.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 100, 0));
		// The day is the index plus one.
		int dayOfMonth = day.getCurrentItem() + 1;
		assertTrue("dragging up turns to later days, got " + dayOfMonth, dayOfMonth > 5);
		click(picker, "textview_dialog_album");
		// %02d pads the day, so 9 would become 09.
		page.await(onOpen(String.format("2024-03-%02d 09:07", dayOfMonth)));
	}

	@Test
	public void februaryKeepsTheDayInTheMonthAndCancelSendsNothing() throws Exception {
		Start page = new Start().open();
		EUExNeuTimepicker picker = (EUExNeuTimepicker) page.call("uexNeuTimepicker.open('2024-1-31 10:0')");
		// Index 1 is February; the day wheel's clamp turns 31 into 29 for leap year 2024.
		wheel(picker, "month").setCurrentItem(1);
		click(picker, "textview_dialog_album");
		page.await(onOpen("2024-02-29 10:00"));

		// Cleared so that the size check below counts only what the cancel sends.
		page.scripts.clear();
		picker = (EUExNeuTimepicker) page.call("uexNeuTimepicker.open('2024-1-31 10:0')");
		click(picker, "textview_dialog_cancel");
		assertFalse(picker.view.isAttachedToWindow());
		// Waits for any late script before asserting that none came.
		page.settle();
		assertEquals(0, page.scripts.size());
	}

	@Test
	public void anEmptyArgumentOpensAtNowAndNoArgumentOnlyLogs() throws Exception {
		Start page = new Start().open();
		EUExNeuTimepicker picker = (EUExNeuTimepicker) page.call("uexNeuTimepicker.open()");
		// With no argument nothing is shown, so the view stays null.
		assertNull(picker.view);

		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		// The same plug-in instance is reused, so after this call picker.view holds the newly
		// opened view.
		page.call("uexNeuTimepicker.open('')");
		click(picker, "textview_dialog_album");
		page.settle();
		assertEquals(1, page.scripts.size());
		String atToday = onOpen(today + " ");
		// Dropping the last four characters "');}" from the expected script leaves a prefix ending
		// "today ", since the current time can't be known here.
		assertTrue(page.scripts.get(0), page.scripts.get(0).startsWith(atToday.substring(0, atToday.length() - 4)));
	}
}
