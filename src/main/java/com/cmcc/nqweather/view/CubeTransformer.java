/*
 * Page transformer that turns each page about the Y axis by 90 degrees times its offset, and hides
 * pages more than one page away.
 */
package com.cmcc.nqweather.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 立方体翻页效果：页面绕自身左边或右边转动
 */
public class CubeTransformer implements ViewPager.PageTransformer {

	private static final float MAX_ROTATION = 90f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setRotationY(0);
			page.setAlpha(0);
			return;
		}
		page.setAlpha(1);
		// A page leaving to the left hinges on its right edge, e.g. position -0.5 pivots at the
		// width and turns -45 degrees.
		page.setPivotX(position < 0 ? page.getWidth() : 0);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotationY(MAX_ROTATION * position);
	}
}
