/*
 * While a subclass page exists, it receives incoming SMS broadcasts at high priority. It joins the
 * PDUs of one broadcast into a single body and passes the sender and body to onMonitorSms.
 * Subclasses can then pull a code out with extractCode. The receiver is registered in onCreate and
 * removed in onDestroy, which ties it to the page's lifetime.
 */
package com.cmcc.nqweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信的页面基类：收到短信时把发送号码和内容交给 onMonitorSms，
 * 子类用 extractCode 从短信内容中取出验证码。
 */
public abstract class MonitorSmsActivity extends BaseActivity {

	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/** 验证码：短信中第一串 4 到 8 位的数字 */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

	private BroadcastReceiver mSmsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				return;
			}
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus == null) {
				return;
			}
			String format = bundle.getString("format");
			String sender = null;
			StringBuilder body = new StringBuilder();
			// A long message arrives as several PDUs. Their bodies are appended in order, PDUs
			// that fail to decode are skipped, and the first decoded one supplies the sender.
			for (Object pdu : pdus) {
				SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, format);
				if (sms == null) {
					continue;
				}
				if (sender == null) {
					sender = sms.getOriginatingAddress();
				}
				body.append(sms.getMessageBody());
			}
			// If no PDU decodes, onMonitorSms is not called.
			if (sender != null) {
				onMonitorSms(sender, body.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(ACTION_SMS_RECEIVED);
		// One below SYSTEM_HIGH_PRIORITY, which places this receiver ahead of receivers with lower
		// priority in an ordered broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		registerReceiver(mSmsReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mSmsReceiver);
		super.onDestroy();
	}

	/**
	 * 收到一条短信
	 * 
	 * @param sender
	 *            发送号码
	 * @param smsBody
	 *            短信内容
	 */
	public abstract void onMonitorSms(String sender, String smsBody);

	/**
	 * 从短信内容中取出验证码，没有时为 ""
	 */
	public String extractCode(String smsBody) {
		// A null body gives "" instead of failing in the matcher.
		if (smsBody == null) {
			return "";
		}
		Matcher matcher = CODE_PATTERN.matcher(smsBody);
		return matcher.find() ? matcher.group() : "";
	}
}
