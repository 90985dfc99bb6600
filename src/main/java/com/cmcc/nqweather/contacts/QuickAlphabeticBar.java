/*
 * Draws "#" and A–Z in equal horizontal slices of the view's height. A touch picks a slice through
 * letterIndexAt and scrolls the list to the position stored for that letter. Callers must supply
 * the list with setListView and the positions with setAlphaIndexer; without them, touches only
 * move the highlight. setHeight overrides the height used for hit testing only, while onDraw
 * always uses the real view height.
 */
package com.cmcc.nqweather.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

/**
 * 联系人列表右侧的字母索引条：竖排“#”和A~Z，按住或滑过某个字母时列表跳到以该字母开头的第一个联系人
 */
public class QuickAlphabeticBar extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Activity mActivity;
	private ListView mListView;
	/** 字母与它在列表中第一次出现的位置 */
	private HashMap<String, Integer> mAlphaIndexer;
	/** 索引条的高度，为0时取视图当前高度 */
	private int mHeight;
	/** 正在按住的字母下标，-1表示没有 */
	private int mChoose = -1;
	private final Paint mPaint = new Paint();

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(Activity activity) {
		mActivity = activity;
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		mAlphaIndexer = alphaIndexer;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	private int barHeight() {
		return mHeight > 0 ? mHeight : getHeight();
	}

	/**
	 * 纵坐标落在第几个字母上
	 */
	int letterIndexAt(float y) {
		int h = barHeight();
		// Before layout, when the height is 0, touches map to -1 and are ignored.
		if (h <= 0) {
			return -1;
		}
		// Worked example: height 540 and 27 letters give 20 px slices, and y = 65 gives 65 / 540 *
		// 27 = 3.25, which truncates to 3, "C". Clamping keeps a finger dragged above or below the
		// bar on "#" or "Z".
		int index = (int) (y / h * LETTERS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= LETTERS.length) {
			index = LETTERS.length - 1;
		}
		return index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Lifting or cancelling clears the highlight; the event is still consumed.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			invalidate();
			return true;
		}
		int index = letterIndexAt(event.getY());
		// The list moves only when the letter changes, so dragging within one slice does not
		// repeat setSelection. Letters missing from the indexer are highlighted but do not scroll
		// the list.
		if (index >= 0 && index != mChoose) {
			mChoose = index;
			String letter = LETTERS[index];
			if (mAlphaIndexer != null && mListView != null && mAlphaIndexer.containsKey(letter)) {
				mListView.setSelection(mAlphaIndexer.get(letter));
			}
			invalidate();
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		int w = getWidth();
		if (h <= 0) {
			return;
		}
		float single = (float) h / LETTERS.length;
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// The text is 80% of the slice height or of the view width, whichever is smaller, so
		// letters fit both ways.
		mPaint.setTextSize(Math.min(single * 0.8f, w * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#2F8FD8") : Color.parseColor("#666666"));
			// The baseline sits 80% down each slice: with 20 px slices, letter i is drawn at y =
			// 20i + 16.
			canvas.drawText(LETTERS[i], w / 2f, single * i + single * 0.8f, mPaint);
		}
	}
}
