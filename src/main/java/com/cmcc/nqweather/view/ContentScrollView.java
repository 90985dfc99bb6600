/*
 * A ScrollView that reports each new vertical scroll offset to one package-private listener, so
 * another view in this package can react to scrolling.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 城市天气页的纵向滚动区：上面是实况天气，下面是详细天气；滚动位置交给RefreshScrollView
 */
public class ContentScrollView extends ScrollView {

	/** 纵向滚动位置改变 */
	interface OnScrollChangedListener {
		void onScrollChanged(int scrollY);
	}

	private OnScrollChangedListener mListener;

	public ContentScrollView(Context context) {
		super(context);
	}

	public ContentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// Only the new top offset t is forwarded; the horizontal and previous values are
			// dropped.
			mListener.onScrollChanged(t);
		}
	}
}
