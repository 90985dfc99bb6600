/*
 * Draws a sandstorm scene: two sand-streak images sweep diagonally down the screen while growing
 * and fading, over a layer of 35 small sand particles that drift, scale and flicker. The
 * constructor builds every view and starts every animation. The particle layer stays hidden for
 * its first 1500 ms and is then shown by a posted Runnable. Each AnimatorSet started is appended
 * to animSets, which startAnimation restarts and recycle cancels. startAnimation finds the streak
 * views by child index, so the order in which the constructor adds children must stay fixed.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.LogUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class WeatherSandyLayout extends WeatherFrameLayout {

	static final String tag = "WeatherSandyLayout";
	int screenW;
	int screenH;
	FrameLayout sandsLayout;
	AnimatorSet animSet;
	/**
	 * After construction this holds 37 sets: the two streak sets plus 5 + 10 + 5 + 10 + 5 particle
	 * sets from addSands.
	 */
	List<AnimatorSet> animSets = new ArrayList<AnimatorSet>();
	Context mContext;
	/**
	 * Bound to the thread that builds the view; its only use is the delayed reveal of the particle
	 * layer.
	 */
	Handler handler = new Handler();
	Bitmap sand1;
	Bitmap sand2;
	public WeatherSandyLayout(Context context) {
		super(context);
		
		mContext = context;
		sandsLayout = new FrameLayout(mContext);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		sandsLayout.setLayoutParams(layoutParams);
		
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores no alpha channel, so the streaks' transparency comes only from the view
		// alpha animation.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		
		sand1 = BitmapFactory.decodeResource(getResources(), R.drawable.sand_img1, opts);
		sand2 = BitmapFactory.decodeResource(getResources(), R.drawable.sand_img2, opts);
		
		ImageView iv1 = new ImageView(mContext);
		ImageView iv2 = new ImageView(mContext);
		iv1.setVisibility(View.GONE);
		iv2.setVisibility(View.GONE);
		
		screenW = getResources().getDisplayMetrics().widthPixels;
		screenH = getResources().getDisplayMetrics().heightPixels;
		int bw1 = sand1.getWidth();
		int bh1 = sand1.getHeight();
		int bw2 = sand2.getWidth();
		int bh2 = sand2.getHeight();
		
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.gravity = Gravity.LEFT;
		// For a 1920-pixel-high screen and a 100-pixel bitmap this gives 320 - 50 = 270. Both
		// views share lp1, so iv2 is placed using sand1's height, not sand2's.
		lp1.topMargin = screenH/6-bh1/2;
		lp1.leftMargin = -50;
		iv1.setLayoutParams(lp1);
		iv2.setLayoutParams(lp1);
		
		iv1.setImageBitmap(sand1);
		iv2.setImageBitmap(sand2);
		
		// The particle layer sits at index 0, under the streaks at indexes 1 and 2, which
		// startAnimation casts to ImageView.
		addView(sandsLayout, 0);
		addView(iv1, 1);
		addView(iv2, 2);
		
		roate45(iv1);
		roate45(iv2);
		
		loadAnim(iv1, 3000, 0, bw1, bh1, screenW, screenH);
		// Same 3 s pass, offset by 1.5 s, so the two streaks alternate.
		loadAnim(iv2, 3000, 1500, bw2, bh2, screenW, screenH);
		
		// The particle sets start after delays of 1000 to 2000 ms, so some run briefly while this
		// layer is still hidden, until the 1500 ms Runnable below shows it.
		sandsLayout.setVisibility(View.GONE);
		addSands(sandsLayout, mContext, screenW, screenH, 1500);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				sandsLayout.setVisibility(View.VISIBLE);
			}
		}, 1500);
	}
	
	/**
	 * With a single value, the animator starts from the view's current rotation. The first call
	 * turns the view to 45 degrees in 100 ms, and later calls leave it there.
	 */
	void roate45(ImageView imageView) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 45f);
		animator.setDuration(100);
		animator.start();
	}
	
	/**
	 * Each pass, the streak moves right and down while scaling up to 14 times and fading to zero,
	 * then restarts. AccelerateInterpolator(2.0f) maps time t to t^4, so at half the duration only
	 * 1/16 of the path is covered. The set is kept in animSets, and the view is made visible here,
	 * ending the GONE state set in the constructor.
	 */
	private void loadAnim(ImageView imageView, int duration, int delay, int bmw, int bmh, int width, int height) {
		// 右
		final ObjectAnimator transx = ObjectAnimator.ofFloat(imageView, "translationX", -100, width + bmw);
		transx.setRepeatCount(ValueAnimator.INFINITE);
		transx.setRepeatMode(ValueAnimator.RESTART);
		// The start value equals the layout margin, and the drawn top is margin plus translation.
		// For a 1920-pixel screen and a 100-pixel bitmap, the top moves from 540 to 2290, well
		// below the screen.
		final ObjectAnimator transy = ObjectAnimator.ofFloat(imageView, "translationY", height/6-bmh/2, height+bmh);
		transy.setRepeatCount(ValueAnimator.INFINITE);
		transy.setRepeatMode(ValueAnimator.RESTART);

		final ObjectAnimator scale1 = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 14f);
		scale1.setRepeatCount(ValueAnimator.INFINITE);
		scale1.setRepeatMode(ValueAnimator.RESTART);
		final ObjectAnimator scale2 = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 14f);
		scale2.setRepeatCount(ValueAnimator.INFINITE);
		scale2.setRepeatMode(ValueAnimator.RESTART);

		// 透明度
		ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0.6f, 1f, 0.2f, 0.0f);
		alpha.setRepeatCount(ValueAnimator.INFINITE);
		alpha.setRepeatMode(ValueAnimator.RESTART);

		// The field is overwritten on each call, so it holds only the set from the latest call,
		// iv2's. Every set is also kept in animSets so that recycle() cancels all of them and
		// startAnimation() starts them again.
		animSet = new AnimatorSet();
		animSet.playTogether(transx, transy, scale1, scale2, alpha);
		animSet.setStartDelay(delay);
		animSet.setInterpolator(new AccelerateInterpolator(2.0f));
		animSet.setDuration(duration).start();
		animSets.add(animSet);
		imageView.setVisibility(VISIBLE);
	}

	/**
	 * Scatters groups of sand particles over root and starts their looping animations.
	 */
	private void addSands(FrameLayout root, Context mContext, int screenWidth, int screenHeight, long durantion) {
		// First group: 5 sand_g2 particles that fade fully in and out on each 1500 ms pass, all
		// starting after 1000 ms.
		for (int i = 0; i < 5; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.sand_g2);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// left falls in [-0.2W, W) and top in [0.1H, 0.1H + 2H/3); with W = 1080 and H = 1920
			// that is -216..1079 and 192..1471. screenHeight * 2 / 3 is integer division.
			int left = (int) (Math.random() * (screenWidth * 1.2)) - (int) (screenWidth * 0.2);
			int top = (int) (Math.random() * (screenHeight * 2 / 3)) + (int) (screenHeight * 0.1);
			params.leftMargin = left;
			params.topMargin = top;
			root.addView(iv, params);

			// translationX starts at the margin value, so a particle is first drawn at twice its
			// margin, then moves toward a random end point.
			final ObjectAnimator transx = ObjectAnimator.ofFloat(iv, "translationX", params.leftMargin,
					(float) Math.random() * screenWidth + 10);
			final ObjectAnimator transy = ObjectAnimator.ofFloat(iv, "translationY", params.topMargin,
					(float) Math.random() * (screenHeight * 2 / 3) + screenHeight / 3);
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 2f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 2f);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0f, 1f, 0f);

			alpha.setRepeatCount(ValueAnimator.INFINITE);
			alpha.setRepeatMode(ValueAnimator.RESTART);

			scaleX.setRepeatCount(ValueAnimator.INFINITE);
			scaleX.setRepeatMode(ValueAnimator.RESTART);
			scaleY.setRepeatCount(ValueAnimator.INFINITE);
			scaleY.setRepeatMode(ValueAnimator.RESTART);

			transx.setRepeatCount(ValueAnimator.INFINITE);
			transx.setRepeatMode(ValueAnimator.RESTART);
			transy.setRepeatCount(ValueAnimator.INFINITE);
			transy.setRepeatMode(ValueAnimator.RESTART);

			final AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(transx, transy, alpha, scaleX, scaleY);
			animSet.setStartDelay(Math.round(1000f));
			animSet.setInterpolator(new AccelerateInterpolator(3.0f));
			animSet.setDuration(durantion).start();
			animSets.add(animSet);
		}

		// Second group: 10 dimmer sand_g3 particles. Their start delays step from 1100 ms (i = 0)
		// to 2000 ms (i = 9), and factor 4.0 maps t to t^8, so most movement comes late in each
		// pass.
		for (int i = 0; i < 10; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.sand_g3);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int left = (int) (Math.random() * (screenWidth * 1.2)) - (int) (screenWidth * 0.2);
			int top = (int) (Math.random() * (screenHeight * 2 / 3)) + (int) (screenHeight * 0.1);
			params.leftMargin = left;
			params.topMargin = top;
			root.addView(iv, params);

			final ObjectAnimator transx = ObjectAnimator.ofFloat(iv, "translationX", params.leftMargin,
					(float) Math.random() * screenWidth + 10);
			final ObjectAnimator transy = ObjectAnimator.ofFloat(iv, "translationY", params.topMargin,
					(float) Math.random() * (screenHeight * 2 / 3) + screenHeight / 3 + 10);
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 2f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 2f);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0.1f, 0.5f, 0.2f);

			alpha.setRepeatCount(ValueAnimator.INFINITE);
			alpha.setRepeatMode(ValueAnimator.RESTART);

			scaleX.setRepeatCount(ValueAnimator.INFINITE);
			scaleX.setRepeatMode(ValueAnimator.RESTART);
			scaleY.setRepeatCount(ValueAnimator.INFINITE);
			scaleY.setRepeatMode(ValueAnimator.RESTART);

			transx.setRepeatCount(ValueAnimator.INFINITE);
			transx.setRepeatMode(ValueAnimator.RESTART);
			transy.setRepeatCount(ValueAnimator.INFINITE);
			transy.setRepeatMode(ValueAnimator.RESTART);

			final AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(transx, transy, scaleX, scaleY, alpha);
			animSet.setStartDelay(Math.round(1000f + 100 * (i + 1)));
			animSet.setInterpolator(new AccelerateInterpolator(4.0f));
			animSet.setDuration(durantion).start();
			animSets.add(animSet);
		}

		// Third group: 5 sand_g3 particles in REVERSE mode. Each rises from translationY =
		// screenHeight toward a random height, then runs back the same way instead of jumping,
		// scaling 1 to 1.4 to 1.0 on the way.
		for (int i = 0; i < 5; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.sand_g3);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int left = (int) (Math.random() * (screenWidth * 1.2)) - (int) (screenWidth * 0.2);
			int top = (int) (Math.random() * (screenHeight * 2 / 3)) + (int) (screenHeight * 0.1);
			params.leftMargin = left;
			params.topMargin = top;
			root.addView(iv, params);

			final ObjectAnimator transx = ObjectAnimator.ofFloat(iv, "translationX",
					(float) ((Math.random() + 0.5) * screenWidth - screenWidth * 0.5), -(float) (Math.random() * 10));
			final ObjectAnimator transy = ObjectAnimator.ofFloat(iv, "translationY", screenHeight,
					(float) Math.random() * (screenHeight * 2 / 3) + screenHeight / 3);
			ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 1.4f, 1.0f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 1.4f, 1.0f);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0.0f, 0.5f, 0.2f);

			alpha.setRepeatCount(ValueAnimator.INFINITE);
			alpha.setRepeatMode(ValueAnimator.REVERSE);

			scaleX.setRepeatCount(ValueAnimator.INFINITE);
			scaleX.setRepeatMode(ValueAnimator.REVERSE);
			scaleY.setRepeatCount(ValueAnimator.INFINITE);
			scaleY.setRepeatMode(ValueAnimator.REVERSE);

			transx.setRepeatCount(ValueAnimator.INFINITE);
			transx.setRepeatMode(ValueAnimator.REVERSE);
			transy.setRepeatCount(ValueAnimator.INFINITE);
			transy.setRepeatMode(ValueAnimator.REVERSE);

			final AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(transx, transy, scaleX, scaleY, alpha);
			animSet.setStartDelay(Math.round(1500f));
			animSet.setInterpolator(new AccelerateInterpolator(4.0f));
			animSet.setDuration(durantion).start();
			animSets.add(animSet);
		}

		// Fourth group: 10 sand_g4 particles whose top margin is 10 to 10 + 2H/3, higher on screen
		// than the other groups.
		for (int i = 0; i < 10; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.sand_g4);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int left = (int) (Math.random() * screenWidth * 1.2) - (int) (screenWidth * 0.2);
			int top = (int) (Math.random() * (screenHeight * 2 / 3)) + 10;
			params.leftMargin = left;
			params.topMargin = top;
			root.addView(iv, params);

			final ObjectAnimator transx = ObjectAnimator.ofFloat(iv, "translationX", params.leftMargin,
					(float) Math.random() * screenWidth);
			final ObjectAnimator transy = ObjectAnimator.ofFloat(iv, "translationY", params.topMargin,
					(float) Math.random() * (screenHeight * 2 / 3) + screenHeight / 3);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0.0f, 0.5f, 0.2f);

			ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 1.2f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 1.2f);
			transx.setRepeatCount(ValueAnimator.INFINITE);
			transx.setRepeatMode(ValueAnimator.RESTART);
			transy.setRepeatCount(ValueAnimator.INFINITE);
			transy.setRepeatMode(ValueAnimator.RESTART);
			alpha.setRepeatCount(ValueAnimator.INFINITE);
			alpha.setRepeatMode(ValueAnimator.RESTART);
			scaleX.setRepeatCount(ValueAnimator.INFINITE);
			scaleX.setRepeatMode(ValueAnimator.RESTART);
			scaleY.setRepeatCount(ValueAnimator.INFINITE);
			scaleY.setRepeatMode(ValueAnimator.RESTART);

			final AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(transx, transy, scaleX, scaleY, alpha);
			animSet.setStartDelay(Math.round(1000f));
			animSet.setInterpolator(new AccelerateInterpolator(4.0f));
			animSet.setDuration(durantion).start();
			animSets.add(animSet);
		}

		// Fifth group: 5 sand_g4 particles with top margins from H/3 to H/3 + 2H/3, in REVERSE
		// mode so they drift back and forth across the lower part of the screen.
		for (int i = 0; i < 5; i++) {
			ImageView iv = new ImageView(mContext);
			iv.setImageResource(R.drawable.sand_g4);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int left = (int) (Math.random() * screenWidth * 1.2) - (int) (screenWidth * 0.2);
			int top = (int) (Math.random() * (screenHeight * 2 / 3)) + screenHeight / 3;
			params.leftMargin = left;
			params.topMargin = top;
			root.addView(iv, params);

			final ObjectAnimator transx = ObjectAnimator.ofFloat(iv, "translationX", params.leftMargin,
					(float) Math.random() * screenWidth);
			final ObjectAnimator transy = ObjectAnimator.ofFloat(iv, "translationY", params.topMargin,
					(float) Math.random() * (screenHeight * 2 / 3) + screenHeight / 3);
			ObjectAnimator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0.0f, 0.5f, 0.2f);

			ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 1f, 1.2f, 1.0f);
			ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 1.2f, 1.0f);
			transx.setRepeatCount(ValueAnimator.INFINITE);
			transx.setRepeatMode(ValueAnimator.REVERSE);
			transy.setRepeatCount(ValueAnimator.INFINITE);
			transy.setRepeatMode(ValueAnimator.REVERSE);
			alpha.setRepeatCount(ValueAnimator.INFINITE);
			alpha.setRepeatMode(ValueAnimator.REVERSE);
			scaleX.setRepeatCount(ValueAnimator.INFINITE);
			scaleX.setRepeatMode(ValueAnimator.REVERSE);
			scaleY.setRepeatCount(ValueAnimator.INFINITE);
			scaleY.setRepeatMode(ValueAnimator.REVERSE);

			final AnimatorSet animSet = new AnimatorSet();
			animSet.playTogether(transx, transy, scaleX, scaleY, alpha);
			animSet.setStartDelay(Math.round(1000f));
			animSet.setInterpolator(new AccelerateInterpolator(3.0f));
			animSet.setDuration(durantion).start();
			animSets.add(animSet);
		}
	}

	@Override
	public void startAnimation() {
		// Casts rely on the child order set in the constructor. The streak and particle sets kept
		// in animSets start again; a set still running is cancelled first.
		ImageView iv1 = (ImageView)getChildAt(1);
		ImageView iv2 = (ImageView)getChildAt(2);
		
		// The views are already at 45 degrees, so these calls hold them there rather than turning
		// them again.
		roate45(iv1);
		roate45(iv2);
		
		for (AnimatorSet set : animSets) {
			set.cancel();
			set.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels every looping set before the view leaves the window; otherwise the infinite
		// animators keep running.
		recycle();
		super.onDetachedFromWindow();
	}
	
	@Override
	public void recycle() {
		LogUtil.i(tag, "recycle->扬沙");
		
		if (animSet != null && animSet.isRunning()) {
			animSet.cancel();
		}
		// The field animSet is also in this list, so every started set is cancelled here whether
		// or not it is running.
		for (AnimatorSet set : animSets) {
			set.cancel();
		}
		
		super.recycle();
	}
}
