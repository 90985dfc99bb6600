/*
 * Tells an observer whether new activities exist, asking the server at most once per 24 hours
 * unless a real-time check is requested. Between requests the answer comes from the
 * is_new_activity preference. The time of the last parsed answer is stored under tip_time.
 */
package com.cmcc.nqweather.util;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.parser.ActivityTipParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQueryUtil {

	protected static final String tag = ActivityQueryUtil.class.getSimpleName();
	String TIP_TIME = "tip_time";
	
	private Context context;
	PreferencesUtil preferencesUtil;

	public ActivityQueryUtil(Context context) {
		this.context = context;
		this.preferencesUtil = new PreferencesUtil(context);
	}

	public void queryActivityTip(HttpRequest request, final OnNewAcitivitysObserver observer, boolean isRealTime) {
		if (isRealTime) {
			request(request, observer);
		} else {
			long ll = preferencesUtil.getLong(TIP_TIME);
			// 24 * 60 * 60 * 1000 is 86,400,000 ms. A call 23 hours after the last stored answer
			// is served from preferences; one after 25 hours goes to the server.
			if ((System.currentTimeMillis() - ll) < 24 * 60 * 60 * 1000) { //每天请求一次
				// is_new_activity is only ever set to true in this class, so once a new activity
				// is seen, the cached answer stays true.
				boolean isNewActivity = preferencesUtil.getBoolean("is_new_activity", false); // 不是新活动不提示
				observer.hasNewAcititys(isNewActivity);
			} else {
				request(request, observer);
			}
		}
	}

	private void request(HttpRequest request, final OnNewAcitivitysObserver observer) {
		AQueryUtil aQueryUtil = new AQueryUtil(context);
		com.cmcc.nqweather.parser.ActivityTipParser.MyRequestBody body = new com.cmcc.nqweather.parser.ActivityTipParser.MyRequestBody();
		request.excuteJson(AppConstants.SERVER_URL, body, aQueryUtil, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus status) {
				if (object != null) {
					ActivityTipParser parse = new ActivityTipParser(object);
					if (object.has("mobileRespBody")) {
						LogUtil.i(tag, "活动红点请求：" + object.toString());
						try {
							JSONObject jo = object.getJSONObject("mobileRespBody");
							com.cmcc.nqweather.parser.ActivityTipParser.ActivityTipResultBody ato = parse.parseData(jo.toString());
							boolean hadAcitivity = ato.hadAcitivity;
							// A null response, or one without mobileRespBody, never reaches the
							// observer. tip_time is written only when an observer exists and the
							// body parsed, so a failed response leaves the next call free to
							// retry.
							if (observer != null) {
								observer.hasNewAcititys(hadAcitivity);
								if (hadAcitivity) {
									preferencesUtil.putBoolean("is_new_activity", true);
								}
								preferencesUtil.putLong(TIP_TIME, System.currentTimeMillis());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				super.callback(url, object, status);
			}
		});
	}

	public interface OnNewAcitivitysObserver {
		public void hasNewAcititys(boolean hadActivity);
	}

}
