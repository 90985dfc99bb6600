/*
 * Wheel picker that draws the selected item in the middle row with its neighbours above and below,
 * wrapping indexes modulo the list size. Dragging adds to a pixel offset; each time it passes half
 * a row the selection steps by one and the offset is pulled back by a row, so the offset stays
 * within about half a row. Releasing sets the offset to zero and reports the selection. Row height
 * is twice the centre text size, and the measured height is five rows.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cmcc.nqweather.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滚轮选择器：竖直拖动滚动，松手后停在最近的一项，中间一行为选中项，首尾相接循环。
 * 选中项变化时回调 OnItemSelectedListener.onItemSelected(下标)。
 */
public class LoopView extends View {

	/** 可见的行数（奇数，中间一行为选中项） */
	private static final int VISIBLE_ITEMS = 5;

	/**
	 * Never null: setItems swaps null for an empty list, and the draw and touch paths check for
	 * empty before any modulo.
	 */
	private List<String> mItems = new ArrayList<String>();
	private int mSelected;
	private OnItemSelectedListener mListener;

	private final Paint mPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintLine = new Paint();

	/** 拖动中偏离选中项的距离（像素，向上为正） */
	private float mOffset;
	private float mLastY;

	public LoopView(Context context) {
		this(context, null);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintCenter.setColor(0xFF333333);
		mPaintCenter.setTextAlign(Paint.Align.CENTER);
		mPaintOuter.setColor(0xFFAAAAAA);
		mPaintOuter.setTextAlign(Paint.Align.CENTER);
		mPaintLine.setColor(Color.LTGRAY);
		mPaintLine.setStrokeWidth(2);
		setTextSize(20);
	}

	public void setItems(List<String> items) {
		mItems = items == null ? new ArrayList<String>() : items;
		mSelected = 0;
		mOffset = 0;
		invalidate();
	}

	/**
	 * 文字大小，单位sp
	 */
	public void setTextSize(float size) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
		mPaintCenter.setTextSize(px);
		// Outer rows use 80% of the centre size, e.g. 20sp at scaled density 2 gives 40 px centre
		// and 32 px outer text.
		mPaintOuter.setTextSize(px * 0.8f);
		requestLayout();
		invalidate();
	}

	/**
	 * 初始选中项，不回调监听
	 */
	public void setInitPosition(int position) {
		if (!mItems.isEmpty()) {
			// The double modulo maps negative positions into range, e.g. -1 with 5 items gives
			// ((-1 % 5) + 5) % 5 = 4.
			mSelected = ((position % mItems.size()) + mItems.size()) % mItems.size();
		}
		mOffset = 0;
		invalidate();
	}

	public void setListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	public int getSelectedItem() {
		return mSelected;
	}

	private float itemHeight() {
		// Row height follows the centre text size, so a new text size also changes the measured
		// height.
		return mPaintCenter.getTextSize() * 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (itemHeight() * VISIBLE_ITEMS);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mItems.isEmpty()) {
			return;
		}
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, mPaintLine);
		canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, mPaintLine);
		// Draws one extra row on each side (3 above and 3 below for 5 visible rows), so rows
		// sliding in during a drag are already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = ((mSelected + i) % mItems.size() + mItems.size()) % mItems.size();
			// Each row moves up by mOffset, matching the positive-up sign of the drag offset.
			float y = centerY + i * h - mOffset;
			// Whichever row lies within half a row of the centre gets the centre paint, so the
			// highlight switches as a row crosses the lines.
			Paint paint = Math.abs(y - centerY) < h / 2 ? mPaintCenter : mPaintOuter;
			// Shifts the baseline by half of ascent plus descent so that the text is centred
			// vertically on y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(mItems.get(index), x, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mItems.isEmpty()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Stops parents such as a scroll view from taking over the gesture while the wheel is
			// dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes mOffset grow, which advances the selection.
			mOffset += mLastY - event.getY();
			mLastY = event.getY();
			// 每滚过一行，选中项随之移动
			float h = itemHeight();
			// E.g. row height 80 and offset 130: one step leaves 50, still above 40, so a second
			// step leaves -30 and the selection advances by two.
			while (mOffset > h / 2) {
				mOffset -= h;
				mSelected = (mSelected + 1) % mItems.size();
			}
			while (mOffset < -h / 2) {
				mOffset += h;
				mSelected = (mSelected - 1 + mItems.size()) % mItems.size();
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// No animation: the wheel snaps to the current selection, and the listener fires on
			// every release even when the selection did not change.
			mOffset = 0;
			invalidate();
			if (mListener != null) {
				mListener.onItemSelected(mSelected);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
