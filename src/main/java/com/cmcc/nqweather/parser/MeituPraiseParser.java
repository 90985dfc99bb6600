/*
 * Sends a like for an image and reads back the new count. MyRequestBody carries image ID, user ID
 * and user name to /praise, or to a path set through setAPI. parseData prints the raw body and
 * returns data.count in ResultObject.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

/**
 * 美图点赞Parser
 * @ClassName: MeituPraiseParser 
 */
public class MeituPraiseParser extends BasicParser<MeituPraiseParser.ResultObject> {

	public MeituPraiseParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public ResultObject parseData(String bodyData) {
	    ResultObject result = null;
	    
	    System.out.println(bodyData);
	    
	    try {
	    	
	        JSONObject obj = new JSONObject(bodyData);
	        if(obj.has("data") && !obj.isNull("data")) {
	            JSONObject o = obj.getJSONObject("data");
	            
	            result = new ResultObject();
	            // A missing or non-integer count is swallowed after result exists, so the caller
	            // gets count -1. A body without data returns null.
	            result.count = o.getInt("count");
	        }
	    } catch (Exception e) {
	        
	    }
	    
		return result;
	}
	
	public static final class ResultObject extends ResponseBody {
	    public int count = -1;
	}
	
	public static final class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/praise";
			servReqInfo.intVer = "v1.0";
		}

		public void setAPI(String api) {
			servReqInfo.method = api;
		}
		
		/**
		 * Returns this so the request can be built and filled in one expression.
		 */
		public MyRequestBody setParameter(long imgId, String userId, String username) {
		    parameter.userId = userId;
		    parameter.imgId = imgId;
		    parameter.username = username;
			return this;
		}

		public class Parameter {
		    public String userId;
		    public long imgId;
		    public String username;
		}
	}

}
