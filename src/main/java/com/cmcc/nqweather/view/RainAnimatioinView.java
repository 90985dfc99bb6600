/*
 * A RelativeLayout that builds a layered rain scene when getAnimView() is called. The scene holds
 * a sky background, three cloud images sliding across the screen on endless linear animators, a
 * foreground image, and 330 small drop ImageViews, each playing a view Animation from resources
 * with a random start offset. The cloud bitmaps and their animators are kept in fields so that
 * onRecycle() can cancel the animators and recycle the bitmaps. onDetachedFromWindow() calls
 * onRecycle() itself. Each call to getAnimView() adds another full set of children and replaces
 * the stored animator references.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.WeatherAnimHelper;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class RainAnimatioinView extends RelativeLayout {
    Context mContext;
    /**
     * duration is the milliseconds for one cloud pass and delayTime staggers the cloud starts.
     * screenWidth falls back to 720 until the constructor reads the display width. bmw2 and bmw3
     * hold the widths of clouds 2 and 3.
     */
    int duration = 90000, delayTime = 5000, screenWidth = 720, bmw2 = 0, bmw3 = 0;
    Bitmap cloudbm1;
    Bitmap cloudbm2;
    Bitmap cloudbm3;
    /**
     * animSet drives cloud 1, and animator1 and animator2 drive clouds 2 and 3; they are kept so
     * onRecycle() can cancel them.
     */
    ObjectAnimator animator1, animator2;
    AnimatorSet animSet;

    public RainAnimatioinView(Context context) {
        super(context);
        mContext = context;
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public View getAnimView() {
        ImageView background = new ImageView(mContext);
        LayoutParams backgroundParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        background.setLayoutParams(backgroundParam);
        WeatherAnimHelper.setViewBackground(mContext, R.drawable.rain_sky_bg, background, true);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // A 100 KB scratch buffer for decoding; the same options object serves all three cloud
        // decodes.
        opts.inTempStorage = new byte[100 * 1024];
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        cloudbm1 = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.rain_cloud1, opts);
        int bmw1 = cloudbm1.getWidth();
        ImageView cloudIv1 = new ImageView(mContext);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The negative margin moves the cloud mostly off the left edge before any translation;
        // with a 500 px wide bitmap the margin is -400.
        lp1.leftMargin = -(int) (bmw1 * 0.8f);
        cloudIv1.setLayoutParams(lp1);
        cloudIv1.setImageBitmap(cloudbm1);

        ImageView cloudIv2 = new ImageView(mContext);
        cloudbm2 = BitmapFactory
                .decodeResource(mContext.getResources(), R.drawable.rain_cloud2, opts);
        bmw2 = cloudbm2.getWidth();
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = -(int) (bmw2 * 0.9f);
        cloudIv2.setLayoutParams(lp2);
        cloudIv2.setImageBitmap(cloudbm2);

        ImageView cloudIv3 = new ImageView(mContext);
        // Cloud 3 decodes the same drawable as cloud 2 into its own bitmap, so each is recycled on
        // its own.
        cloudbm3 = BitmapFactory
                .decodeResource(mContext.getResources(), R.drawable.rain_cloud2, opts);
        bmw3 = cloudbm3.getWidth();
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.leftMargin = -(int) (bmw3 * 0.9f);
        cloudIv3.setLayoutParams(lp3);
        cloudIv3.setImageBitmap(cloudbm3);

        // Cloud 1 runs 90000 - 5000 * 6 = 60000 ms with no delay, cloud 2 waits 5000 ms, and cloud
        // 3 waits 90000 / 3 = 30000 ms. For cloud 1 on a 720 px screen with a 500 px bitmap,
        // translation runs from -300 to 1120; with the -400 margin its left edge goes from -700
        // (off-screen) to 720 (just past the right side).
        startAnim1(cloudIv1, duration - delayTime * 6, 0, -(int) (bmw1 * 0.6f), (int) (screenWidth + bmw1 * 0.8f));
        startAnim2(cloudIv2, duration, delayTime, -(int) (bmw2 * 0.6f), (int) (screenWidth + bmw2 * 0.9f));
        startAnim3(cloudIv3, duration, (int) (duration / 3f), -(int) (bmw3 * 0.6f), (int) (screenWidth + bmw3 * 0.9f));

        ImageView foreground = new ImageView(mContext);
        foreground.setLayoutParams(backgroundParam);
        WeatherAnimHelper.setViewBackground(mContext, R.drawable.rain_foreground, foreground, true);

        // Adding order sets drawing order: sky, then clouds, then foreground, with the drops added
        // last and drawn on top.
        addView(background);
        addView(cloudIv1);
        addView(cloudIv2);
        addView(cloudIv3);
        addView(foreground);
        addRainDrop(screenWidth, this);
        return this;
    }

    void startAnim1(ImageView imageView, int duration, int delayTime, int startX, int transX) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imageView, "translationX", startX, transX);
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator1.setRepeatMode(ObjectAnimator.RESTART);
        // Cloud 1 also fades from 0.2 to full opacity on every pass, restarting with each
        // translation cycle.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0.2f, 1f);
        alpha.setRepeatCount(ObjectAnimator.INFINITE);
        alpha.setRepeatMode(ObjectAnimator.RESTART);
        // The duration, delay and interpolator set on the AnimatorSet apply to both of its
        // animators.
        animSet = new AnimatorSet();
        animSet.playTogether(animator1, alpha);
        animSet.setStartDelay(delayTime);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.setDuration(duration).start();
    }

    /**
     * startAnim2 and startAnim3 are the same apart from which field keeps the animator.
     */
    void startAnim2(ImageView imageView, int duration, int delayTime, int startX, int endX) {
        animator1 = ObjectAnimator.ofFloat(imageView, "translationX", startX, endX);
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator1.setRepeatMode(ObjectAnimator.RESTART);
        // The start delay applies only before the first pass, and later repeats restart at once.
        animator1.setStartDelay(delayTime);
        animator1.setInterpolator(new LinearInterpolator());
        animator1.setDuration(duration).start();
    }

    void startAnim3(ImageView imageView, int duration, int delayTime, int startX, int endX) {
        animator2 = ObjectAnimator.ofFloat(imageView, "translationX", startX, endX);
        animator2.setRepeatCount(ObjectAnimator.INFINITE);
        animator2.setRepeatMode(ObjectAnimator.RESTART);
        animator2.setStartDelay(delayTime);
        animator2.setInterpolator(new LinearInterpolator());
        animator2.setDuration(duration).start();
    }

    void addRainDrop(int screenWidth, RelativeLayout view) {
        // Five loops add 120 + 100 + 50 + 30 + 30 = 330 drops, and they differ only in drawable
        // and animation resource.
        for (int i = 0; i < 120; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.rain_p1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margin falls between -0.2 and 1.0 screen widths, e.g. on a 720 px screen random
            // * 864 - 144 gives -144 to 719.
            params.leftMargin = (int) (Math.random() * (screenWidth * 1.2))
                    - (int) (screenWidth * 0.2);
            // Each drop starts 10 px above the top edge.
            params.topMargin = -10;
            view.addView(iv, params);

            Animation animRain1 = AnimationUtils.loadAnimation(mContext,
                    R.anim.new_rain_anim_one);
            // A random offset within one animation length keeps the drops from falling in step.
            animRain1.setStartOffset((int) (Math.random() * animRain1
                    .getDuration()));
            // setAnimation only attaches the animation; with no start time set, it begins when the
            // drop is first drawn.
            iv.setAnimation(animRain1);
        }

        for (int i = 0; i < 100; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.rain_p2);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (Math.random() * (screenWidth * 1.2))
                    - (int) (screenWidth * 0.2);
            params.topMargin = -10;
            view.addView(iv, params);

            Animation animRain2 = AnimationUtils.loadAnimation(mContext,
                    R.anim.new_rain_anim_two);
            animRain2.setStartOffset((int) (Math.random() * animRain2
                    .getDuration()));
            iv.setAnimation(animRain2);
        }

        for (int i = 0; i < 50; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.rain_p3);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (Math.random() * (screenWidth * 1.2))
                    - (int) (screenWidth * 0.2);
            params.topMargin = -10;
            view.addView(iv, params);

            Animation animRain3 = AnimationUtils.loadAnimation(mContext,
                    R.anim.new_rain_anim_three);
            animRain3.setStartOffset((int) (Math.random() * animRain3
                    .getDuration()));
            iv.setAnimation(animRain3);

        }
        for (int i = 0; i < 30; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.rain_p4);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (Math.random() * (screenWidth * 1.2))
                    - (int) (screenWidth * 0.2);
            params.topMargin = -10;
            view.addView(iv, params);

            final Animation animRain4 = AnimationUtils.loadAnimation(mContext,
                    R.anim.new_rain_anim_four);
            animRain4.setStartOffset((int) (Math.random() * animRain4
                    .getDuration()));
            iv.setAnimation(animRain4);
        }
        for (int i = 0; i < 30; i++) {
            ImageView iv = new ImageView(mContext);
            iv.setImageResource(R.drawable.rain_p5);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (Math.random() * (screenWidth * 1.2)) - (int) (screenWidth * 0.2);
            params.topMargin = -10;
            view.addView(iv, params);

            final Animation animRain4 = AnimationUtils.loadAnimation(mContext,
                    R.anim.new_rain_anim_five);
            animRain4.setStartOffset((int) (Math.random() * animRain4
                    .getDuration()));
            iv.setAnimation(animRain4);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Animators and bitmaps are released before the view finishes detaching.
        onRecycle();
        super.onDetachedFromWindow();
    }

    public void onRecycle() {
        // animSet is cancelled only while running, but the two single animators are cancelled
        // unconditionally.
        if (animSet != null && animSet.isRunning()) {
            animSet.cancel();
        }
        if (animator2 != null) {
            animator2.cancel();
        }
        if (animator1 != null) {
            animator1.cancel();
        }
        // Each bitmap field is nulled after recycling, so a second onRecycle() call skips it.
        if (cloudbm1 != null && !cloudbm1.isRecycled()) {
            cloudbm1.recycle();
            cloudbm1 = null;
        }
        if (cloudbm2 != null && !cloudbm2.isRecycled()) {
            cloudbm2.recycle();
            cloudbm2 = null;
        }
        if (cloudbm3 != null && !cloudbm3.isRecycled()) {
            cloudbm3.recycle();
            cloudbm3 = null;
        }
    }
}
