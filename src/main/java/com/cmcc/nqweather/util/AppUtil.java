package com.cmcc.nqweather.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.DiscoveryActivity;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.GrayRleaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 应用与设备信息工具类。
 */
public class AppUtil {

	/**
	 * 版本号 (versionCode)，取不到时为 0
	 */
	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 版本名 (versionName)，取不到时为 ""
	 */
	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 清单中 application 的 meta-data 值（例如渠道 UMENG_CHANNEL），没有时为 ""
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(key);
				if (value != null) {
					return value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 设备 IMEI，系统不给时为 null
	 */
	public static String getIMEI(Context context) {
		return getTelephonyManager(context).getDeviceId();
	}

	/**
	 * 设备唯一标识 ud：IMEI，系统不给 IMEI 时用 ANDROID_ID
	 */
	public static String getud(Context context) {
		String ud = getIMEI(context);
		if (TextUtils.isEmpty(ud)) {
			ud = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return ud;
	}

	/**
	 * dp 转 px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转 dp（四舍五入）
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public static int deviceWidthPX(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度（像素）
	 */
	public static int deviceHeightPX(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 灰度发布（内测版）上报：把登录用户的用户名、手机号、渠道和 IMEI 发给 /app/release
	 */
	public static void grayRelease(Context context) {
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(context);
		GrayRleaseRequest request = new GrayRleaseRequest();
		GrayRleaseRequest.Parameter parameter = request.new Parameter();
		if (userInfo != null) {
			parameter.username = userInfo.userName;
			parameter.phone = userInfo.phone;
		}
		parameter.channel = getMetaData(context, "UMENG_CHANNEL");
		parameter.imei = getIMEI(context);
		request.setParameter(parameter);
		new HttpRequest().excuteJson(AppConstants.SERVER_URL, request, new AQueryUtil(context),
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						LogUtil.d("grayRelease", json == null ? "null" : json.toString());
					}
				});
	}

	/**
	 * 生成短链接：把 url 以表单字段 url POST 给短链接服务，读回 status（0 为成功）、tinyurl 和 err_msg。
	 * 网络请求在新线程上进行，结果在主线程回调：成功时 (tinyurl, true)，失败时 ("", false)。
	 */
	public static void getShortUrl(final String url, final DiscoveryActivity.ShortUrlCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String shortUrl = "";
				boolean isSuccess = false;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(AppConstants.SHORT_URL_API)
							.openConnection();
					connection.setRequestMethod("POST");
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setDoInput(true);
					connection.setDoOutput(true);
					connection.setUseCaches(false);
					OutputStream os = connection.getOutputStream();
					os.write(("url=" + URLEncoder.encode(url, "UTF-8")).getBytes("UTF-8"));
					os.close();
					InputStream is = connection.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int count;
					while ((count = is.read(buf)) > 0) {
						baos.write(buf, 0, count);
					}
					is.close();
					connection.disconnect();
					JSONObject ret = new JSONObject(new String(baos.toByteArray(), "UTF-8"));
					if (ret.getInt("status") != 0) {
						throw new Exception(ret.optString("err_msg"));
					}
					shortUrl = ret.getString("tinyurl");
					isSuccess = true;
				} catch (Exception e) {
					LogUtil.e("getShortUrl", String.valueOf(e));
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				final String result = shortUrl;
				final boolean ok = isSuccess;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.callback(result, ok);
					}
				});
			}
		}).start();
	}
}
