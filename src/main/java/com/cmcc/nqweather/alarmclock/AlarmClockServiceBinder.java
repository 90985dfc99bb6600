/*
 * Client-side wrapper that binds to AlarmClockService and offers its three remote operations as
 * plain calls that never throw RemoteException. Each operation is wrapped in a ServiceCallback and
 * passed to runOrDefer. If the clock proxy is set, the call runs at once. Otherwise it is queued,
 * and the queue is emptied in the order the calls arrived when onServiceConnected delivers the
 * proxy. bind must be called for queued calls ever to run, and unbind or a disconnection clears
 * clock, so later calls are queued again.
 */
package com.cmcc.nqweather.alarmclock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.LinkedList;

public class AlarmClockServiceBinder {

	private Context context;
	private LinkedList<ServiceCallback> callbacks;
	private AlarmClockInterface clock;

	public AlarmClockServiceBinder(Context context) {
		this.context = context;
		callbacks = new LinkedList<ServiceCallback>();
	}

	public AlarmClockInterface clock() {
		return clock;
	}

	public void bind() {
		Intent serviceIntent = new Intent(context, AlarmClockService.class);
		if (!context.bindService(serviceIntent, serviceConnection,
				Context.BIND_AUTO_CREATE)) {
			// A false result means no connection will arrive and queued calls would never run, so
			// this fails at once instead of silently.
			throw new IllegalStateException(
					"Unable to bind to AlarmClockService.");
		}
	}

	public void unbind() {
		context.unbindService(serviceConnection);
		clock = null;
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Get a reference to the service.
			clock = AlarmClockInterface.Stub.asInterface(service);

			// Run any deferred callbacks.
			while (callbacks.size() > 0) {
				// remove takes from the head, so deferred calls run in the order they were issued;
				// a failing call is only logged and the remaining calls still run.
				ServiceCallback callback = callbacks.remove();
				try {
					callback.run();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			clock = null;
		}

	};

	/**
	 * A call to the service that can be deferred until the service is bound.
	 */
	private interface ServiceCallback {
		public void run() throws RemoteException;
	}

	private void runOrDefer(ServiceCallback callback) {
		if (clock != null) {
			try {
				callback.run();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			callbacks.offer(callback);
		}
	}

	public void scheduleAlarm() {
		runOrDefer(new ServiceCallback() {
			@Override
			public void run() throws RemoteException {
				// clock is read when the callback runs, not when it is created, so a deferred call
				// uses the proxy set in onServiceConnected.
				clock.scheduleAlarm();
			}
		});
	}

	public void acknowledgeAlarm(final long uid) {
		runOrDefer(new ServiceCallback() {
			@Override
			public void run() throws RemoteException {
				clock.acknowledgeAlarm(uid);
			}
		});
	}

	public void setAlarmState(final long uid, final boolean state) {
		runOrDefer(new ServiceCallback() {
			@Override
			public void run() throws RemoteException {
				clock.setAlarmState(uid, state);
			}
		});
	}

}
