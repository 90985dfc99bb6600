/*
 * Queries "/weather/queryTianYuan", which takes no parameters, and reads the title, URL, start
 * time and end time under data.tianyuan into a ResultData. Each field is copied only when present
 * and non-null, so absent fields stay null. The result is null when data or tianyuan is missing,
 * or when the JSON is malformed.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Func: 田园农科接口
 * 
 *
 */
public class RuralParser extends BasicParser<RuralParser.ResultData>
{
	public RuralParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * No Parameter object is declared, so the request holds only the service header set in the
	 * constructor.
	 */
	public static final class MyRequestBody extends RequestBody
	{
		 public MyRequestBody() {
            // 设置业务请求头
            this.servReqInfo = new ServReqInfo();
            this.servReqInfo.method = "/weather/queryTianYuan";
            this.servReqInfo.intVer = "v1.0";
            this.servReqInfo.testFlag = "false"; // 标识是否是测试的接口
           
        }
		
	}

	public static final class ResultData extends ResponseBody
	{
	    /**
	     * The time fields keep the raw strings from the response; nothing here parses them.
	     */
	    public  String  TITLE  = null;
	    public  String  URL  = null;
	    public  String  STARTTIME = null;
	    public  String  ENDTIME = null;
	}
	@Override
	public ResultData parseData(String bodyData) {
		ResultData result = null;
        try {
            JSONObject obj = new JSONObject(bodyData);
            if(obj.has("data") && !obj.isNull("data")){
            	JSONObject  tianyuan = obj.getJSONObject("data");
        if(tianyuan.has("tianyuan") && !tianyuan.isNull("tianyuan")){
        	JSONObject itemData = tianyuan.getJSONObject("tianyuan");  
        	// Created once tianyuan exists and before any field is checked, so an empty tianyuan
        	// object still gives a non-null result with all four fields null.
        	result = new ResultData();
                      if(itemData.has("TITLE") && !itemData.isNull("TITLE")){
					   result.TITLE = itemData.getString("TITLE");
					   }
                      if(itemData.has("URL") && !itemData.isNull("URL")){
    				   result.URL = itemData.getString("URL");
    				   }
                      if(itemData.has("STARTTIME") && !itemData.isNull("STARTTIME")){
  				       result.STARTTIME = itemData.getString("STARTTIME");
  				       }
                      if(itemData.has("ENDTIME") && !itemData.isNull("ENDTIME")){
  				       result.ENDTIME = itemData.getString("ENDTIME");
  				       }

}
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
