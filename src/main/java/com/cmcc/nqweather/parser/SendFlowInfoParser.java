/*
 * Uploads flow statistics for a user to "/app/uploadFlow", sending a user id and a flow date.
 * ResultDataObject declares a listData list, but parseData returns null, so no ResultDataObject is
 * produced here.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;
import com.cmcc.nqweather.model.ResponseData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Func: 流量统计接口
 */
public class SendFlowInfoParser extends BasicParser<ResponseBody> {
    public SendFlowInfoParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    public static final class MyRequestBody extends RequestBody {
        public MyRequestBody() {
            // 设置业务请求头
            this.servReqInfo = new ServReqInfo();
            this.servReqInfo.method = "/app/uploadFlow";
            this.servReqInfo.intVer = "v1.0";
            this.servReqInfo.testFlag = "false"; // 标识是否是测试的接口

        }

        // 设置输入参数
        public MyRequestBody setParameter(String uid, String channelcode) {
            // The second argument, named channelcode, is what fills flowDate.
            this.parameter.userId = uid;
            this.parameter.flowDate = channelcode;
            return this; // API参数输入
        }

        public Parameter parameter = new Parameter();

        public class Parameter {
            public String userId;
            public String flowDate;
        }
    }

    // 继承此类处理业务接口响应的data部分,一般为一个类对象
    public static final class ResultDataObject extends ResponseBody {

        public ResultDataObject() {

        }

        /**
         * Stays null unless something assigns it; nothing in this file fills it.
         */
        public ArrayList<ResponseData> listData = null;
    }

    @Override
    public ResponseBody parseData(String bodyData) {
        return null;
    }
}
