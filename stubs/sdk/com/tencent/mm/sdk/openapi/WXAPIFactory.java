/*
 * Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. No WeChat app and no
 * network: WeChat counts as installed and up to date, every request sent is kept (see
 * getSentRequests()). A share (SendMessageToWX.Req) gets no answer. A sign-in (SendAuth.Req) is
 * answered as WeChat does, by starting the app's <package>.wxapi.WXEntryActivity (posted to the
 * main looper) with an intent that handleIntent turns into a SendAuth.Resp carrying a token of
 * the stand-in's own making, handed to the activity's IWXAPIEventHandler.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WXAPIFactory {

	private static final String EXTRA_AUTH_TOKEN = "wx_standin_auth_token";
	private static final String EXTRA_TRANSACTION = "wx_standin_transaction";

	private static final List<BaseReq> sSentRequests = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	/** Every request sent through any IWXAPI, oldest first (a copy). */
	public static List<BaseReq> getSentRequests() {
		synchronized (sSentRequests) {
			return new ArrayList<BaseReq>(sSentRequests);
		}
	}

	/** The last request sent, or null. */
	public static BaseReq getLastRequest() {
		synchronized (sSentRequests) {
			return sSentRequests.isEmpty() ? null : sSentRequests.get(sSentRequests.size() - 1);
		}
	}

	private static class StandInApi implements IWXAPI {

		private final Context mContext;

		StandInApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendReq(final BaseReq req) {
			synchronized (sSentRequests) {
				sSentRequests.add(req);
			}
			if (req instanceof SendAuth.Req) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						String pkg = mContext.getPackageName();
						Intent answer = new Intent();
						answer.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
						answer.putExtra(EXTRA_AUTH_TOKEN, UUID.randomUUID().toString().replace("-", ""));
						answer.putExtra(EXTRA_TRANSACTION, req.transaction);
						if (!(mContext instanceof Activity)) {
							answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						mContext.startActivity(answer);
					}
				});
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_AUTH_TOKEN)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.token = intent.getStringExtra(EXTRA_AUTH_TOKEN);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
