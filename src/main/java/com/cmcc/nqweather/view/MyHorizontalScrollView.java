/*
 * HorizontalScrollView that passes each new horizontal scroll offset to one optional listener
 * after the normal scroll handling has run.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动时把滚动位置告诉监听者（24小时预报的浮动温度跟随滚动）
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/** 横向滚动位置改变 */
	public interface OnScrollChaged {
		void onChanged(int left);
	}

	private OnScrollChaged mOnScrollChaged;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChaged(OnScrollChaged onScrollChaged) {
		mOnScrollChaged = onScrollChaged;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChaged != null) {
			// Only the left offset in pixels is forwarded, on every scroll change, including ones
			// caused by scrollTo calls.
			mOnScrollChaged.onChanged(l);
		}
	}
}
