/*
 * Requests one page of reply messages for a user from "/app/getReply" and converts each element of
 * data.adviceReplys into a PrivateMsgObject with Gson. Paging is controlled by the string
 * parameters currentPage and pageSize, set through the chained setParameter call. A result exists
 * whenever data is present. Its list exists only when adviceReplys is present. All exceptions are
 * swallowed without logging.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.PrivateMsgObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Func: 意见反馈/工单反馈/消息中心接口
 */

public class PrivateMessageParser extends BasicParser<PrivateMessageParser.MyResultObject> {
    public PrivateMessageParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    // 设置请求头
    public static final class MyRequestBody extends RequestBody {
        public MyRequestBody() {
            // 设置业务请求头
            this.servReqInfo = new ServReqInfo();
            this.servReqInfo.method = "/app/getReply";
            this.servReqInfo.intVer = "v1.0";
        }

        // 设置输入参数
        public MyRequestBody setParameter(String currentPage, String pageSize, String userId) {
            this.parameter.currentPage = currentPage;
            this.parameter.pageSize = pageSize;
            this.parameter.userId = userId;
            return this; // API参数输入
        }

        public Parameter parameter = new Parameter();

        public class Parameter {
            public String currentPage; // 第几页
            public String pageSize; // 每页记录数
            public String userId;// 用户的uid
        }
    }

    // 继承此类处理业务接口响应的data部分,一般为一个类对象
    public static final class MyResultObject extends ResponseBody {
        public MyResultObject() {

        }

        public List<PrivateMsgObject> adviceReplys;  //反馈消息结构
    }

    @Override
    public PrivateMessageParser.MyResultObject parseData(String bodyData) {
        MyResultObject result = null;
        try {
            JSONObject obj = new JSONObject(bodyData);
            if (obj.has("data") && !obj.isNull("data")) {
                JSONObject topic = obj.getJSONObject("data");
                // Created before the replies are read, so a body with data but no adviceReplys
                // yields a result whose list is null.
                result = new MyResultObject();
                // Only has() is checked here, so a null or non-array value makes getJSONArray
                // throw after the empty list is assigned; the empty catch then returns the result
                // with an empty list.
                if (topic.has("adviceReplys")) {
                    result.adviceReplys = new ArrayList<PrivateMsgObject>();
                    JSONArray artJsonArray = topic.getJSONArray("adviceReplys");
                    for (int i = 0; i < artJsonArray.length(); i++) {
                        // A new Gson instance is made for each element, and the element text from
                        // getString is parsed into a PrivateMsgObject.
                        Gson gson = new Gson();
                        PrivateMsgObject object = (PrivateMsgObject) gson.fromJson(artJsonArray.getString(i), new TypeToken<PrivateMsgObject>() {
                        }.getType());
                        result.adviceReplys.add(object);
                    }
                }
            }
        } catch (Exception e) {
        }
        // If an element fails partway through the loop, the returned list keeps the replies added
        // before the failure.
        return result;
    }

}
