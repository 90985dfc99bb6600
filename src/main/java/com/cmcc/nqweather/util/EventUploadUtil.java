/*
 * Sends an event-statistics JSON object to the server at AppConstants.MEITU_SERVER_URL through the
 * given HttpRequest and reports success through UploadListener. sendData wraps the object in an
 * EventUploadRequestBody and passes in an AjaxCallback that reads the respCode in the response
 * header.
 */
package com.cmcc.nqweather.util;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.parser.EventUploadParser;

import org.json.JSONObject;

/**
 * 事件上传工具类
 */

public class EventUploadUtil {

    protected final static String tag = EventUploadUtil.class.getSimpleName();

    private Context context;

    public EventUploadUtil(Context context) {
        this.context = context;
    }

    public void sendData(JSONObject jsonObject, HttpRequest request, final UploadListener uploadListener) {
        AQueryUtil aQuery = new AQueryUtil(context);
        EventUploadParser.EventUploadRequestBody requestBody = new EventUploadParser.EventUploadRequestBody();
        requestBody.setParameter(jsonObject);
        request.excuteJson(AppConstants.MEITU_SERVER_URL,
                requestBody,aQuery,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                        if(object != null){
                            LogUtil.i(tag,"事件上传响应->" + object.toString());
                            // The listener hears only of success: a null response, a missing
                            // mobileRespHeader or any respCode other than 2000 leaves it uncalled.
                            if(object.has("mobileRespHeader")){
                                JSONObject jsonObject = object.optJSONObject("mobileRespHeader");
                                int code = jsonObject.optInt("respCode");
                                if(code == 2000){
                                    uploadListener.success();
                                    LogUtil.i(tag,"事件上传成功");
                                }
                            }

                        }

                        // Hands the result on to AjaxCallback's own handling after the respCode
                        // check.
                        super.callback(url, object, status);
                    }
                });

    }

    /**
     * Carries only a success signal; nothing on this interface is called when an upload fails.
     */
    public interface UploadListener{
        void success();
    }
}
