/*
 * Refreshes the robot's function and heart hint lists in RobotHints from the server, at most about
 * once a minute. initHint compares the current time with the time stored under "robot_time_hint"
 * and calls request only when more than 60,000 ms have passed. request saves a new time only after
 * the response body has parsed, so a failed response lets the next initHint try again.
 */
package com.cmcc.nqweather.util;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.RobotHints;
import com.cmcc.nqweather.parser.RobotHintParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询卡通问题设置文字
 * 
 */
public class RobotHintQueryUtil {
	protected static final String tag = RobotHintQueryUtil.class.getSimpleName();
	private String ROBOT_HINT = "robot_time_hint";
	private Context context;
    PreferencesUtil preferencesUtil;
	public RobotHintQueryUtil(Context context) {
		this.context = context;
		preferencesUtil=new PreferencesUtil(context);
	}
	
	public void initHint(HttpRequest request){
		final long time=preferencesUtil.getLong(ROBOT_HINT);
			long fix=System.currentTimeMillis()-time;
			// Example: a last fetch 30,000 ms ago gives fix 30,000 and no request; one 90,000 ms
			// ago triggers a request.
			int wait=60*1000;
			if(fix>wait){
				//已经超过一分钟
				request(request);
			}
	}
	
	private void request(final HttpRequest request){
		AQueryUtil aQuery = new AQueryUtil(context);
		RobotHintParser.MyRequestBody body = new RobotHintParser.MyRequestBody();
		request.excuteJson(AppConstants.MEITU_SERVER_URL, body, aQuery, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus status) {
				if (object != null) {
					LogUtil.i(tag, "卡通问题提示设置->"+object.toString());
					RobotHintParser parse = new RobotHintParser(object);
					if (object.has("mobileRespBody")) {
						JSONObject jo;
						try {
							jo = object.getJSONObject("mobileRespBody");
							RobotHintParser.RobotHintResultBody resultBody = parse.parseData(jo.toString());
							ArrayList<String> functionStrs = resultBody.functionStrs;
							ArrayList<String> heartStrs = resultBody.heartAStrs;
							// A missing or empty list keeps the current hints. clear() empties the
							// old list object itself, so any other holder of that reference sees
							// it emptied before the field points at the new list.
							if(functionStrs!=null && functionStrs.size()>0){
								RobotHints.functionHints.clear();
								RobotHints.functionHints = functionStrs;
							}
							if(heartStrs!=null && heartStrs.size()>0){
								RobotHints.heartHints.clear();
								RobotHints.heartHints = heartStrs;
							}
							//把当前时间（也就是后台取到数据的时间）保存一下
							preferencesUtil.putLong(ROBOT_HINT, System.currentTimeMillis());
							LogUtil.i(tag, "卡通提示设置完毕");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				super.callback(url, object, status);
			}
		});
	}
}
