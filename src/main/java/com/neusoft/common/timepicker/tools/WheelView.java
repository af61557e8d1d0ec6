/*
 * A custom View that draws a highlight band and up to five adapter items around the current index.
 * A touch drag adds up a pixel offset and turns every whole row height into an index step through
 * setCurrentItem, which clamps the index and tells the changing listeners. An adapter must be set
 * before setCurrentItem or a drag runs, since both read its item count.
 */
package com.neusoft.common.timepicker.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of a WheelAdapter's items with the current item marked in the middle. A
 * vertical drag turns it one item for each item height dragged: up to later items, down to
 * earlier ones.
 */
public class WheelView extends View {

	/** items shown at once, the current one in the middle */
	private static final int VISIBLE_ITEMS = 5;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markPaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private WheelAdapter adapter;
	private int currentItem;
	/** where the last touch event was */
	private float lastY;
	/** how far the drag has gone since the current item last changed */
	private float dragOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		markPaint.setColor(0x4400A0E0);
		// A default size until a caller such as WheelMain sets its own.
		setTextSize(24);
	}

	public void setTextSize(int size) {
		textPaint.setTextSize(size);
		// Layout is requested as well as a redraw, because both the measured width and the row
		// height follow the text size.
		requestLayout();
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item, kept within the adapter's items, and tells the changing listeners
	 * when it changes.
	 */
	public void setCurrentItem(int index) {
		// Clamped to the valid range: with 29 items, 30 becomes 28; with 0 items, min gives -1 and
		// max turns it into 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		// Listeners fire only on a real change, and after currentItem is set, so getCurrentItem
		// inside a listener already returns the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		// A row is twice the text size, so 24 px text gives 48 px rows; measuring, drawing and
		// drag steps all use it.
		return (int) (textPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Four digits are assumed when there is no adapter or its maximum length is negative.
		int length = adapter == null || adapter.getMaximumLength() < 0 ? 4 : adapter.getMaximumLength();
		// The width of "0" times the digit count plus two digits of margin.
		int width = (int) (textPaint.measureText("0") * (length + 2));
		// Asks for five rows; resolveSize lets an exact or smaller size from the parent win.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		// The band is drawn before the adapter check, so it shows even with no items.
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, markPaint);
		if (adapter == null) {
			return;
		}
		// With five rows, i runs from -2 to 2 around the current index; indexes outside the
		// adapter return null and are skipped.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			String item = adapter.getItem(currentItem + i);
			if (item != null) {
				// dragOffset moves every row with the finger, and a third of the text size lowers
				// each baseline to roughly center the glyphs.
				canvas.drawText(item, getWidth() / 2f,
						centerY + i * itemHeight + dragOffset + textPaint.getTextSize() / 3, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes the offset negative.
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// The cast cuts toward zero, so only whole rows count: with 48 px rows an offset of
			// -130 gives -2, leaves -34 and moves two items later.
			int items = (int) (dragOffset / getItemHeight());
			if (items != 0) {
				dragOffset -= items * getItemHeight();
				// Subtracting turns an upward (negative) drag into a higher index.
				setCurrentItem(currentItem - items);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any fraction of a row left at release is dropped, so the rows snap back to the
			// center.
			dragOffset = 0;
			invalidate();
			break;
		}
		// Every event is consumed, so the moves and the release keep reaching this view after the
		// first touch.
		return true;
	}
}
