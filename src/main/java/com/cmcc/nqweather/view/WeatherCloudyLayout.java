/*
 * Builds the cloudy scene: a background decoded for the layout itself, a CloudyView animating four
 * cloud images, then an ImageView with a flag image. Children added later draw above earlier ones.
 * startAnimation restarts the cloud view with the same four images, and recycle releases the cloud
 * view before the base class's recycle.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cmcc.nqweather.R;

import java.io.IOException;
import java.io.InputStream;

public class WeatherCloudyLayout extends WeatherFrameLayout {

    CloudyView cloudyView;
    /**
     * Holds only the last bitmap decoded; each setViewBackground call overwrites it, so after
     * construction it refers to the flag image.
     */
    Bitmap drawableBitmap;

    public WeatherCloudyLayout(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        setViewBackground(context, R.drawable.coudy_blue, this, true);

        cloudyView = new CloudyView(context, new int[] { R.drawable.cloudy_img1,
                R.drawable.cloudy_img2, R.drawable.cloudy_img3, R.drawable.cloudy_img4 });
        addView(cloudyView);
        cloudyView.move();

        ImageView imageView = new ImageView(context);
        setViewBackground(context, R.drawable.cloudy_flag, imageView, true);
        addView(imageView);
    }

    /**
     * Decodes the resource from a raw stream and sets it as the view's background. When lowQuality
     * is true the config is ARGB_8888, otherwise the decoder default is used.
     */
    void setViewBackground(Context context, int resId, View mView, boolean lowQuality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (lowQuality) {
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(resId);
        drawableBitmap = BitmapFactory.decodeStream(is, null, opts);
        try {
            // The stream is closed after decoding; a close failure is only printed and the
            // background is still set.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), drawableBitmap));
    }

    @Override
    public void startAnimation() {
        cloudyView.restartAmin(new int[] { R.drawable.cloudy_img1, R.drawable.cloudy_img2,
                R.drawable.cloudy_img3, R.drawable.cloudy_img4 });
    }

    @Override
    public void recycle() {
        if (cloudyView != null) {
            cloudyView.onRecyle();
        }
        super.recycle();
    }
}
