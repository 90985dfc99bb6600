/*
 * Posts a reply to an image comment and reads back a status. MyRequestBody sends the comment ID,
 * the target user ID, the replying user's ID and name, and the content to /reply, or to a path set
 * through setApi. parseData returns data.status inside ResultObject.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

/**
 * 美图回复Parser
 * @ClassName: MeituReplyParser 
 */
public class MeituReplyParser extends BasicParser<MeituReplyParser.ResultObject>{

    public MeituReplyParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public ResultObject parseData(String bodyData) {
        // Stays null when the body cannot be parsed or has no data object. The exception is
        // swallowed, so callers see only the null.
        ResultObject result = null;
        
        try {
            JSONObject obj = new JSONObject(bodyData);
            if(obj.has("data") && !obj.isNull("data")) {
                JSONObject o = obj.getJSONObject("data");
                
                result = new ResultObject();
                // If status is missing or not an int, the exception comes after result was
                // created, so the object is returned with status -1.
                result.status = o.getInt("status");
            }
        } catch (Exception e) {
            
        }
        
        return result;
    }
    
    public static final class ResultObject extends ResponseBody {
        public int status = -1;
    }
    
    public static final class MyRequestBody extends RequestBody {
        public Parameter parameter = new Parameter();

        public MyRequestBody() {
            servReqInfo = new ServReqInfo();
            servReqInfo.method = "/reply";
            servReqInfo.intVer = "v1.0";
        }

        /**
         * Replaces the /reply path assigned in the constructor.
         */
        public void setApi(String api) {
            servReqInfo.method = api;
        }
        
        /**
         * 设置请求的参数
         * @Title: setParameter 
         * @param commentId 评论ID
         * @param targetUserId 目标用户ID
         * @param userId 用户ID
         * @param username 用户名
         * @param content 评论内容
         */
        public MyRequestBody setParameter(int commentId, String targetUserId, String userId, 
                String username, String content) {
            
            parameter.userId = userId;
            parameter.commentId = commentId;
            parameter.targetUserId = targetUserId;
            parameter.content = content;
            parameter.username = username;
            
            // Returning this lets the caller chain creation and filling in one expression.
            return this;
        }

        public class Parameter {
            public String userId;
            public int commentId;
            public String targetUserId;
            public String content;
            public String username;
        }
    }

}
