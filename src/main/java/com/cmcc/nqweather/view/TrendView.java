/*
 * Draws a two-band weather trend chart: daily high temperatures as a connected polyline in the
 * upper half and daily lows in the lower half, with a dot and a degree label on each point and 100
 * marking a missing day. setTemperature stores both lists, has caltempFall compute each series'
 * minimum and range, and asks for a redraw. onDraw spaces the points evenly across the width,
 * scales each series into its own band from the view height, margin and padding, and colours each
 * point and segment by whether it falls before, on or after todayIndex. setClickArea records a
 * pixel column that onDraw shades behind the chart.
 */
package com.cmcc.nqweather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.view.View;

import com.cmcc.nqweather.R;

import java.util.ArrayList;
import java.util.List;

public class TrendView extends View {
    private int width;

    private int height;

    private Paint mPointPaint;

    private Paint mTopLinePaint;

    private Paint mLowLinePaint;

    private Paint mTextPaint;

    /**
     * Replaced in init by the trend_radius_size dimension, so 8 applies only until construction
     * finishes.
     */
    private float radius = 8;

    private List<Integer> topTems;

    private List<Integer> lowTems;

    private List<Integer> xs;

    private int minTopTem = 0;

    private int minLowTem = 0;

    private int maxTopTem = 0;

    private int maxLowTem = 0;

    /**
     * Range in degrees between max and min; onDraw divides the band height by it, and 0 makes it
     * fall back to the whole band per degree.
     */
    private int topTempFall = 1;

    private int lowTempFall = 1;

    /**
     * Index of the current day: points before it use forwardDayColor, the point at it uses
     * todayColor, and later points get nextDayColor text.
     */
    private int todayIndex = 7;

    /**
     * Pixel gap that pushes the low band below the high band.
     */
    private int topLowPadding = 30;

    /**
     * Pixel bounds of the shaded column, set by setClickArea from the width measured in the last
     * onDraw.
     */
    private float clickStartX;

    private float clickEndX;

    private boolean isCLick = false;

    private int todayColor = Color.BLUE;

    private int forwardDayColor = Color.GRAY;

    private int nextDayColor = Color.WHITE;

    private Context context;

    /**
     * Top and bottom inset in pixels; onDraw may overwrite it with height / 6, and that value then
     * stays for later draws.
     */
    private int margin = 100;

    public TrendView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Computes the max/min of the top and low temperatures (100 marks a missing value)
     * and the range between them.
     */
    private void caltempFall() {
        // Seeding with element 0 needs a non-empty list; the maxTopTem == 100 test lets the first
        // real value replace a missing seed, so [100, 25, 30] gives max 30 and min 25, and an
        // all-100 list leaves both at 100 with a range of 0.
        maxTopTem = topTems.get(0);
        for (int i : topTems) {
            if ((i > maxTopTem || maxTopTem == 100) && i != 100)
                maxTopTem = i;
        }
        minTopTem = topTems.get(0);
        for (int i : topTems) {
            if (i < minTopTem && i != 100)
                minTopTem = i;
        }
        topTempFall = maxTopTem - minTopTem;
        maxLowTem = lowTems.get(0);
        for (int i : lowTems) {
            if ((i > maxLowTem || maxLowTem == 100) && i != 100)
                maxLowTem = i;
        }
        minLowTem = lowTems.get(0);
        for (int i : lowTems) {
            if (i < minLowTem && i != 100)
                minLowTem = i;
        }
        lowTempFall = maxLowTem - minLowTem;
    }

    private void init() {
        topTems = new ArrayList<Integer>();
        lowTems = new ArrayList<Integer>();
        radius = context.getResources().getDimensionPixelOffset(R.dimen.trend_radius_size);
        mPointPaint = new Paint();
        mPointPaint.setAntiAlias(true);
        mPointPaint.setColor(Color.WHITE);
        mTopLinePaint = new Paint();
        mTopLinePaint.setAntiAlias(true);
        mTopLinePaint.setStrokeWidth(context.getResources().getDimensionPixelOffset(R.dimen.trend_line_size));
        mTopLinePaint.setStyle(Paint.Style.FILL);
        mTopLinePaint.setColor(Color.WHITE);

        mLowLinePaint = new Paint();
        mLowLinePaint.setAntiAlias(true);
        mLowLinePaint.setStrokeWidth(context.getResources().getDimensionPixelOffset(R.dimen.trend_line_size));
        mLowLinePaint.setStyle(Paint.Style.FILL);
        mLowLinePaint.setColor(Color.WHITE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.trend_text_size));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);

    }

    /**
     * Both lists must be non-empty because caltempFall reads element 0, and lowTems must be no
     * longer than topTems because the low points reuse x positions built from topTems.
     */
    public void setTemperature(List<Integer> topTems, List<Integer> lowTems) {
        this.topTems = topTems;
        this.lowTems = lowTems;
        caltempFall();
        postInvalidate();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        // Each point sits at the centre of one of n equal columns: with width 700 and 7 days, i =
        // 0 gives 700 * 1 / 14 = 50 and i = 1 gives 150.
        xs = new ArrayList<Integer>();
        for (int i = 0; i < topTems.size(); i++) {
            xs.add(width * (i * 2 + 1) / (topTems.size() * 2));
        }
        height = getHeight();
        // Shrinks the margin when both margins would take more than half the height.
        if (margin * 2 > getHeight() / 2) {
            margin = height / 6;
        }

        // Height of one band, half of what remains after margins and padding; with height 600 and
        // margin 100, (600 - 200 + 10 - 60) / 2 = 175.
        int oneDegHeight = (height - margin * 2 + 10 - topLowPadding * 2) / 2;

        // Pixels per degree, truncated by integer division; a range of 5 in a 175-pixel band gives
        // 35.
        int topOneDegHeight = topTempFall != 0 ? oneDegHeight / topTempFall
                : oneDegHeight;
        FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        // The highlight is painted first so the lines, dots and labels draw over it.
        if (isCLick) {
            onClickDraw(canvas);
        }
        todayColor = context.getResources().getColor(
                R.color.weather_trend_top_temp_nextdays_color);
        forwardDayColor = context.getResources().getColor(
                R.color.weather_trend_forward_day_color);
        for (int i = 0; i < topTems.size(); i++) {
            if (todayIndex == i) {
                mPointPaint.setColor(todayColor);
                mTextPaint.setColor(todayColor);
            } else if (todayIndex < i) {
                mPointPaint.setColor(todayColor);
                mTextPaint.setColor(nextDayColor); //设置后面的今天颜色
            } else if (todayIndex > i) {
                mPointPaint.setColor(forwardDayColor); //设置前面的今天颜色
                mTextPaint.setColor(forwardDayColor);
            }
            // A segment joins i to i + 1 only when both are real values, so a missing day breaks
            // the line on both sides.
            if (i != topTems.size() - 1 && topTems.get(i + 1) != 100
                    && topTems.get(i) != 100) {
                // A segment whose end lies on or before today takes the past-day colour.
                if (i + 1 <= todayIndex) {
                    mTopLinePaint.setColor(forwardDayColor);
                } else {
                    mTopLinePaint.setColor(todayColor);
                }
                // The series minimum lands at oneDegHeight + margin (275 in the example above) and
                // higher values rise by topOneDegHeight per degree toward the margin.
                int start = oneDegHeight
                        - (topTems.get(i) - minTopTem) * topOneDegHeight
                        + margin;
                int endy = oneDegHeight
                        - (topTems.get(i + 1) - minTopTem) * topOneDegHeight
                        + margin;
                canvas.drawLine(xs.get(i), start, xs.get(i + 1), endy,
                        mTopLinePaint);
            } else {
                // Reached for the last point or one next to a gap: the label and dot are drawn
                // here only for a real value, and continue skips the shared drawing below so no
                // point is drawn twice.
                if (topTems.get(i) != 100) {
                    canvas.drawText(topTems.get(i) + "°",
                            xs.get(i),
                            oneDegHeight
                                    - (topTems.get(i) - minTopTem)
                                    * topOneDegHeight - fontHeight / 2 + margin,
                            mTextPaint);
                    canvas.drawCircle(
                            xs.get(i),
                            oneDegHeight
                                    - (topTems.get(i) - minTopTem)
                                    * topOneDegHeight + margin, radius,
                            mPointPaint);
                    continue;
                }
                continue;
            }
            // Label is lifted half a font height above its dot.
            canvas.drawText(
                    topTems.get(i) + "°",
                    xs.get(i),
                    oneDegHeight
                            - (topTems.get(i) - minTopTem) * topOneDegHeight
                            - fontHeight / 2 + margin, mTextPaint);
            canvas.drawCircle(
                    xs.get(i),
                    oneDegHeight - (topTems.get(i) - minTopTem)
                            * topOneDegHeight + margin, radius, mPointPaint);
        }

        // Per-degree step for the low series, worked out the same way as for the highs.
        int lowOneDegHeigh = lowTempFall != 0 ? oneDegHeight / lowTempFall
                : oneDegHeight;
        for (int i = 0; i < lowTems.size(); i++) {
            // The low series takes its today and later-day colour from the blue resource.
            todayColor = context.getResources().getColor(R.color.blue);
            if (todayIndex == i) {
                mPointPaint.setColor(todayColor);
                mTextPaint.setColor(todayColor);
            } else if (todayIndex < i) {
                mPointPaint.setColor(todayColor);
                mTextPaint.setColor(nextDayColor);
            } else if (todayIndex > i) { //设置前面的今天颜色
                mPointPaint.setColor(forwardDayColor);
                mTextPaint.setColor(forwardDayColor);
            }
            if (i != lowTems.size() - 1 && lowTems.get(i + 1) != 100
                    && lowTems.get(i) != 100) {
                if (i + 1 <= todayIndex) {
                    mLowLinePaint.setColor(forwardDayColor);
                } else {
                    mLowLinePaint.setColor(todayColor);
                }
                // Low band baseline is one band lower plus the padding: with the numbers above,
                // the minimum sits at 350 + 100 + 30 = 480.
                int lowStart = oneDegHeight * 2
                        - (lowTems.get(i) - minLowTem) * lowOneDegHeigh
                        + margin + topLowPadding;
                int lowEndy = oneDegHeight * 2
                        - (lowTems.get(i + 1) - minLowTem) * lowOneDegHeigh
                        + margin + topLowPadding;
                canvas.drawLine(xs.get(i), lowStart, xs.get(i + 1), lowEndy,
                        mLowLinePaint);
            } else {
                if (lowTems.get(i) != 100) {
                    // Low labels sit a full font height below the dot, the mirror of the high
                    // labels.
                    canvas.drawText(lowTems.get(i) + "°",
                            xs.get(i),
                            oneDegHeight * 2
                                    - (lowTems.get(i) - minLowTem)
                                    * lowOneDegHeigh + fontHeight + margin
                                    + topLowPadding, mTextPaint);
                    canvas.drawCircle(
                            xs.get(i),
                            oneDegHeight * 2
                                    - (lowTems.get(i) - minLowTem)
                                    * lowOneDegHeigh + margin + topLowPadding,
                            radius, mPointPaint);
                    continue;
                }
                continue;
            }
            canvas.drawText(
                    lowTems.get(i) + "°",
                    xs.get(i),
                    oneDegHeight * 2
                            - (lowTems.get(i) - minLowTem) * lowOneDegHeigh
                            + fontHeight + margin + topLowPadding, mTextPaint);
            canvas.drawCircle(
                    xs.get(i),
                    oneDegHeight * 2
                            - (lowTems.get(i) - minLowTem) * lowOneDegHeigh
                            + margin + topLowPadding, radius, mPointPaint);
        }
    }

    private void onClickDraw(Canvas canvas) {
        Paint clickPaint = new Paint();
        clickPaint.setAntiAlias(true);
        clickPaint.setColor(context.getResources().getColor(
                R.color.trend_click_bg));
        clickPaint.setStyle(Paint.Style.FILL);
        // Shaded column runs the full view height between the two stored x bounds.
        canvas.drawRect(clickStartX, 0, clickEndX, height, clickPaint);

    }

    /**
     * Day is 1-based: with width 700 and 7 days, day 3 covers 200 to 300; -1 leaves isCLick as it
     * was, and bounds use the width from the last draw, which is 0 before the first one.
     */
    public void setClickArea(int day) {
        if (-1 != day) {
            isCLick = true;
        }
        clickEndX = width / topTems.size() * day;
        clickStartX = width / topTems.size() * (day - 1);
        this.invalidate();
    }

    /**
     * @return the margin
     */
    public int getMargin() {
        return margin;
    }

    /**
     * @param margin
     *            the margin to set
     */
    public void setMargin(int margin) {
        // Changes take effect on the next draw, and onDraw may still shrink the value.
        this.margin = margin;
    }

    public int getTodayIndex() {
        return todayIndex;
    }

    public void setTodayIndex(int todayIndex) {
        this.todayIndex = todayIndex;
    }

    public void setTodayColor(int todayColor) {
        this.todayColor = todayColor;
    }

    public void setForwardDayColor(int yestColor) {
        this.forwardDayColor = yestColor;
    }

    public void setNextDayColor(int color) {
        this.nextDayColor = color;
    }
}
