/*
 * Haze scene holding one HazeView given three copies of the same image. The view starts moving on
 * construction and again on each startAnimation, and recycle releases it before the base recycle.
 */
package com.cmcc.nqweather.view;

import android.content.Context;

import com.cmcc.nqweather.R;

public class WeatherHazeLayout extends WeatherFrameLayout {

	HazeView hazeView;
	public WeatherHazeLayout(Context context) {
		super(context);
		hazeView = new HazeView(context, new int[]{R.drawable.mai_img, R.drawable.mai_img,
                R.drawable.mai_img});
		addView(hazeView);
		hazeView.move();
	}
	
	@Override
	public void startAnimation() {
		hazeView.move();
	}
	
	@Override
	public void recycle() {
		if (hazeView != null) {
			// A null check only; hazeView is always set in the constructor.
			hazeView.onRecyle();
		}
		super.recycle();
	}
}
