/*
 * Draws a six-day wind trend. Each day's wind power becomes a height, each day sits at the centre
 * of one sixth of the width, consecutive days are joined by lines, and the day's wind text and a
 * direction icon are drawn at each point. Wind powers are parsed, and today's position is found,
 * once during construction: init calls initWind, which reads objects, so the list must be set by
 * then. onDraw scales the vertical band from the spread between the largest and smallest power.
 * Days before, at and after today's index get different colours and icon sets.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class TrendWindDirectionView extends View {

    /**
     * Per-day data. windPower must parse as an integer, and day, windDirection and windViewText
     * are read by initWind and onDraw.
     */
    private List<WeatherObject> objects;

    private int margin = 50;// 留白(上下).
    private int width;// 自身控件宽度..
    private int height;// 自身控件高度..
    /**
     * Parsed wind power per day, at the same index as objects.
     */
    private List<Integer> winds = new ArrayList<>();
    private int maxWind = 0;
    private int minWind = 0;
    /**
     * maxWind minus minWind; zero means every day has the same power, and onDraw then draws a flat
     * line through the vertical middle.
     */
    private int windFall = 0;
    /**
     * X centres of the six day columns, recomputed by calX on each draw.
     */
    private List<Integer> xs = new ArrayList<Integer>();
    private float radius = 8f;//点半径.
    private Paint linePaint;// 画线.
    private Paint pointPaint;// 画点.
    private Paint textPaint;// 画字.
    private int nextDayColor = -1;
    private int forwardDayColor;
    private int todayColor;
    /**
     * Index of the entry whose day is "今天". It stays 0 when none matches, so the first day is then
     * coloured as today.
     */
    private int todayIndex;

    private Context context;

    public TrendWindDirectionView(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public TrendWindDirectionView(Context context, List<WeatherObject> objects) {
        super(context);
        this.objects = objects;
        this.context = context;
        init();
    }

    private void init() {
        forwardDayColor = context.getResources().getColor(R.color.grey);
        nextDayColor = context.getResources().getColor(R.color.white);
        todayColor = context.getResources().getColor(R.color.blue);
        radius = context.getResources().getDimensionPixelOffset(R.dimen.trend_radius_size);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(context.getResources().getDimensionPixelOffset(R.dimen.trend_line_size));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(nextDayColor);
        pointPaint = new Paint();
        pointPaint.setAntiAlias(true);
        pointPaint.setColor(nextDayColor);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(context.getResources().getDimensionPixelOffset(R.dimen.trend_text_size));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(nextDayColor);

        // Runs after the paints and colours are set, so the invalidate at its end draws with them.
        initWind();
    }

    // 六天的横坐标, 每天占 1/6 宽度, 取中点.
    private void calX(int w) {
        xs.clear();
        // The width is divided by 12 before multiplying, so w = 1080 gives 90, 270, 450, 630, 810,
        // 990; any remainder of w / 12 is dropped first.
        xs.add((w / 12) * 1);
        xs.add((w / 12) * 3);
        xs.add((w / 12) * 5);
        xs.add((w / 12) * 7);
        xs.add((w / 12) * 9);
        xs.add((w / 12) * 11);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // margin is changed only for this draw and restored at the end, so repeated draws do not
        // pile up adjustments.
        int savedMargin = margin;
        // If the top and bottom margins together would exceed half the height, margin becomes a
        // sixth of it; for example, height 160 gives 100 > 80, so margin becomes 26.
        if ((margin * 2) > (getHeight() / 2)) {
            margin = getHeight() / 6;
        }
        int w = getWidth();
        int h = getHeight();
        calX(w);
        h = h - margin * 2;
        // Adds half of the unused tenths of the band to margin, centring a shorter band. With
        // height 400, margin 50 and windFall 4: h = 300, margin += 30 * 6 / 2 = 90, so margin =
        // 140 and the band is 120 px.
        margin += h / 10 * (10 - windFall) / 2;
        h = getHeight() - margin * 2;

        int directionImgId = 0;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        // At most six days are drawn, matching the six x positions, even if the list is longer.
        for (int i = 0; i < 6 && i < objects.size(); i++) {

            // The first argument selects the icon set: 1 for today, 2 for later days, 0 for
            // earlier days.
            if (todayIndex == i) {
                //画今天的数据.
                pointPaint.setColor(todayColor);
                textPaint.setColor(todayColor);
                directionImgId = ImageUtil.getTrendWindDirectionIcon(1,objects.get(i).windDirection);
            } else if (todayIndex < i) {
                pointPaint.setColor(nextDayColor);
                textPaint.setColor(nextDayColor);
                directionImgId = ImageUtil.getTrendWindDirectionIcon(2,objects.get(i).windDirection);
            } else if (todayIndex > i) {
                pointPaint.setColor(forwardDayColor);
                textPaint.setColor(forwardDayColor);
                directionImgId = ImageUtil.getTrendWindDirectionIcon(0,objects.get(i).windDirection);
            }
            if (windFall == 0) {
                if (i < 5) {
                    // The segment from day i to i + 1 takes the earlier-day colour when its end
                    // day is at or before today, so the segment leading into today is coloured
                    // that way too.
                    if (i + 1 <= todayIndex) {
                        linePaint.setColor(forwardDayColor);
                    } else {
                        linePaint.setColor(nextDayColor);
                    }
                    canvas.drawLine(xs.get(i), getHeight() / 2, xs.get(i + 1), getHeight() / 2, linePaint);
                }
                // The text baseline sits half a text height above the point.
                canvas.drawText(objects.get(i).windViewText, xs.get(i), getHeight() / 2 - textHeight / 2, textPaint);
                // Each icon is decoded from resources again on every draw, for every day.
                Bitmap windDirec = BitmapFactory.decodeResource(context.getResources(), directionImgId);
                canvas.drawBitmap(windDirec, xs.get(i) - windDirec.getWidth() / 2, getHeight() / 2 - windDirec.getHeight() / 2, pointPaint);
            } else {
                //风力差.
                int one = h / windFall;
                if (i < 5 && winds != null && winds.size() > i + 1 && xs != null && xs.size() > i) {
                    if (i + 1 <= todayIndex) {
                        linePaint.setColor(forwardDayColor);
                    } else {
                        linePaint.setColor(nextDayColor);
                    }
                    // Y grows downward: the weakest day lands at the band bottom (h + margin), and
                    // the strongest lands near the top (margin).
                    int startY = h - (winds.get(i) - minWind) * one + margin;
                    int endY = h - (winds.get(i + 1) - minWind) * one + margin;
                    canvas.drawLine(xs.get(i), startY, xs.get(i + 1), endY, linePaint);
                }
                canvas.drawText(objects.get(i).windViewText, xs.get(i),
                        h - (winds.get(i) - minWind) * one - textHeight / 2 + margin, textPaint);
                Bitmap windDirec = BitmapFactory.decodeResource(context.getResources(), directionImgId);
                canvas.drawBitmap(windDirec, xs.get(i) - windDirec.getWidth() / 2, h - (winds.get(i) - minWind) * one + margin - windDirec.getHeight() / 2, pointPaint);
            }
        }
        margin = savedMargin;
        super.onDraw(canvas);
    }

    public int getTodayIndex() {
        return todayIndex;
    }

    public void setTodayIndex(int todayIndex) {
        this.todayIndex = todayIndex;
    }

    /**
     * Parses every windPower, so a non-numeric value throws NumberFormatException. An empty list
     * makes winds.get(0) throw before min and max are found.
     */
    public void initWind() {

        for (int i = 0; i < objects.size(); i++) {
            winds.add(Integer.parseInt(objects.get(i).windPower));
            if ("今天".equals(objects.get(i).day)) {
                todayIndex = i;
            }
        }
        maxWind = winds.get(0);
        minWind = winds.get(0);
        for (Integer wind : winds) {
            if (wind > maxWind) {
                maxWind = wind;
            }
            if (wind < minWind) {
                minWind = wind;
            }
        }
        windFall = maxWind - minWind;
        // Requests a redraw so onDraw uses the new powers and today index.
        invalidate();
    }

    /**
     * onDraw may still shrink or enlarge this value while it draws.
     */
    public void setMargin(int m) {
        margin = m;
    }
}
