/*
 * Holds one alarm: a label, an absolute wake time in epoch milliseconds, an on/off state and a
 * seven-slot weekly repeat mask. Identity rests on uid, which is taken from the clock at
 * construction. So equals and hashCode ignore label and time, while compareTo orders alarms by
 * wake time alone. localizedString and timeUntilString turn the wake time into display text, and
 * the latter measures against the device's current time.
 */
package com.cmcc.nqweather.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 闹钟信息bean
 */
public class Clock implements Serializable, Comparable<Clock> {
    private static final long serialVersionUID = 7552223683861491953L;

    public static SimpleDateFormat formatter = new SimpleDateFormat(
            "HH:mm");

    private String label = "闹钟";
    /**
     * 闹钟响铃时间（毫秒）
     */
    private long wakeTimeMiliseconds = -1;
    // 开关开启状态,默认为开启(true)
    private boolean state = true;
    private long uid = -1;

    private boolean[] repeatMode = new boolean[7];// 重复模式

    /**
     * Rejects an empty label, a non-positive wake time, or a repeat mask that is null or not
     * exactly seven entries. The array is stored as passed in, so later changes the caller makes
     * to it show through here.
     */
    public Clock(String label, long wakeTimeMiliseconds, boolean[] repeatMode)
            throws Exception {
        if (TextUtils.isEmpty(label) || wakeTimeMiliseconds <= 0 ||
                repeatMode == null || repeatMode.length != 7) {
            throw new Exception("invalid initial data");
        }
        this.label = label;
        this.wakeTimeMiliseconds = wakeTimeMiliseconds;
        this.repeatMode = repeatMode;

        // Two clocks created within the same millisecond share a uid, and equals treats them as
        // one alarm until setUid changes one of them.
        this.uid = System.currentTimeMillis();
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getWakeTimeMiliseconds() {
        return wakeTimeMiliseconds;
    }

    public void setWakeTimeMiliseconds(long wakeTimeMiliseconds) {
        this.wakeTimeMiliseconds = wakeTimeMiliseconds;
    }

    public boolean[] getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(boolean[] repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof Clock) && uid == ((Clock) o).getUid();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into an int by XORing its high and low halves, the same result as
        // Long.hashCode, so equal uids give equal hashes.
        return (int) (uid ^ (uid >>> 32));
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("AlarmInfo:[");
        // Walks every field declared in this class, statics included. A field that throws while
        // being read is skipped after its stack trace is printed.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field f : fields) {
            try {
                f.setAccessible(true);// 强制访问的安全性检查绕过
                sb.append(f.getName());
                sb.append("=");
                sb.append(f.get(this).toString());
                sb.append("|");
            } catch (Exception e) {
                // 捕获异常
                e.printStackTrace();
            }
        }

        sb.append("]wakeDate=" + new Date(wakeTimeMiliseconds).toString());
        return sb.toString();
    }

    @Override
    public int compareTo(Clock another) {
        // Equal wake times give 0 even for different uids, so this ordering and equals can
        // disagree.
        return this.wakeTimeMiliseconds < another.wakeTimeMiliseconds ? -1
                : (this.wakeTimeMiliseconds == another.wakeTimeMiliseconds ? 0 : 1);
    }

    /**
     * 是否重复闹钟
     *
     * @return
     */
    public boolean isRepeat() {
        // Returns true once any weekday slot is set; an all-false mask yields false.
        boolean isRepeat = false;
        for (boolean b : repeatMode) {
            if (b) {
                isRepeat = true;
                break;
            }
        }
        return isRepeat;
    }

    /**
     * @return 返回24小时制格式闹钟开始时间
     */
    public String localizedString() {
        // Formats in the default time zone as a 24-hour time; a wake time at 7:05 gives "07:05".
        return formatter.format(wakeTimeMiliseconds);
    }

    public String timeUntilString() {

        String value = "";

        long now = Calendar.getInstance().getTimeInMillis();

        // A wake time already in the past reports zero minutes instead of a negative span.
        if (wakeTimeMiliseconds < now) {
            value = "0分钟";

        } else {

            // Both times are truncated to whole minutes before subtracting. With now at 10:00:50
            // and the wake time at 10:01:10, the difference is 1 minute, although only 20 seconds
            // remain.
            long now_min = now / 1000 / 60;
            long then_min = wakeTimeMiliseconds / 1000 / 60;

            long difference_minutes = then_min - now_min;

            // Example: 1565 minutes gives 1 day, then a remainder of 125, which is 2 hours and 5
            // minutes, so the result is "1天2小时5分钟".
            long days = difference_minutes / (60 * 24);

            difference_minutes = difference_minutes % (60 * 24);

            long minutes = difference_minutes % 60;

            long hours = difference_minutes / 60;

            if (days >= 1) {
                value += (int) days + "天";
            }

            if (hours >= 1) {
                value += (int) hours + "小时";
            }

            if (minutes >= 1) {
                value += (int) minutes + "分钟";
            }

            // Zero parts are left out, so exactly 1440 minutes gives "1天". Only a zero-minute
            // difference, meaning the same minute, falls through to this text.
            if (value.length() == 0) {
                value = "小于1分钟";
            }
        }

        return value;
    }
}
