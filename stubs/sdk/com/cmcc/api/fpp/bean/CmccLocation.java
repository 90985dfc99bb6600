/*
 * Stand-in for the carrier location SDK's CmccLocation: one position fix (province = country
 * subdivision, city = municipality, district = municipality subdivision, latitude, longitude).
 */
package com.cmcc.api.fpp.bean;

public class CmccLocation {

	private final String mCountrySubdivision;
	private final String mMunicipality;
	private final String mMunicipalitySubdivision;
	private final double mLatitude;
	private final double mLongitude;

	public CmccLocation(String province, String city, String district, double latitude, double longitude) {
		mCountrySubdivision = province;
		mMunicipality = city;
		mMunicipalitySubdivision = district;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public String getCountrySubdivision() {
		return mCountrySubdivision;
	}

	public String getMunicipality() {
		return mMunicipality;
	}

	public String getMunicipalitySubdivision() {
		return mMunicipalitySubdivision;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
