/*
 * Sends a caller-built JSONObject of event data as the request parameter. EventUploadRequestBody
 * sets the method path and version, and setParameter stores the object and returns the request.
 * parseData returns null, leaving EventUploadResultBody with nothing filled.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class EventUploadParser extends  BasicParser<EventUploadParser.EventUploadResultBody> {

    public EventUploadParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public EventUploadResultBody parseData(String bodyData) {
        return null;
    }

    public static final class EventUploadRequestBody extends RequestBody{
        public Parameter parameter=new Parameter();
        public EventUploadRequestBody() {
            servReqInfo = new ServReqInfo();
            servReqInfo.method = "/youmeng";
            servReqInfo.intVer = "v1.0";
            servReqInfo.testFlag = "false";
        }
        /**
         * @param json
         */
        public EventUploadRequestBody setParameter(JSONObject json) {
            // The same JSONObject reference is held, so changes the caller makes to json
            // afterwards show up in the request.
            parameter.parameter=json;
            return this;
        }
        public class Parameter {
            public JSONObject parameter;
        }
    }
    public static final class EventUploadResultBody extends ResponseBody{

    }
}
