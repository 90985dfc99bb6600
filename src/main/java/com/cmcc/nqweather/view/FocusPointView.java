/*
 * A horizontal row of page-indicator dots. setPointNumber stores how many dots there are, and
 * setSelectPoint then rebuilds the row so the selected index shows the "on" drawable and the rest
 * show the plain one. The count must be set before setSelectPoint, or the row stays empty.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmcc.nqweather.R;

public class FocusPointView extends LinearLayout {

	private Context mContext;
	private int count = 0;
	private LayoutParams layoutParams;
	private int point1;
	private int point2;
	
	public FocusPointView(Context context) {
		super(context);
		this.mContext = context;

		init();
	}
	public FocusPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// All dots share this one params object, each with a 10 px left margin.
		layoutParams.leftMargin = 10;
		point1 = R.drawable.step;
		point2 = R.drawable.stepon;
	}
	public void setPointNumber(int count) {
		this.count = count;
	}

	public void setSelectPoint(int currentSelect) {
		removeAllViews();
		// A count of 0 or an index at or past count clears the row and adds nothing.
		if (count != 0 && currentSelect < count) {

			// Both branches add count dots; for count 4 and selection 2, the loops add two plain
			// dots, the selected one, then one plain dot.
			if (currentSelect == 0) {
				addView(true);
				for (int i = 1; i < count; i++) {
					addView(false);
				}
			} else {
				for (int i = 0; i < currentSelect; i++) {
					addView(false);
				}
				addView(true);
				for (int i = currentSelect; i < count - 1; i++) {
					addView(false);
				}
			}
		}
		this.postInvalidate();
	}
	/**
	 * Overloads the framework addView(View) by taking a flag and building the ImageView itself.
	 */
	private void addView(boolean isCurrentItem) {
		ImageView imageView = new ImageView(mContext);
		if (isCurrentItem) {
			imageView.setImageResource(point2);
		} else {
			imageView.setImageResource(point1);
		}
		imageView.setLayoutParams(layoutParams);
		addView(imageView);
	}
}
