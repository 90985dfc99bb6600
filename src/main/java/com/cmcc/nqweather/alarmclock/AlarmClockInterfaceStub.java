/*
 * Server-side AIDL binder that passes each of the three remote calls unchanged to the
 * AlarmClockService it was built with, where the actual alarm work happens.
 */
package com.cmcc.nqweather.alarmclock;

import android.content.Context;
import android.os.RemoteException;
import android.widget.Toast;

public final class AlarmClockInterfaceStub extends AlarmClockInterface.Stub {

	private Context context;
	private AlarmClockService service;

	/**
	 * Package-private, so only classes in this package can create one; every call fails unless the
	 * service reference is set.
	 */
	AlarmClockInterfaceStub(Context context, AlarmClockService service) {
		this.context = context;
		this.service = service;
	}

	@Override
	public void scheduleAlarm() throws RemoteException {
		service.scheduleAlarm();
	}

	@Override
	public void acknowledgeAlarm(long uid) throws RemoteException {
		service.acknowledgeAlarm(uid);
	}

	@Override
	public void setAlarmState(long uid, boolean state) throws RemoteException {
		service.setAlarmState(uid, state);
	}

	private void debugToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

}
