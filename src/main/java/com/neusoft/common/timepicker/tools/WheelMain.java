/*
 * Finds five WheelViews in the given view by resource name, gives each a NumericWheelAdapter and a
 * starting index, and makes the year and month wheels rebuild the day wheel. screenheight must be
 * set before initDateTimePicker, because initWheel reads it for the text size at that moment.
 * getTime turns the wheels' indexes back into a date string, so every value travels as an index
 * offset from its adapter's minimum.
 */
package com.neusoft.common.timepicker.tools;

import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

/**
 * The year, month, day, hour and minute wheels of the time picker's view. The day wheel keeps to
 * the days of the chosen month.
 */
public class WheelMain {

	/**
	 * Year index 0 is 1900 and index 200 is 2100.
	 */
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	/** the screen's height in pixels; the wheels' text is sized from it */
	public int screenheight;

	private final View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;

	/**
	 * @param type
	 *            0, the one value the plug-in passes: wheels for the date and the time
	 */
	public WheelMain(View view, int type) {
		this.view = view;
	}

	/**
	 * Sets the wheels to the given date and time; month is zero-based.
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		// The index is year - 1900, so 2024 gives 124; a year out of range is clamped by
		// setCurrentItem to 1900 or 2100.
		wv_year = initWheel("year", new NumericWheelAdapter(START_YEAR, END_YEAR), year - START_YEAR);
		// With a zero-based month the index equals month, and the adapter shows month + 1.
		wv_month = initWheel("month", new NumericWheelAdapter(1, 12), month);
		// Days count from 1, so day 5 is index 4.
		wv_day = initWheel("day", new NumericWheelAdapter(1, daysOfMonth(year, month)), day - 1);
		wv_hours = initWheel("hour", new NumericWheelAdapter(0, 23), hour);
		wv_mins = initWheel("min", new NumericWheelAdapter(0, 59), minute);

		// Shared by both wheels; WheelView calls it after its own index changes, so the indexes
		// read here are already the new ones.
		OnWheelChangedListener updateDays = new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Example: 31 January 2024 with the month moved to February: the day index 30
				// stays while the adapter shrinks to 1 to 29, and the clamp that follows turns it
				// into 28, showing day 29.
				wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(
						wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem())));
				// keeps the day within the new month
				wv_day.setCurrentItem(wv_day.getCurrentItem());
			}
		};
		wv_year.addChangingListener(updateDays);
		wv_month.addChangingListener(updateDays);
	}

	private WheelView initWheel(String name, WheelAdapter adapter, int currentItem) {
		WheelView wheel = view.findViewById(EUExUtil.getResIdID(name));
		// Integer division, so a 1920 px screen gives 48 px text.
		wheel.setTextSize(screenheight / 40);
		wheel.setAdapter(adapter);
		wheel.setCurrentItem(currentItem);
		return wheel;
	}

	private static int daysOfMonth(int year, int month) {
		// getActualMaximum counts leap years: February 2024 gives 29, February 2023 gives 28.
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return the chosen value as "y-M-d H:m", with the real month
	 */
	public String getTime() {
		// No zero padding, so 5 March 2024 at 9:07 comes out as "2024-3-5 9:7".
		return (wv_year.getCurrentItem() + START_YEAR) + "-" + (wv_month.getCurrentItem() + 1) + "-"
				+ (wv_day.getCurrentItem() + 1) + " " + wv_hours.getCurrentItem() + ":"
				+ wv_mins.getCurrentItem();
	}
}
