/*
 * Builds a layered rain scene inside a frame layout: a sky background, two cloud images that drift
 * sideways, a foreground image and a layer of 330 falling raindrop images. The constructor reads
 * the screen size and then calls init. init creates each layer, starts the cloud animators and
 * adds the layers as children at fixed indices 0 to 4. startAnimation relies on those indices to
 * find the clouds and the raindrop layer again. The cloud animators are kept in fields so that
 * onRecycle, reached on detach or recycle, can cancel them.
 */
package com.cmcc.nqweather.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.WeatherAnimHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class RainAnimatioinView2 extends WeatherFrameLayout{

	/**
	 * Cloud timing is in milliseconds. Cloud 1 runs for duration minus six delays, 90000 - 6 *
	 * 5000 = 60000 ms, and cloud 2 runs the full 90000 ms after a 5000 ms start delay. The screen
	 * size defaults are replaced in the constructor.
	 */
	int duration = 90000;
	int delayTime = 5000;
	int screenWidth = 720;
	int screenHeight = 1280;

	Context mContext;

	Bitmap drawableBitmap, cloudbm1, cloudbm2, cloudbm3;
	/**
	 * Decoded cloud widths, kept so that startAnimation rebuilds the same travel range that init
	 * used.
	 */
	int bmw1 = 0, bmw2 = 0, bmw3 = 0;

	/**
	 * Cloud 2's animator is stored in animator1 and the latest cloud 1 set is stored in animSet;
	 * these are what onRecycle cancels.
	 */
	ObjectAnimator animator1, animator2;
	AnimatorSet animSet;

	/**
	 * Holds one raindrop animation per child of the raindrop layer, in the order the children were
	 * added, so entry i belongs to child i.
	 */
	ArrayList<Animation> animationList = new ArrayList<Animation>();
	/**
	 * The screen size must be read before init, because cloud sizes, travel distances and raindrop
	 * positions are all computed from it.
	 */
	public RainAnimatioinView2(Context arg0){
		super(arg0);
		mContext = arg0;
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;


		init();
	}

	void init(){
		// 背景
		ImageView background = new ImageView(mContext);
		LayoutParams backgroundParam = new LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		background.setLayoutParams(backgroundParam);
		WeatherAnimHelper.setViewBackground(mContext, R.drawable.rain_sky_bg, background, true);


		// Half-size sampling with RGB_565 stores each cloud in about one eighth of the memory of a
		// full ARGB_8888 decode. Both clouds share these options.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inSampleSize = 2;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		cloudbm1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rain_cloud1, opts);
		bmw1 = cloudbm1.getWidth();
		final ImageView cloudIv1 = new ImageView(mContext);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(screenWidth, screenHeight / 5);
		// Shifts the cloud view left by 0.8 of the bitmap width; for a 400 px bitmap the margin is
		// -320.
		lp1.leftMargin = -(int)(bmw1 * 0.8f);

		cloudIv1.setLayoutParams(lp1);
		cloudIv1.setImageBitmap(cloudbm1);

		final ImageView cloudIv2 = new ImageView(mContext);
		cloudbm2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rain_cloud2, opts);
		bmw2 = cloudbm2.getWidth();
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(screenWidth, screenHeight / 5);
		lp2.leftMargin = -(int)(bmw2 * 0.9f);

		cloudIv2.setLayoutParams(lp2);
		cloudIv2.setImageBitmap(cloudbm2);

		// Cloud 1 travels from -0.6 of its width to the screen width plus 0.8 of its width. For a
		// 400 px bitmap on a 720 px screen that is -240 to 1040.
		startAnim1(cloudIv1, duration - (delayTime * 6), 0, -(int)(bmw1 * 0.6f), (int)(screenWidth + bmw1 * 0.8f));
		startAnim2(cloudIv2, duration, delayTime, -(int)(bmw2 * 0.6f), (int)(screenWidth + bmw2 * 0.9f));

		//前景
		ImageView foreground = new ImageView(mContext);
		foreground.setLayoutParams(backgroundParam);
		WeatherAnimHelper.setViewBackground(mContext, R.drawable.rain_foreground, foreground, true);


		// Child order sets the drawing order from back to front, and startAnimation reads children
		// 1, 2 and 4 by these indices.
		addView(background, 0);  // 背景
		addView(cloudIv1, 1);    // 云
		addView(cloudIv2, 2);    
		addView(foreground, 3);  // 前景
		addView(addRainDrop(screenWidth, this), 4);  // 雨滴
	}



	/**
	 * Plays the translation and an alpha fade from 0.2 to 1 together with linear timing; both
	 * repeat forever from their start values. Only the set is kept for cancelling.
	 */
	void startAnim1(ImageView imageView, int duration, int delayTime, int startX, int transX){

		ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageView, "translationX", startX, transX);
		animator1.setRepeatCount(ObjectAnimator.INFINITE);
		animator1.setRepeatMode(ObjectAnimator.RESTART);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0.2f, 1.0f);
		alpha.setRepeatCount(ObjectAnimator.INFINITE);
		alpha.setRepeatMode(ObjectAnimator.RESTART);
		animSet = new AnimatorSet();
		animSet.playTogether(animator1, alpha);
		animSet.setStartDelay(delayTime);
		animSet.setInterpolator(new LinearInterpolator());
		animSet.setDuration(duration).start();
	}

	/**
	 * Moves the view linearly along translationX from startX to endX after delayTime, repeating
	 * forever. The new animator replaces whatever animator1 held before.
	 */
	void startAnim2(ImageView imageView, int duration, int delayTime, int startX, int endX){
		animator1 = ObjectAnimator.ofFloat(imageView, "translationX", startX, endX);
		animator1.setRepeatCount(ObjectAnimator.INFINITE);
		animator1.setRepeatMode(ObjectAnimator.RESTART);
		animator1.setStartDelay(delayTime);
		animator1.setInterpolator(new LinearInterpolator());
		animator1.setDuration(duration).start();
	}
	
	void startAnim3(ImageView imageView, int duration, int delayTime, int startX, int endX){
		animator2 = ObjectAnimator.ofFloat(imageView, "translationX", startX, endX);
		animator2.setRepeatCount(ObjectAnimator.INFINITE);
		animator2.setRepeatMode(ObjectAnimator.RESTART);
		animator2.setStartDelay(delayTime);
		animator2.setInterpolator(new LinearInterpolator());
		animator2.setDuration(duration).start();
	}

	/**
	 * Fills a full-size RelativeLayout with five groups of 120, 100, 50, 30 and 30 drops, each
	 * group with its own image and animation resource. Each drop gets a random x position and a
	 * random start offset so the drops do not fall in step. The screenWidth parameter shadows the
	 * field.
	 */
	RelativeLayout addRainDrop(int screenWidth, FrameLayout view){
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageView imageView;
		int count = 0;
		for(int i = 0; i < 120; i++){
			imageView = new ImageView(mContext);
			imageView.setImageResource(R.drawable.rain_p1);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Gives a random x in [-0.2w, w); for w = 720 that is 0 to 864 minus 144, so drops can
			// start slightly left of the screen.
			param.leftMargin = (int)(Math.random() * (screenWidth * 1.2)) - (int)(screenWidth * 0.2); // x坐标
			param.topMargin = -10; // y坐标
			relativeLayout.addView(imageView, count,param);
			count++;
			Animation animRain1 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_one);
			// The offset is uniform in [0, duration), which spreads the drops over one full cycle.
			animRain1.setStartOffset((int)(Math.random() * animRain1.getDuration()));
			imageView.setAnimation(animRain1);
			animationList.add(animRain1);
		}
		for(int i = 0; i < 100; i++){
			imageView = new ImageView(mContext);
			imageView.setImageResource(R.drawable.rain_p2);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.leftMargin = (int)(Math.random() * (screenWidth * 1.2)) - (int)(screenWidth * 0.2); // x坐标
			param.topMargin = -10; // y坐标
			relativeLayout.addView(imageView, count,param);
			count++;
			Animation animRain2 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_two);
			animRain2.setStartOffset((int)(Math.random() * animRain2.getDuration()));
			imageView.setAnimation(animRain2);
			animationList.add(animRain2);
		}
		for(int i = 0; i < 50; i++){
			imageView = new ImageView(mContext);
			imageView.setImageResource(R.drawable.rain_p3);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.leftMargin = (int)(Math.random() * (screenWidth * 1.2)) - (int)(screenWidth * 0.2); // x坐标
			param.topMargin = -10; // y坐标
			relativeLayout.addView(imageView, count,param);
			count++;
			Animation animRain3 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_three);
			animRain3.setStartOffset((int)(Math.random() * animRain3.getDuration()));
			imageView.setAnimation(animRain3);
			animationList.add(animRain3);
		}
		for(int i = 0; i < 30; i++){
			imageView = new ImageView(mContext);
			imageView.setImageResource(R.drawable.rain_p4);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.leftMargin = (int)(Math.random() * (screenWidth * 1.2)) - (int)(screenWidth * 0.2); // x坐标
			param.topMargin = -10; // y坐标
			relativeLayout.addView(imageView, count,param);
			count++;
			Animation animRain4 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_four);
			animRain4.setStartOffset((int)(Math.random() * animRain4.getDuration()));
			imageView.setAnimation(animRain4);
			animationList.add(animRain4);
		}
		for(int i = 0; i < 30; i++){
			imageView = new ImageView(mContext);
			imageView.setImageResource(R.drawable.rain_p5);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			param.leftMargin = (int)(Math.random() * (screenWidth * 1.2)) - (int)(screenWidth * 0.2); // x坐标
			param.topMargin = -10; // y坐标
			relativeLayout.addView(imageView, count,param);
			count++;
			Animation animRain4 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_five);
			animRain4.setStartOffset((int)(Math.random() * animRain4.getDuration()));
			imageView.setAnimation(animRain4);
			animationList.add(animRain4);
		}
		return relativeLayout;
	}


	@Override
	public void startAnimation() {
		// Child 4 must be the raindrop layout added last in init. Its children match animationList
		// by index because both were filled in the same loop order.
		RelativeLayout rl = (RelativeLayout)getChildAt(4);
		for(int i = rl.getChildCount() - 1; i >= 0; i--){
			rl.getChildAt(i).setAnimation(animationList.get(i));	
		}
		startAnim1((ImageView)getChildAt(1), duration - (delayTime * 6), 0, -(int)(bmw1 * 0.6f), (int)(screenWidth + bmw1 * 0.8f));
		startAnim2((ImageView)getChildAt(2), duration, delayTime, -(int)(bmw2 * 0.6f), (int)(screenWidth + bmw2 * 0.9f));
	}


	@Override
	protected void onDetachedFromWindow() {
		onRecycle();
		super.onDetachedFromWindow();
	}
	/**
	 * Each field is null-checked because it is set only after the matching start method has run.
	 */
	public void onRecycle() {
		LogUtil.i("RainAnimationView2", "onRecycle->雨动画");
		if(animSet != null && animSet.isRunning()){
			animSet.cancel();
		}
		if(animator1 != null){
			animator1.cancel();
		}
		if(animator2 != null){
			animator2.cancel();
		}
	}
	@Override
	public void recycle() {
		onRecycle();
		super.recycle();
	}
	/**
	 * Decodes a raw resource stream into drawableBitmap and sets the result as the view's
	 * background. lowQuality only selects ARGB_8888 as the preferred config. A failure while
	 * closing the stream is only printed.
	 */
	void setViewBackground(Context context, int resId, View mView, boolean lowQuality){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if(lowQuality){
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		drawableBitmap = BitmapFactory.decodeStream(is, null, opts);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Resources resources = context.getResources();
		BitmapDrawable background = new BitmapDrawable(resources, drawableBitmap);
		mView.setBackgroundDrawable(background);
	}


}
