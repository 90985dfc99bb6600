package com.cmcc.nqweather.alarmclock;

// 闹钟服务 AlarmClockService 的绑定接口
interface AlarmClockInterface {
	// 按闹钟文件重新安排所有开启的闹钟
	void scheduleAlarm();
	// 闹钟uid到点：一次性闹钟关闭，重复闹钟安排下一次
	void acknowledgeAlarm(long uid);
	// 打开或关闭闹钟uid
	void setAlarmState(long uid, boolean state);
}
