/*
 * Posts an image comment and reads back a status code. MyRequestBody carries image ID, user ID,
 * user name and content under the default /comment path, which setApi can replace. parseData
 * prints the raw body and returns data.status wrapped in ResultObject.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

/**
 * 美图评论Parser
 * @ClassName: MeituCommentParser 
 */
public class MeituCommentParser extends BasicParser<MeituCommentParser.ResultObject> {
    
    public MeituCommentParser(JSONObject jsonObj) {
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
	            // If status is missing or not an int, the exception is swallowed after result was
	            // created, so the caller gets an object whose status is -1. A body without data
	            // returns null.
	            result.status = o.getInt("status");
	        }
	    } catch (Exception e) {
	        
	    }
	    
		return result;
	}
	
	public static final class ResultObject extends ResponseBody {
	    /**
	     * -1 is what callers see whenever the response did not yield a readable status.
	     */
	    public int status = -1;
	}
	
	public static final class MyRequestBody extends RequestBody {
		public Parameter parameter = new Parameter();

		public MyRequestBody() {
			servReqInfo = new ServReqInfo();
			servReqInfo.method = "/comment";
			servReqInfo.intVer = "v1.0";
		}

		public void setApi(String api) {
			servReqInfo.method = api;
		}
		
		public MyRequestBody setParameter(long imgId,String userId, String username,
                String content) {
		    
		    parameter.userId = userId;
		    parameter.imgId = imgId;
		    parameter.content = content;
		    parameter.username = username;
		    
			return this;
		}

		public class Parameter {
		    public String userId;
		    public long imgId;
		    public String content;
		    public String username;
		}
	}

}
