/*
 * Builds a rainy-weather scene as a view tree for a caller to attach. getAnimView inflates a
 * RelativeLayout, adds two cow images anchored to the right at 46% of screen height, and adds four
 * clouds that drift left to right in a loop. It then calls addRainDrop for 280 falling drops (100,
 * 100, 30, 30, 20 of five kinds) at random positions and start offsets. Cloud animator sets start
 * at once, are restarted when a cloud is reattached to a window and cancelled when it is detached.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cmcc.nqweather.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 雨天动画
 *
 */
public class RainAnimView {
    Context mContext;

    public RainAnimView(Context context) {
        mContext = context;
    }

    /**
     * 获取雨天动画View集合
     */
    public View getAnimView() {
        // Sizes come from the whole display, not from the parent, so the clouds' travel distance
        // and the raindrop spread assume a full-screen view.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        // Clouds start shifted this many pixels left of the parent's edge; loadAnimation adds the
        // same literal 913 to the travel distance, so the two values must be changed together.
        final int cloudDefaultLeftMargin = 913;
        // With four clouds delayed 0, 10000, 20000 and 30000 ms, each a quarter of this 40 s
        // cycle, the clouds stay evenly spaced along the path once all have started.
        final int cloudAnimDuration = 40000;
        RelativeLayout parent = (RelativeLayout) View.inflate(mContext, R.layout.anim_rainy, null);
        // 牧童+牛
        ImageView boyIV = new ImageView(mContext);
        boyIV.setImageResource(R.drawable.anim_cow);
        LayoutParams layoutParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.topMargin = (int) (height * 0.46);
        layoutParams1.rightMargin = 109;
        parent.addView(boyIV, layoutParams1);
        // The cast only works while anim_cow is a frame-animation drawable; any other drawable
        // type throws ClassCastException here.
        AnimationDrawable ad = (AnimationDrawable) boyIV.getDrawable();
        ad.start();
        // 牧童+牛
        ImageView boyIV1 = new ImageView(mContext);
        boyIV1.setImageResource(R.drawable.anim_cow_1);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // This second image sits 10 px lower than the first and 9 px closer to the right edge.
        layoutParams.topMargin = (int) (height * 0.46) + 10;
        layoutParams.rightMargin = 100;
        parent.addView(boyIV1, layoutParams);

        // 云朵
        ImageView cloudIV1 = new ImageView(mContext);
        cloudIV1.setImageResource(R.drawable.cloud_new);
        LayoutParams cloudParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cloudParams1.leftMargin = -cloudDefaultLeftMargin;
        parent.addView(cloudIV1, cloudParams1);
        loadAnimation(cloudIV1, cloudAnimDuration, 0, width);


        ImageView cloudIV2 = new ImageView(mContext);
        cloudIV2.setImageResource(R.drawable.cloud_new);
        LayoutParams cloudParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cloudParams2.leftMargin = -cloudDefaultLeftMargin;
        parent.addView(cloudIV2, cloudParams2);
        loadAnimation(cloudIV2, cloudAnimDuration, 10000, width);


        ImageView cloudIV3 = new ImageView(mContext);
        cloudIV3.setImageResource(R.drawable.cloud_new);
        LayoutParams cloudParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cloudParams3.leftMargin = -cloudDefaultLeftMargin;
        parent.addView(cloudIV3, cloudParams3);
        loadAnimation(cloudIV3, cloudAnimDuration, 20000, width);


        ImageView cloudIV4 = new ImageView(mContext);
        cloudIV4.setImageResource(R.drawable.cloud_new);
        LayoutParams cloudParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cloudParams4.leftMargin = -cloudDefaultLeftMargin;
        parent.addView(cloudIV4, cloudParams4);
        loadAnimation(cloudIV4, cloudAnimDuration, 30000, width);

        // 雨滴等
        addRainDrop(width, parent);
        return parent;
    }

    /**
     * 加载云层动画
     */
    private void loadAnimation(ImageView cloudIV, int duration, int startDelay, int width) {
        // Moving from 0 to width + 913 takes a cloud whose left edge starts at -913 to a left edge
        // at the screen's right edge; with width 1080 the translation runs 0 to 1993 and the left
        // edge runs -913 to 1080.
        ObjectAnimator transX4 = ObjectAnimator.ofFloat(cloudIV, "translationX", 0,  width + 913);
        transX4.setRepeatCount(ValueAnimator.INFINITE);
        transX4.setRepeatMode(ValueAnimator.RESTART);
        transX4.setStartDelay(startDelay);
        // Each cycle fades 0.5 up to 1 and down to 0.35, then RESTART jumps back to 0.5 as the
        // cloud reappears at the left.
        ObjectAnimator alpha4 = ObjectAnimator.ofFloat(cloudIV, "alpha",  0.5f, 1f, 0.35f);
        alpha4.setRepeatCount(ValueAnimator.INFINITE);
        alpha4.setRepeatMode(ValueAnimator.RESTART);
        alpha4.setStartDelay(startDelay);

        ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(cloudIV, "scaleX", 1f, 1f);
        scaleX4.setRepeatCount(ValueAnimator.INFINITE);
        scaleX4.setRepeatMode(ValueAnimator.RESTART);
        scaleX4.setStartDelay(startDelay);
        ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(cloudIV, "scaleY", 1f, 1.5f);
        scaleY4.setRepeatCount(ValueAnimator.INFINITE);
        scaleY4.setRepeatMode(ValueAnimator.RESTART);
        scaleY4.setStartDelay(startDelay);

        final AnimatorSet aset4 = new AnimatorSet();
        // playTogether: 让集合里的动画同时运行
        aset4.playTogether(transX4, alpha4);
        // The set's duration overrides each child's, so translation and alpha both last the full
        // cycle; each child keeps its own start delay and repeats forever.
        aset4.setDuration(duration).start();
        // The set is already running before the view is attached, so the isStarted check prevents
        // a second start on the first attach. Cancelling on detach stops the endless animators
        // once the view leaves the window, and a later reattach starts them again.
        cloudIV.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!aset4.isStarted()) {
                    aset4.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                aset4.cancel();
            }
        });
    }

    /**
     * 加载各类雨滴
     */
    private void addRainDrop(int width, RelativeLayout parent) {
        // 雨滴
        for (int i = 0; i < 100; i++) {
            ImageView rainIV = new ImageView(mContext);
            rainIV.setImageResource(R.drawable.rain_p1);
            LayoutParams rainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Math.random() * 1.2w minus 0.2w gives a left margin in [-0.2w, w); with width 1000 a
            // drop lands between -200 and 999 px, so some start left of the screen.
            rainParams.leftMargin = (int) (Math.random() * (width * 1.2)) - (int) (width * 0.2);
            // A top margin of -10 places each drop just above the parent's top edge.
            rainParams.topMargin = -10;
            parent.addView(rainIV, rainParams);
            // Each drop loads its own Animation instance so that each can carry its own start
            // offset.
            Animation rainAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_one);
            // The offset is random in [0, duration), so drops begin at scattered times within one
            // cycle instead of falling in step.
            int rainDelay = (int) (Math.random() * (rainAnimation1.getDuration()));
            rainAnimation1.setStartOffset(rainDelay);
            // setAnimation does not start the animation immediately; it begins when the view is
            // first drawn, after the random offset.
            rainIV.setAnimation(rainAnimation1);
        }

        // The same placement and timing, but with 100 drops using the second drawable and
        // animation resource.
        for (int i = 0; i < 100; i++) {
            ImageView rainIV = new ImageView(mContext);
            rainIV.setImageResource(R.drawable.rain_p2);
            LayoutParams rainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rainParams.leftMargin = (int) (Math.random() * (width * 1.2)) - (int) (width * 0.2);
            rainParams.topMargin = -10;
            parent.addView(rainIV, rainParams);
            Animation rainAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_two);
            int rainDelay = (int) (Math.random() * (rainAnimation1.getDuration()));
            rainAnimation1.setStartOffset(rainDelay);
            rainIV.setAnimation(rainAnimation1);
        }

        // 30 drops using the third drawable and animation resource.
        for (int i = 0; i < 30; i++) {
            ImageView rainIV = new ImageView(mContext);
            rainIV.setImageResource(R.drawable.rain_p3);
            LayoutParams rainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rainParams.leftMargin = (int) (Math.random() * (width * 1.2)) - (int) (width * 0.2);
            rainParams.topMargin = -10;
            parent.addView(rainIV, rainParams);
            Animation rainAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_three);
            int rainDelay = (int) (Math.random() * (rainAnimation1.getDuration()));
            rainAnimation1.setStartOffset(rainDelay);
            rainIV.setAnimation(rainAnimation1);
        }

        // 30 drops using the fourth drawable and animation resource.
        for (int i = 0; i < 30; i++) {
            ImageView rainIV = new ImageView(mContext);
            rainIV.setImageResource(R.drawable.rain_p4);
            LayoutParams rainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rainParams.leftMargin = (int) (Math.random() * (width * 1.2)) - (int) (width * 0.2);
            rainParams.topMargin = -10;
            parent.addView(rainIV, rainParams);
            Animation rainAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_four);
            int rainDelay = (int) (Math.random() * (rainAnimation1.getDuration()));
            rainAnimation1.setStartOffset(rainDelay);
            rainIV.setAnimation(rainAnimation1);
        }

        // 20 drops using the fifth drawable and animation resource, the smallest group.
        for (int i = 0; i < 20; i++) {
            ImageView rainIV = new ImageView(mContext);
            rainIV.setImageResource(R.drawable.rain_p5);
            LayoutParams rainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rainParams.leftMargin = (int) (Math.random() * (width * 1.2)) - (int) (width * 0.2);
            rainParams.topMargin = -10;
            parent.addView(rainIV, rainParams);
            Animation rainAnimation1 = AnimationUtils.loadAnimation(mContext, R.anim.new_rain_anim_five);
            int rainDelay = (int) (Math.random() * (rainAnimation1.getDuration()));
            rainAnimation1.setStartOffset(rainDelay);
            rainIV.setAnimation(rainAnimation1);
        }
    }
}
