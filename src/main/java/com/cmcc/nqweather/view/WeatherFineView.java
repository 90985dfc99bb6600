/*
 * Assembles the clear-weather scene from weather_fine_layout: a sky background, a flower image,
 * and a WeatherBigCloudView, SunshineView and PopView placed in their containers, with all three
 * animations started at once. onRelease stops those three, and both recycle and detaching from the
 * window call it. startAnimation calls move on each again.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.WeatherAnimHelper;

public class WeatherFineView extends WeatherFrameLayout {

	static final String tag = "WeatherFineView";

	private SunshineView shineView;
	private WeatherBigCloudView cloudView;
	private FrameLayout cloudLayout;
	private FrameLayout shineLayout;
	private PopView popView;
	private View flowerView;
	private FrameLayout rootView;

	@SuppressWarnings("deprecation")
	public WeatherFineView(Context context) {
		super(context);

		View view = View.inflate(context, R.layout.weather_fine_layout, null);

		rootView = (FrameLayout) view.findViewById(R.id.root);
		cloudLayout = (FrameLayout) view.findViewById(R.id.cloudlayout);
		shineLayout = (FrameLayout) view.findViewById(R.id.sunshine_layout);
		flowerView = view.findViewById(R.id.flower_iv);

		// Starting x of 200 places the second cloud at 0, since WeatherBigCloudView offsets it 200
		// px to the left.
		cloudView = new WeatherBigCloudView(context, new int[] { R.drawable.cloud_img1, R.drawable.cloud_img2 }, 200);
		shineView = new SunshineView(context, R.drawable.sunshine00, 0.0f, 50);
		popView = new PopView(context, R.drawable.popo);

		WeatherAnimHelper.setViewBackground(context, R.drawable.sky_bg, rootView, false);
		WeatherAnimHelper.setViewBackground(context, R.drawable.flower_img, flowerView, true);

		cloudLayout.addView(cloudView);
		shineLayout.addView(shineView);
		rootView.addView(popView);

		shineView.move();
		cloudView.move();
		popView.move();

		addView(rootView);
	}

	@Override
	public void recycle() {
		// Animations are stopped before the base recycle runs.
		onRelease();
		super.recycle();
	}

	@Override
	public void startAnimation() {
		shineView.move();
		cloudView.move();
		popView.move();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releasing on detach stops the cloud view's worker thread once this view leaves the
		// window.
		onRelease();
		super.onDetachedFromWindow();
	}

	/**
	 * 停止晴动画
	 */
	public void onRelease() {
		LogUtil.i(tag, "recycle->晴动画");
		if (shineView != null)
			shineView.onRelease();
		if (cloudView != null)
			cloudView.onRelease();
		if (popView != null)
			popView.onRelease();
	}

}
