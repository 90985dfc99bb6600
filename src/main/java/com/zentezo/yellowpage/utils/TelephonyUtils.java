/*
 * Helper for phone-number and network queries and for sending balance-query text messages.
 * getNumOperatorToSend sorts the operator code into three groups. One group sends a fixed command.
 * The other two look up the number's region with Jni.findLoc, keep the text before the first
 * hyphen, and let sendToCMCC or sendToCU choose a command by region. Both send paths go through
 * SmsManager without status callbacks. The network checks are static and read ConnectivityManager
 * through App's context.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.view.CenterToast;

public class TelephonyUtils {
	
	private static final String CMCC = "10086";
	private static final String CU = "10010";
	private static final String CTC = "10001";
	/**
	 * Single shared instance, created lazily on the first getInstance call without
	 * synchronization.
	 */
	private static TelephonyUtils telephonyUtils;
	private Context mContext;
	private TelephonyUtils(Context c) {
		this.mContext = c;
	}
	
	/**
	 * 获取
	 * @return
	 */
	public static TelephonyUtils getInstance(Context context) {
		// The context from the first call is kept for the instance's lifetime; later arguments are
		// ignored.
		if (telephonyUtils == null) {
			telephonyUtils = new TelephonyUtils(context);
		}
		return telephonyUtils;
	}
	
	/**
	 * 获取当前本机手机号码
	 * @return
	 */
	public static String getDevicePhoneNumber() {
		TelephonyManager telManager = (TelephonyManager)App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
	    // The platform can return null or an empty string when the SIM does not store the line
	    // number.
	    String phoneNumber = telManager.getLine1Number();
	    return phoneNumber;
	}
	
	/**
	 * 获取到运营商，进行发送向指定号码查询余额
	 */
	public void getNumOperatorToSend(String mNumber,String operator) {
		String phoneNumber = mNumber;
		String mOperator = operator;
		// A null operator or a code outside the listed groups sends nothing.
		if (mOperator != null) { 
			if ("46003".equals(mOperator) || "46005".equals(mOperator)) { 
				// 中国电信
				send(CTC, "102");
			} else if ("46000".equals(mOperator) || "46002".equals(mOperator)||"46007".equals(mOperator)) {
				// 中国移动
				String loc = getLocFromNumber(phoneNumber);
				// When no region is found, a toast is shown instead of sending.
				if (loc == null || "".equals(loc)) {
					CenterToast.getInstance(mContext).showSystemToast("当前手机号码归属地无法获取，请致电运营商查询！！");
				} else {
					sendToCMCC(loc);
				}
			} else if ("46001".equals(mOperator) || "46006".equals(mOperator)) {
				// 中国联通
				String loc = getLocFromNumber(phoneNumber);
				if (loc == null || "".equals(loc)) {
					CenterToast.getInstance(mContext).showSystemToast("当前手机号码归属地无法获取，请致电运营商查询！！");
				} else {
					sendToCU(loc);
				}
			}
					
		}
	}

	/**
	 * 根据手机号码, 获取当前手机号码归属地信息,所属的省份信息
	 * @param number  手机号码
	 * @return
	 */
	private String getLocFromNumber(String number) {
		String locString = Jni.findLoc(number);
		// Precondition: findLoc must return a non-null string containing "-", since an index of -1
		// makes substring throw. Example: "广东-广州" gives "广东".
		int index = locString.indexOf("-");
		locString = locString.substring(0, index);
		return locString;
	}
	
	/**
	 * 向联通发送
	 * @param loc  所在范围
	 */
	private void  sendToCU(String loc) {
		// Unlisted regions fall through to the default command; one listed region sends nothing.
		if ("北京".equals(loc)) {
			send(CU, "2");
		} else if ("内蒙古".equals(loc)) {
			send(CU, "HFCX");
		} else if ("吉林".equals(loc)) {	
			send(CU, "yecx");
		} else if ("广东".equals(loc)) {
			send(CU, "CXYE");
		} else if ("宁夏".equals(loc)) {
			// 宁夏不发送
		} else if("山西".equals(loc) || "山东".equals(loc) || "河南".equals(loc)) {
			send(CU, "CXZHXX");
		} else if ("辽宁".equals(loc) || "江西".equals(loc) || "广西".equals(loc)
				|| "陕西".equals(loc) || "新疆".equals(loc)) {
			send(CU, "KYYE");
		} else {
			send(CU, "102");
		}
	}
	
	/**
	 * 向移动发送
	 * @param loc
	 */
	private void sendToCMCC(String loc) {
		// Regions that match no branch get "CXYE".
		if ("湖南".equals(loc)) {
			send(CMCC, "106");
		} else if ("黑龙江".equals(loc) || "广东".equals(loc)) {
			send(CMCC, "YE");
		} else if ("广西".equals(loc)) {
			send(CMCC, "111");
		} else if ("河南".equals(loc)) {
			send(CMCC, "cxhf");
		} else if ("浙江".equals(loc)) {
			send(CMCC, "11");
		} else if ("云南".equals(loc)) {
			send(CMCC, "ye");
		} else if ("甘肃".equals(loc) || "青海".equals(loc)) {
			send(CMCC, "102");
		} else if ("山东".equals(loc) || "山西".equals(loc)) {
			send(CMCC, "1");
		} else if ("江西".equals(loc) || "贵州".equals(loc) || "吉林".equals(loc)) {
			send(CMCC, "101");
		} else {
			send(CMCC, "CXYE");
		}
	}
	
	/**
	 * 发送短信
	 * @param num  号码
	 * @param command 发送的命令
	 */
	private void send(String num, String command) {
		SmsManager smsMgr=SmsManager.getDefault();
		// Null sent and delivery intents mean the caller gets no status report.
		smsMgr.sendTextMessage(num,null,command,null,null);
	}
	
	/**
	 * 手动发送短信
	 * @param num  号码
	 * @param command 发送的命令
	 */
	public void sendTo10086(String num, String command) {
		// Works like send, except that both the destination and the text come from the caller.
		SmsManager smsMgr=SmsManager.getDefault();
		smsMgr.sendTextMessage(num,null,command,null,null);
	}
	
	/**
	 * 当前手机网络是否可用
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetWorkEnabled() {
		ConnectivityManager connectivityManager = (ConnectivityManager) App.getAppContext()
		.getSystemService(Context.CONNECTIVITY_SERVICE);  
		// getActiveNetworkInfo returns null when no network is active; the network must also
		// report itself available.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if(info!=null && info.isAvailable()) {  
			return true;
		}  
		return false;
	}
	
	/**
	 * 是否用的是WIFI
	 * @return
	 */
	public static boolean isWIFINetWork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) App.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only that Wi-Fi is available, not that it is the connected or active network.
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(info!=null && info.isAvailable()) {  
			return true;
		}
		return false;
	}
}
