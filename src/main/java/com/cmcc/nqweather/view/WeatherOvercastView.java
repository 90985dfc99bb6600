/*
 * Draws two copies of one cloud bitmap drifting left to right in endless loops, fading slightly on
 * each pass. initView decodes the bitmap once, places both views fully off the left edge, starts
 * their animations and adds them as children 0 and 1. startAnimation finds them again by those
 * indexes. Each loadAnimation method keeps its set in its own field, so a restart cancels the old
 * set first and recycle can stop both.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.cmcc.nqweather.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.IOException;
import java.io.InputStream;

public class WeatherOvercastView extends WeatherFrameLayout {

	static final String tag = "WeatherOvercastView";
	int screenWidth;
	int screenHeight;
	Bitmap bmp;
	AnimatorSet animSet1;
	AnimatorSet animSet2;
	public WeatherOvercastView(Context context) {
		super(context);
		initView(context);
	}
	void initView(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(R.drawable.overcast_cloud_img);
		bmp = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		int bmWidth = bmp.getWidth();
		ImageView iv1 = new ImageView(context);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.topMargin = 10;
		// A negative margin of the full bitmap width puts the image's right edge at the screen's
		// left edge before any translation is applied.
		lp1.leftMargin = -bmWidth;
		iv1.setLayoutParams(lp1);
		iv1.setImageBitmap(bmp);
		ImageView iv2 = new ImageView(context);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.topMargin = (int) (0.13f * screenHeight);
		lp2.leftMargin = -bmWidth;
		iv2.setLayoutParams(lp2);
		iv2.setImageBitmap(bmp);
		
		// With a 1080-pixel screen and a 400-pixel bitmap, translationX runs from -200 to 1380, so
		// the left edge (margin plus translation) moves from -600 to 980. The second cloud is 4 s
		// slower per pass and waits 5 s to start, so the two never move in step.
		loadAnimation1(iv1, 20000, 0, -bmWidth/2, screenWidth+bmWidth - 100);
		loadAnimation2(iv2, 24000, 5000, -bmWidth/2, screenWidth+bmWidth - 100);
		
		addView(iv1, 0);
		addView(iv2, 1);
	}
	
	/**
	 * Translation and alpha share the set's duration and linear interpolation, so the alpha curve
	 * 0.9, 1.0, 0.9, 0.6 spans exactly one pass and restarts with it. The previous set is
	 * cancelled before the new one is stored, so only one runs for the first cloud.
	 */
	void loadAnimation1(ImageView imageView, int duration, long delayTime, int startPos, int transTo) {
		final ObjectAnimator transAnimator = ObjectAnimator.ofFloat(imageView, "translationX", startPos, transTo);
		transAnimator.setRepeatCount(ValueAnimator.INFINITE);
		transAnimator.setRepeatMode(ValueAnimator.RESTART);

		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0.9f, 1.0f, 0.9f, 0.6f);
		alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
		alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(transAnimator, alphaAnimator);
		animatorSet.setStartDelay(delayTime);
		animatorSet.setInterpolator(new LinearInterpolator());
		if (animSet1 != null) animSet1.cancel();
		animSet1 = animatorSet;
		animatorSet.setDuration(duration).start();
	}
	
	void loadAnimation2(ImageView imageView, int duration, long delayTime, int startPos, int transTo) {
		final ObjectAnimator transAnimator = ObjectAnimator.ofFloat(imageView, "translationX", startPos, transTo);
		transAnimator.setRepeatCount(ValueAnimator.INFINITE);
		transAnimator.setRepeatMode(ValueAnimator.RESTART);

		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imageView, "alpha", 0.9f, 1.0f, 0.9f, 0.6f);
		alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
		alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(transAnimator, alphaAnimator);
		animatorSet.setStartDelay(delayTime);
		animatorSet.setInterpolator(new LinearInterpolator());
		if (animSet2 != null) animSet2.cancel();
		animSet2 = animatorSet;
		animatorSet.setDuration(duration).start();
	}

	@Override
	protected void onDetachedFromWindow() {
		recycle();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void recycle() {
		if (animSet1 != null) animSet1.cancel();
		if (animSet2 != null) animSet2.cancel();
		super.recycle();
	}

	@Override
	public void startAnimation() {
		// The casts rely on the child order from initView. The travel range is recomputed from bmp
		// so it matches the one used at construction.
		loadAnimation1((ImageView)getChildAt(0), 20000, 0, -bmp.getWidth()/2, screenWidth+bmp.getWidth() - 100);
		loadAnimation2((ImageView)getChildAt(1), 24000, 5000, -bmp.getWidth()/2, screenWidth+bmp.getWidth() - 100);
	}
}
