/*
 * LinearLayout that maps a touch's x position to one of six equal columns, numbered 1 to 6, and
 * records the last column hit. setWillNotDraw(false) in both constructors lets its draw pass run
 * onDraw.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 天气字体背景layout.
 *
 */
public class WeatherForecastLayout extends LinearLayout {

    /**
     * Set through setTouchArea; -1 clears istouch but leaves touchArea at its previous value.
     */
    private boolean istouch = false;
    private float startX = 0f;
    private float endX = 0f;
    private int touchArea;
    private float tX;
    /**
     * Set only by the one-argument constructor.
     */
    private Context context;

    public WeatherForecastLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWillNotDraw(false);
    }

    public WeatherForecastLayout(Context context) {
        super(context);
        this.context = context;
        setWillNotDraw(false);
    }

    public void setTouchArea(int area) {
        if (area != -1) {
            istouch = true;
            touchArea = area;
        } else {
            istouch = false;
        }
    }

    /**
     * Bounds are strict, so an x exactly on a column edge, or at 0, returns -1 and leaves the
     * state unchanged. With width 1000 each column is 166 px: x = 400 gives area 3, and x from 996
     * to 1000 gives -1.
     */
    public int getOnTouchArea(MotionEvent e) {
        //根据触点所在坐标, 判断落在六等分中的哪一块.
        int area = -1;

        tX = e.getX();

        if (tX > 0 && tX < (getWidth() / 6) * 1) {
            area = 1;
            setTouchArea(1);
        } else if (tX > (getWidth() / 6) * 1 && tX < (getWidth() / 6) * 2) {
            area = 2;
            setTouchArea(2);
        } else if (tX > (getWidth() / 6) * 2 && tX < (getWidth() / 6) * 3) {
            area = 3;
            setTouchArea(3);
        } else if (tX > (getWidth() / 6) * 3 && tX < (getWidth() / 6) * 4) {
            area = 4;
            setTouchArea(4);
        } else if (tX > (getWidth() / 6) * 4 && tX < (getWidth() / 6) * 5) {
            area = 5;
            setTouchArea(5);
        } else if (tX > (getWidth() / 6) * 5 && tX < (getWidth() / 6) * 6) {
            area = 6;
            setTouchArea(6);
        }

        return area;
    }

}
