/*
 * Carries one region's shared weather snapshot between Android components as a Parcelable.
 * writeToParcel writes nine strings in a fixed order, and CREATOR reads them back in exactly that
 * order, which differs from the order the fields are declared. Adding a field on one side only
 * would shift every later value.
 */
package com.cmcc.nqweather.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 共享分享天气属性实体
 */

public class SharedWeatherInfo implements Parcelable {

	public String userId;
	public String regionName;
	public String regionShowName;
	public String publishDate;
	public String weatherSign;
	public String currentTemp;
	public String lowTemp;
	public String lunar;
	public String weather;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel strings carry no names, so this sequence is the contract with createFromParcel.
		// Null fields are written and come back as null.
		dest.writeString(userId);
		dest.writeString(regionName);
		dest.writeString(regionShowName);
		dest.writeString(weatherSign);
		dest.writeString(weather);
		dest.writeString(currentTemp);
		dest.writeString(lowTemp);
		dest.writeString(publishDate);
		dest.writeString(lunar);
	}

	public static final Creator<SharedWeatherInfo> CREATOR = new Creator<SharedWeatherInfo>() {

		@Override
		public SharedWeatherInfo createFromParcel(Parcel source) {
			// Reads must mirror the write order above; for example, weatherSign comes before
			// weather here as it does there.
			SharedWeatherInfo weatherInfo = new SharedWeatherInfo();
			weatherInfo.userId = source.readString();
			weatherInfo.regionName = source.readString();
			weatherInfo.regionShowName = source.readString();
			weatherInfo.weatherSign = source.readString();
			weatherInfo.weather = source.readString();
			weatherInfo.currentTemp = source.readString();
			weatherInfo.lowTemp = source.readString();
			weatherInfo.publishDate = source.readString();
			weatherInfo.lunar = source.readString();

			return weatherInfo;
		}

		@Override
		public SharedWeatherInfo[] newArray(int size) {
			// Returns an array of the requested size whose slots are all null, for the framework
			// to fill.
			return new SharedWeatherInfo[size];
		}
	};

}
