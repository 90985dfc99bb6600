package com.cmcc.nqweather.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 首页的后台监听服务。首页只在退出时停止它（stopService），没有启动或绑定它的地方。
 */
public class ListeningService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
