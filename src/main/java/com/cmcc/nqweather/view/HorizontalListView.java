/*
 * Lays out adapter items in one row shifted left by the scroll offset, and turns drags into
 * scrolling and taps into item clicks. Every layout pass discards all children and asks the
 * adapter for a fresh view per item, with no recycling, then measures them and sums their widths
 * into mContentWidth. scrollByX clamps the offset against that width and requests a layout, which
 * is where the items actually move. Adapter changes reset the scroll to the start.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：项目从左到右排开，可以左右拖动，轻点一项回调 OnItemClickListener。
 * 项目不多（水印、贴纸的缩略图），所以每次布局都为全部项目建视图。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 向左滚过的距离 */
	private int mScrollX;
	/** 全部项目的总宽度 */
	private int mContentWidth;
	private final GestureDetector mGesture;

	/**
	 * Any data change resets the scroll to the start, because the old offset may exceed the new
	 * content width.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mScrollX = 0;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mScrollX = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown lets the detector go on to report the scroll and tap
				// events that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises the offset and
				// brings later items into view.
				scrollByX((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index equals the adapter position because onLayout adds one
						// child per item, in order from position 0.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so that its changes no longer trigger layouts of this
		// view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void scrollByX(int dx) {
		// Clamps to [0, contentWidth - width], e.g. content 800, view 300, offset 450 and a 100 px
		// drag gives 550, clamped to 500. Content narrower than the view gives a max of 0, so it
		// never scrolls.
		int max = Math.max(0, mContentWidth - getWidth());
		mScrollX = Math.max(0, Math.min(max, mScrollX + dx));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children are rebuilt from scratch on each pass, so getView always gets a null
		// convertView.
		removeAllViewsInLayout();
		// With no adapter the width stays 0, so scrollByX keeps the offset at 0.
		mContentWidth = 0;
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		// Height is at most the row height, unless the child asks for a fixed height, which is
		// then capped at the row height.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		int x = -mScrollX;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			// Without a fixed width the child is measured UNSPECIFIED and takes its natural width.
			int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(Math.min(params.height, height),
					MeasureSpec.EXACTLY) : childHeightSpec;
			child.measure(widthSpec, heightSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Each child is centred vertically in the row.
			int childTop = (height - h) / 2;
			child.layout(x, childTop, x + w, childTop + h);
			x += w;
			mContentWidth += w;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Falls back to the AdapterView handling only when the detector did not consume the event.
		return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 触摸都由本视图处理：拖动是滚动，轻点是点了某一项
		return true;
	}
}
