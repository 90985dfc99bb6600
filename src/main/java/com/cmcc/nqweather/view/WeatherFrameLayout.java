/*
 * Base for the weather scene layouts. startAnimation and recycle do nothing here; the scene
 * layouts shown override them to restart or stop their animations.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.widget.FrameLayout;

public class WeatherFrameLayout extends FrameLayout{

    public WeatherFrameLayout(Context context) {
        super(context);
    }

    public void startAnimation() {

    }

    public void recycle() {
        
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
