/*
 * Sends requests through AQueryUtil by wrapping a RequestBody with the shared request header in a
 * RequestObject, serializing it with Gson, and putting its UTF-8 bytes under the "json" parameter.
 * A class-wide flag set by setDefaultSEC decides whether that JSON goes as-is or as "sec-"
 * followed by the output of TripleDESUtil.encode. The flag is static, so it affects every instance
 * and must be set before the request is built. The two multipart variants first add existing files
 * to the same parameter map.
 */
package com.obvalin.mobileframe.common;

import com.androidquery.callback.AjaxCallback;
import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.obvalin.mobileframe.model.RequestHeader;
import com.obvalin.mobileframe.model.RequestObject;
import com.obvalin.mobileframe.util.AQueryUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {
    private static boolean mIsSEC = false;
    
    public static void setDefaultSEC(boolean isSEC){
    	mIsSEC = isSEC;
    }
    
    public void excuteJson(String url, RequestBody body, AQueryUtil aq, AjaxCallback<JSONObject> callback){
    	RequestObject ro = new RequestObject();
        ro.mobileReqHeader = RequestHeader.getRequestHead();
        ro.mobileReqBody = body;
        
        Gson gson = new Gson();
        String jsonStr = gson.toJson(ro);
        
        Map<String, Object> params = new HashMap<String, Object>();
        try {
        	// If encoding or getBytes throws, the exception is only printed and the request is
        	// still sent, without a "json" entry.
        	if(mIsSEC){
        		params.put("json", ("sec-" + TripleDESUtil.encode(jsonStr)).getBytes("UTF-8")); 
        	}else{
        		params.put("json", jsonStr.getBytes("UTF-8")); 
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        aq.ajax(url, params, JSONObject.class, callback);
    }
    
    /**
     * Takes file paths as strings, and paths whose file does not exist are skipped without notice.
     * The "json" entry is put after the files, so a file parameter named "json" is replaced by the
     * request body.
     */
    public void excuteMutiply(String url, RequestBody body, Map<String, String> fileParams, AQueryUtil aq ,AjaxCallback<JSONObject> callback){
    	Map<String, Object> params = new HashMap<String, Object>();
    	if(fileParams != null){
	    	for (String name : fileParams.keySet()) {  
	    	    File file = new File(fileParams.get(name)); 
	    	    if(file.exists()){
	    	    	params.put(name, file);
	    	    }
	    	} 
    	}
        RequestObject ro = new RequestObject();
        ro.mobileReqHeader = RequestHeader.getRequestHead();
        ro.mobileReqBody = body;
        
        Gson gson = new Gson();        
        String jsonStr = gson.toJson(ro);
        
        try {
        	if(mIsSEC){
        		params.put("json", ("sec-" + TripleDESUtil.encode(jsonStr)).getBytes("UTF-8")); 
        	}else{
        		params.put("json", jsonStr.getBytes("UTF-8")); 
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        aq.ajax(url, params, JSONObject.class, callback);
    }
    
    /**
     * Same as excuteMutiply but takes File objects directly; a null value in fileParams throws
     * NullPointerException at exists().
     */
    public void excuteMutiplyFile(String url, RequestBody body, Map<String, File> fileParams, AQueryUtil aq ,AjaxCallback<JSONObject> callback){
    	Map<String, Object> params = new HashMap<String, Object>();
    	if(fileParams != null){
	    	for (String name : fileParams.keySet()) {  
	    	    File file = fileParams.get(name); 
	    	    if(file.exists()){
	    	    	params.put(name, file);
	    	    }
	    	} 
    	}
        RequestObject ro = new RequestObject();
        ro.mobileReqHeader = RequestHeader.getRequestHead();
        ro.mobileReqBody = body;
        Gson gson = new Gson();        
        String jsonStr = gson.toJson(ro);
        
        try {
        	if(mIsSEC){
        		params.put("json", ("sec-" + TripleDESUtil.encode(jsonStr)).getBytes("UTF-8")); 
        	}else{
        		params.put("json", jsonStr.getBytes("UTF-8")); 
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        aq.ajax(url, params, JSONObject.class, callback);
    }
}
