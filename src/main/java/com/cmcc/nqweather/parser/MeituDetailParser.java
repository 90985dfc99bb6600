/*
 * Fetches one image's details. MyRequestBody sends image ID, user ID and user name to /detail, or
 * to a path set through setApi. parseData converts the response's data object into a MeituObject
 * held by ResultObject.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.MeituObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * 美图详情Parser
 * @ClassName: MeituDetailParser 
 */
public class MeituDetailParser extends BasicParser<MeituDetailParser.ResultObject>{

    public MeituDetailParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public ResultObject parseData(String bodyData) {
        // Null is returned when data is missing or JSON null, or when parsing fails at any step.
        ResultObject result = null;
        
        try {
            JSONObject obj = new JSONObject(bodyData);
            if(obj.has("data") && !obj.isNull("data")) {
                JSONObject o = obj.getJSONObject("data");
                
                result = new ResultObject();
                
                Gson gson = new Gson();
                // The whole "data" object is mapped onto MeituObject. If Gson throws, result
                // is reset to null in the catch below.
                result.meituDetail = gson.fromJson(o.toString(), 
                        new TypeToken<MeituObject>(){}.getType());
            }
        } catch (Exception e) {
            result = null;
        }
        
        return result;
    }

    public static final class ResultObject extends ResponseBody {
        public MeituObject meituDetail;
    }
    
    public static final class MyRequestBody extends RequestBody {
        public Parameter parameter = new Parameter();

        /**
         * Each instance starts with the /detail path and version v1.0. Because parameter is
         * created eagerly, setParameter can write into it at once.
         */
        public MyRequestBody() {
            servReqInfo = new ServReqInfo();
            servReqInfo.method = "/detail";
            servReqInfo.intVer = "v1.0";
        }

        /**
         * Replaces the /detail path assigned in the constructor, so it takes effect only when
         * called after construction.
         */
        public void setApi(String api) {
            servReqInfo.method = api;
        }
        
        /**
         * 设置请求的参数
         * @Title: setParameter 
         * @param imgId 美图ID
         * @param userId 用户ID
         * @param username 用户名
         */
        public MyRequestBody setParameter(long imgId, String userId, String username) {
            // Returns this, so the request can be created and filled in one chained expression.
            parameter.imgId = imgId;
            parameter.userId = userId;
            parameter.username = username;
            
            return this;
        }

        public class Parameter {
            public long imgId;
            public String userId;
            public String username;
        }
    }

}
