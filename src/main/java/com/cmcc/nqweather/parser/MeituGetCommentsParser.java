/*
 * Fetches a page of comments for one image. MyRequestBody sends image ID, page number and page
 * size to /listComment, or to a path given to setApi. parseData reads data.count and turns the
 * data.comments array into MeituCommentObject items through Gson.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.MeituCommentObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取美图评论列表Parser
 * @ClassName: MeituGetCommentsParser 
 */
public class MeituGetCommentsParser extends BasicParser<MeituGetCommentsParser.ResultObject>{

    public MeituGetCommentsParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public ResultObject parseData(String bodyData) {
        ResultObject result = null;
        
        try {
            JSONObject obj = new JSONObject(bodyData);
            if(obj.has("data") && !obj.isNull("data")) {
                JSONObject o = obj.getJSONObject("data");
                
                result = new ResultObject();
                // count is read before comments. A missing or non-integer count therefore aborts
                // parsing, and because the exception is swallowed after result was created, the
                // caller gets a ResultObject with count 0 and datas null.
                result.count = o.getInt("count");
                
                // Without a comments array, datas stays null while count is still set. For
                // example, {"data":{"count":0}} yields count 0 and no list.
                if(o.has("comments") && !o.isNull("comments")) {
                    JSONArray jo = o.getJSONArray("comments");
                    
                    Gson gson = new Gson();
                    // Gson works from the array's JSON text, and the TypeToken subclass keeps the
                    // List element type. A Gson failure leaves datas null with count already
                    // filled.
                    result.datas = gson.fromJson(jo.toString(), 
                            new TypeToken<List<MeituCommentObject>>(){}.getType());
                }
            }
        } catch (Exception e) {
            
        }
        
        return result;
    }
    
    public static final class ResultObject extends ResponseBody {
        public int count;
        public List<MeituCommentObject> datas;
    }
    
    public static final class MyRequestBody extends RequestBody {
        public Parameter parameter = new Parameter();

        public MyRequestBody() {
            servReqInfo = new ServReqInfo();
            servReqInfo.method = "/listComment";
            servReqInfo.intVer = "v1.0";
        }

        public void setApi(String api) {
            servReqInfo.method = api;
        }
        
        /**
         * 设置请求的参数
         * @Title: setParameter 
         * @param imgId 美图ID
         * @param page 页码
         * @param pageCount 每页的数据
         */
        public MyRequestBody setParameter(long imgId, int page, int pageCount) {
            parameter.imgId = imgId;
            parameter.page= page;
            parameter.pageCount = pageCount;
            
            return this;
        }

        public class Parameter {
            public long imgId;
            public int page;
            public int pageCount;
        }
    }
}
