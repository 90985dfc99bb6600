/*
 * Handles results that the WeChat SDK delivers to this activity: each incoming intent goes to the
 * IWXAPI, which calls back onReq or onResp. A successful SendAuth response records platform code
 * "3" and the token, then passes the token to the current activity, cast to LoginActivity, before
 * finishing. Failed or non-login responses simply close the activity.
 */
package com.cmcc.nqweather.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cmcc.nqweather.LoginActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.util.ThirdPartyUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	  	private IWXAPI mWXapi;
		@Override
	  protected void onCreate(Bundle savedInstanceState) {
		  Log.e("WXEntryActivity","onCreate");
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.wx_activity);
	    mWXapi = WXAPIFactory.createWXAPI(this, AppConstants.WXAPP_ID, false);
		// Parses the launching intent and calls back onReq or onResp on this activity.
		mWXapi.handleIntent(getIntent(), this);
	  }

	  @Override
	  protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Stored so that a later getIntent returns this intent rather than the one that created
	    // the activity.
	    setIntent(intent);
	    mWXapi.handleIntent(intent, this);
	  }

	  // 微信发送请求到第三方应用时，会回调到该方法
	  @Override
	  public void onReq(BaseReq req) {
	  	if (req instanceof SendAuth.Req) {
	  		SendAuth.Req req1 = (SendAuth.Req)req;
	  	}
	  }

	  // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	  @Override
	  public void onResp(BaseResp resp) {
	  	// 只有登录的回应是 SendAuth.Resp，分享的回应不带 token
	  	if (!(resp instanceof SendAuth.Resp)) {
	  		finish();
	  		return;
	  	}
	  	SendAuth.Resp resp1 = (SendAuth.Resp)resp;
	  	// A cancelled or denied login ends here with nothing saved.
	  	if (resp1.errCode != BaseResp.ErrCode.ERR_OK) {
	  		finish();
	  		return;
	  	}
	  	Log.e("wx token", resp1.token != null ? "received" : "missing");
	  	// 同QQ登录：记下渠道和 token，由登录界面的 /user/otherLogin 登录（微信只给 token，也作 openId）
	  	Globals.sLoginPlatform = "3";
	  	ThirdPartyUtils.save(this, Globals.sLoginPlatform, "access_token", resp1.token);
	  	ThirdPartyUtils.save(this, "nqweather", "login_platform", Globals.sLoginPlatform);
	  	((LoginActivity) AppManager.getInstance().getCurrActivity()).sendUserInfo(resp1.token, resp1.token, "wx", "", "");
	  	// Closes right after the hand-off; the login itself continues in LoginActivity.
	  	finish();
	  }
}
