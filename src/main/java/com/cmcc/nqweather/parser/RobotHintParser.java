/*
 * Fetches configured hint text from "/weatherconfig", a request with no parameters, and splits it
 * into two string lists. Names under data.GNLB become functionStrs, and names under data.XLJT
 * become heartAStrs. parseData returns a result for any body that parses as JSON, even when data
 * is missing. Each list stays null when its array is absent or empty.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;
import com.cmcc.nqweather.http.ResponseBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Func: 设置文案提示接口
 */
public class RobotHintParser extends BasicParser<RobotHintParser.RobotHintResultBody> {
    public RobotHintParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    public static final class RobotHintResultBody extends ResponseBody {
        public ArrayList<String> functionStrs;
        public ArrayList<String> heartAStrs;
    }

    @Override
    public RobotHintResultBody parseData(String bodyData) {
        RobotHintResultBody resultBody = null;
        try {
            JSONObject object = new JSONObject(bodyData);
            JSONObject data = object.optJSONObject("data");

            // optJSONArray returns null when the key is absent or is not an array, so the guards
            // below skip that list and leave it null.
            JSONArray functionArray = data != null ? data.optJSONArray("GNLB") : null;
            JSONArray heartArray = data != null ? data.optJSONArray("XLJT") : null;

            // Created before either array is read, so the method returns null only when the body
            // itself fails to parse.
            resultBody = new RobotHintResultBody();
            if (functionArray != null && functionArray.length() > 0) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                for (int i = 0; i < functionArray.length(); i++){
                    JSONObject temp = functionArray.optJSONObject(i);
                    // For GNLB [{"name":"a"},{"name":"b"}], the loop leaves functionStrs as
                    // ["a","b"].
                    String str = temp.optString("name");
                    stringArrayList.add(str);
                }
                resultBody.functionStrs = stringArrayList;
            }

            if (heartArray != null && heartArray.length() > 0) {
                ArrayList<String> stringArrayList = new ArrayList<>();
                for (int i = 0; i < heartArray.length(); i++){
                    JSONObject temp = heartArray.optJSONObject(i);
                    String str = temp.optString("name");
                    stringArrayList.add(str);
                }
                resultBody.heartAStrs = stringArrayList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultBody;
    }

     public static final class MyRequestBody extends RequestBody
    {
        public MyRequestBody() {
            // 设置业务请求头
            this.servReqInfo = new ServReqInfo();
            this.servReqInfo.method = "/weatherconfig";
            this.servReqInfo.intVer = "v1.0";

        }

        public class Parameter {
        }

        /**
         * Empty Parameter instance, so the request carries no inputs beyond its header.
         */
        public Parameter parameter = new Parameter();
    }

}
