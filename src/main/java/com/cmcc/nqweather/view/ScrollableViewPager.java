/*
 * Wraps ViewPager with a flag that, when false, makes it neither intercept nor handle touches, so
 * they stay with the child views; the flag keeps its value until setScrollable is called again.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager：页面内的横向滚动控件触摸时暂时关掉翻页
 */
public class ScrollableViewPager extends ViewPager {

	private boolean mScrollable = true;

	public ScrollableViewPager(Context context) {
		super(context);
	}

	public ScrollableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	public void setScrollable(boolean scrollable) {
		mScrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mScrollable) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
