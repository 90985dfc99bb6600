/*
 * Returns a new RemoteSharedWeatherImpl, built with this service, for each onBind call.
 */
package com.cmcc.nqweather;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.nqweather.aidl.RemoteSharedWeatherImpl;

public class RemoteAccessService extends Service {
    
    @Override
    public IBinder onBind(Intent intent) {
        return new RemoteSharedWeatherImpl(this);
    }
    
}
