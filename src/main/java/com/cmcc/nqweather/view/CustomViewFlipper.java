/*
 * A ViewFlipper that, after each showNext or showPrevious, passes the index of the newly shown
 * child to an optional listener. Only these two methods notify it.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class CustomViewFlipper extends ViewFlipper {
	private OnPageChangeListener mOnPageChangeListener;

	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
		mOnPageChangeListener = onPageChangeListener;
	}

	public CustomViewFlipper(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public CustomViewFlipper(Context context) {
		super(context);
	}

	@Override
	public void showNext() {
		// The index is read after the super call, so the listener gets the page now showing, not
		// the previous one.
		super.showNext();
		if(mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageChange(getDisplayedChild());
		}
	}

	@Override
	public void showPrevious() {
		super.showPrevious();
		if(mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageChange(getDisplayedChild());
		}
	}

	/**
	 * currentPage is the zero-based child index from getDisplayedChild.
	 */
	public interface OnPageChangeListener {
		void onPageChange(int currentPage);
	}
}
