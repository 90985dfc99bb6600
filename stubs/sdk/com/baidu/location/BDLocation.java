/*
 * Stand-in for the Baidu location SDK's BDLocation: one position fix (province, city, district,
 * latitude, longitude). Parcelable, so that it can travel in an Intent.
 */
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {

	private final String mProvince;
	private final String mCity;
	private final String mDistrict;
	private final double mLatitude;
	private final double mLongitude;

	public BDLocation(String province, String city, String district, double latitude, double longitude) {
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mProvince);
		out.writeString(mCity);
		out.writeString(mDistrict);
		out.writeDouble(mLatitude);
		out.writeDouble(mLongitude);
	}

	public static final Parcelable.Creator<BDLocation> CREATOR = new Parcelable.Creator<BDLocation>() {
		@Override
		public BDLocation createFromParcel(Parcel in) {
			return new BDLocation(in.readString(), in.readString(), in.readString(),
					in.readDouble(), in.readDouble());
		}

		@Override
		public BDLocation[] newArray(int size) {
			return new BDLocation[size];
		}
	};
}
