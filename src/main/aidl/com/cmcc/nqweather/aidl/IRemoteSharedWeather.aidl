package com.cmcc.nqweather.aidl;

import com.cmcc.nqweather.model.SharedWeatherInfo;

/**
 * 向其他应用共享当前城市的天气
 */
interface IRemoteSharedWeather {

	SharedWeatherInfo getCurrentWeather();
}
