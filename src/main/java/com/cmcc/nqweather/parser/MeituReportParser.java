/*
 * Builds the request for the /tip call from an image id and a user's id and name, and turns the
 * reply's data object into a status code. parseData returns null when the reply has no data object
 * or is not valid JSON.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import org.json.JSONObject;

public class MeituReportParser extends BasicParser<MeituReportParser.ResultObject> {

    public MeituReportParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public ResultObject parseData(String bodyData) {
        // Stays null unless a non-null data object is present; if data exists but has no integer
        // status, the exception is swallowed and the returned object keeps status -1.
        ResultObject result = null;
        System.out.println(bodyData);
        try {
            JSONObject obj = new JSONObject(bodyData);
            if (obj.has("data") && !obj.isNull("data")) {
                JSONObject o = obj.getJSONObject("data");
                result = new ResultObject();
                result.status = o.getInt("status");
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static final class ResultObject extends ResponseBody {
        /**
         * -1 marks a status that was never read from the reply.
         */
        public int status = -1;
    }

    public static final class MyRequestBody extends RequestBody {

        public Parameter parameter = new Parameter();

        public class Parameter {
            public String userId;
            public String username;
            public long imgId;
        }

        public MyRequestBody() {
            super();
            servReqInfo = new ServReqInfo();
            servReqInfo.method = "/tip";
            servReqInfo.intVer = "v1.0";
        }

        public MyRequestBody setParameter(long imgId, String userId, String username) {
            parameter.userId = userId;
            parameter.imgId = imgId;
            parameter.username = username;
            return this;
        }

    }

}
