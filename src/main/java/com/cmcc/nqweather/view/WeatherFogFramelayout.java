/*
 * Fog scene with two layers. A full-size sun-glow ImageView at child index 0 pulses its alpha, and
 * a FogView at index 1, given the fog image twice, animates above it. startAnimation relies on
 * child 0 still being the glow image. recycle releases the fog view and cancels the alpha animator
 * before the base recycle.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.WeatherAnimHelper;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class WeatherFogFramelayout extends WeatherFrameLayout {

	FogView fogView;

	ObjectAnimator shineAnim;

	public WeatherFogFramelayout(Context context) {
		super(context);

		ImageView shineIv = new ImageView(context);
		shineIv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		WeatherAnimHelper.setViewBackground(context, R.drawable.fog_sunshine_img, shineIv, true);
		addView(shineIv, 0);

		loadAnim(shineIv);

		fogView = new FogView(context, new int[] { R.drawable.fog_img, R.drawable.fog_img });
		addView(fogView, 1);

		fogView.move();
	}

	@Override
	public void startAnimation() {
		// Child 0 is the glow image added first in the constructor; inserting another view at
		// index 0 would change the target.
		loadAnim(getChildAt(0));
		fogView.move();
	}

	@Override
	public void recycle() {
		if (fogView != null) {
			fogView.onRelease();
		}
		if (shineAnim != null) {
			shineAnim.cancel();
		}
		super.recycle();
	}

	void loadAnim(View targetView) {
		// The previous animator is cancelled first, so only one alpha animation drives the view at
		// a time.
		if (shineAnim != null) {
			shineAnim.cancel();
		}
		ObjectAnimator alphaAnim1 = ObjectAnimator.ofFloat(targetView, "alpha", new float[] { 0, 1, 0 });
		// Alpha goes 0, 1, 0 over 5000 ms and repeats endlessly (-1), reversing each cycle; the
		// path is symmetric, so both directions look the same.
		alphaAnim1.setRepeatCount(-1);
		alphaAnim1.setRepeatMode(ValueAnimator.REVERSE);
		alphaAnim1.setDuration(5000);
		shineAnim = alphaAnim1;
		alphaAnim1.start();
	}
}
