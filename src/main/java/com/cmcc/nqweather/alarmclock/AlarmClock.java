/*
 * Plain data holder for one alarm: a display name, a time string, one on/off flag per weekday, an
 * enabled state, and display texts for the repeat setting and the tag. The fields are public and
 * also reachable through the getters and setters, so callers may use either path. equals and
 * hashCode both cover all twelve fields, so two separate objects with identical settings count as
 * equal, which matters when alarms are kept in sets or used as map keys.
 */
package com.cmcc.nqweather.alarmclock;

public class AlarmClock {
	// 闹钟的名字
	public String name = "闹钟";
	// 闹钟的时间
	public String alarmClockTime = "00:00";
	// 在星期一有没有闹钟 默认是没有闹钟的
	public boolean isHasMonday = false;
	// 在星期二有没有闹钟 默认是没有闹钟的
	public boolean isHasTuesday = false;
	// 在星期三有没有闹钟 默认是没有闹钟的
	public boolean isHasWednesday = false;
	// 在星期四有没有闹钟 默认是没有闹钟的
	public boolean isHasThursday = false;
	// 在星期五有没有闹钟 默认是没有闹钟的
	public boolean isHasFriday = false;
	// 在星期六有没有闹钟 默认是没有闹钟的
	public boolean isHasSaturday = false;
	// 在星期天有没有闹钟 默认是没有闹钟的
	public boolean isHasSunday = false;
	// 闹钟开关状态 默认不开启
	public boolean state = false;
	// 重复 默认是"永远不重复"
	public String repeatText = "永不";
	// 标签
	public String tagText = "闹钟";

	/**
	 * Keeps every field at its declared default: all weekdays off, switch off, and the default
	 * name, time, repeat and tag texts.
	 */
	public AlarmClock() {
		super();
	}

	/**
	 * Copies all twelve values as given with no checks, so null strings or a time not shaped like
	 * the "00:00" default are stored unchanged, and repeatText is not worked out from the weekday
	 * flags.
	 */
	public AlarmClock(String name, String alarmClockTime, boolean isHasMonday,
			boolean isHasTuesday, boolean isHasWednesday,
			boolean isHasThursday, boolean isHasFriday,
			boolean isHasSaturday, boolean isHasSunday, boolean state,
			String repeatText, String tagText) {
		super();
		this.name = name;
		this.alarmClockTime = alarmClockTime;
		this.isHasMonday = isHasMonday;
		this.isHasTuesday = isHasTuesday;
		this.isHasWednesday = isHasWednesday;
		this.isHasThursday = isHasThursday;
		this.isHasFriday = isHasFriday;
		this.isHasSaturday = isHasSaturday;
		this.isHasSunday = isHasSunday;
		this.state = state;
		this.repeatText = repeatText;
		this.tagText = tagText;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlarmClockTime() {
		return alarmClockTime;
	}

	public void setAlarmClockTime(String alarmClockTime) {
		this.alarmClockTime = alarmClockTime;
	}

	public boolean isHasMonday() {
		return isHasMonday;
	}

	/**
	 * Changing a weekday flag here or in the other day setters leaves repeatText untouched, so a
	 * caller that shows the repeat text must update it as well.
	 */
	public void setHasMonday(boolean isHasMonday) {
		this.isHasMonday = isHasMonday;
	}

	public boolean isHasTuesday() {
		return isHasTuesday;
	}

	public void setHasTuesday(boolean isHasTuesday) {
		this.isHasTuesday = isHasTuesday;
	}

	public boolean isHasWednesday() {
		return isHasWednesday;
	}

	public void setHasWednesday(boolean isHasWednesday) {
		this.isHasWednesday = isHasWednesday;
	}

	public boolean isHasThursday() {
		return isHasThursday;
	}

	public void setHasThursday(boolean isHasThursday) {
		this.isHasThursday = isHasThursday;
	}

	public boolean isHasFriday() {
		return isHasFriday;
	}

	public void setHasFriday(boolean isHasFriday) {
		this.isHasFriday = isHasFriday;
	}

	public boolean isHasSaturday() {
		return isHasSaturday;
	}

	public void setHasSaturday(boolean isHasSaturday) {
		this.isHasSaturday = isHasSaturday;
	}

	public boolean isHasSunday() {
		return isHasSunday;
	}

	public void setHasSunday(boolean isHasSunday) {
		this.isHasSunday = isHasSunday;
	}

	public boolean isState() {
		return state;
	}

	/**
	 * The switch state is independent of the weekday flags; an alarm can be on with no weekday
	 * selected.
	 */
	public void setState(boolean state) {
		this.state = state;
	}

	public String getRepeatText() {
		return repeatText;
	}

	public void setRepeatText(String repeatText) {
		this.repeatText = repeatText;
	}

	public String getTagText() {
		return tagText;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText;
	}

	@Override
	public int hashCode() {
		// Folds the fields into the result with a multiplier of 31, starting from 1; a null string
		// adds 0, and a boolean adds 1231 when true and 1237 when false, the same values
		// Boolean.hashCode uses. Example: a null alarmClockTime gives 31*1+0 = 31, then a false
		// isHasFriday gives 31*31+1237 = 2198.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((alarmClockTime == null) ? 0 : alarmClockTime.hashCode());
		result = prime * result + (isHasFriday ? 1231 : 1237);
		result = prime * result + (isHasMonday ? 1231 : 1237);
		result = prime * result + (isHasSaturday ? 1231 : 1237);
		result = prime * result + (isHasSunday ? 1231 : 1237);
		result = prime * result + (isHasThursday ? 1231 : 1237);
		result = prime * result + (isHasTuesday ? 1231 : 1237);
		result = prime * result + (isHasWednesday ? 1231 : 1237);
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result
				+ ((repeatText == null) ? 0 : repeatText.hashCode());
		result = prime * result + (state ? 1231 : 1237);
		result = prime * result + ((tagText == null) ? 0 : tagText.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class rather than instanceof, so a subclass instance never
		// equals a plain AlarmClock even with identical field values.
		if (getClass() != obj.getClass())
			return false;
		AlarmClock other = (AlarmClock) obj;
		// Each string field is compared null-safely: two nulls match, but a null and a non-null do
		// not.
		if (alarmClockTime == null) {
			if (other.alarmClockTime != null)
				return false;
		} else if (!alarmClockTime.equals(other.alarmClockTime))
			return false;
		if (isHasFriday != other.isHasFriday)
			return false;
		if (isHasMonday != other.isHasMonday)
			return false;
		if (isHasSaturday != other.isHasSaturday)
			return false;
		if (isHasSunday != other.isHasSunday)
			return false;
		if (isHasThursday != other.isHasThursday)
			return false;
		if (isHasTuesday != other.isHasTuesday)
			return false;
		if (isHasWednesday != other.isHasWednesday)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (repeatText == null) {
			if (other.repeatText != null)
				return false;
		} else if (!repeatText.equals(other.repeatText))
			return false;
		if (state != other.state)
			return false;
		if (tagText == null) {
			if (other.tagText != null)
				return false;
		} else if (!tagText.equals(other.tagText))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order; null strings appear as the text null.
		return "AlarmClock [name=" + name + ", alarmClockTime="
				+ alarmClockTime + ", isHasMonday=" + isHasMonday
				+ ", isHasTuesday=" + isHasTuesday + ", isHasWednesday="
				+ isHasWednesday + ", isHasThursday=" + isHasThursday
				+ ", isHasFriday=" + isHasFriday + ", isHasSaturday="
				+ isHasSaturday + ", isHasSunday=" + isHasSunday + ", state="
				+ state + ", repeatText=" + repeatText + ", tagText=" + tagText
				+ "]";
	}

}
