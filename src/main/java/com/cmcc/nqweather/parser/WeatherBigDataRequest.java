/*
 * Request for weather data over a region and date range, defaulting to /online/weather. setApi
 * replaces that path.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;

public class WeatherBigDataRequest extends RequestBody {

	public WeatherBigDataRequest()
	{
		servReqInfo = new ServReqInfo();
		servReqInfo.intVer = "v1.0";
		servReqInfo.method = "/online/weather";
	}
	
	public void setApi(String api)
	{
		servReqInfo.method = api;
	}
	
	public void setParameter(Parameter p)
	{
		parameter = p;
	}
	
	
	
	/**
	 * Parameter is an inner class, so instances need an enclosing request: request.new
	 * Parameter().
	 */
	public class Parameter 
	{
		public String regionName;
		public String start_date;
		public String end_date;
	}
	
	public Parameter parameter;
}
