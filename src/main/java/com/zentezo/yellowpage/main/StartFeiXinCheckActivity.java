/*
 * Reads the phone number and subscriber ID, builds a list of query services and hands it to
 * NumSvcActivity, then closes. If either value is unavailable a dialog is shown whose button
 * finishes the activity without launching anything.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;

import java.util.ArrayList;

public class StartFeiXinCheckActivity extends Activity {
	
	private TextView titleView;
	private String title;
	public static final String CURRENT_PAGE = "secondpage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_start_feixin_check_layout);
		
		title = "查询服务";
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(title);
		
		getBalanceAndFlow();
	}

	private void getBalanceAndFlow(){
		TelephonyManager telManager = (TelephonyManager)App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = telManager.getLine1Number();
		String imsi = telManager.getSubscriberId();
		// Falls back to the SIM serial number when the subscriber ID is null; its first five
		// characters are used the same way.
		if(imsi == null)
			imsi = telManager.getSimSerialNumber();
		// Values shorter than five characters are rejected here, so the substring below always has
		// five characters.
		if(imsi == null ||"".equals(imsi)
				|| imsi.length() < 5 ){
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("当前手机号码无法获取，请致电运营商查询！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
			return;
		}
		
		if(phoneNumber == null || "".equals(phoneNumber)){
			new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("当前手机号码无法获取，请致电运营商查询！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
			return;
		}
		// the first five IMSI digits identify the operator
		String operator = imsi.substring(0, 5);
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("phoneNumber", phoneNumber);
		b.putString("operator", operator);
		// The "yecx" entry is always added; the "llcx" entry only for the three listed prefixes,
		// so "46000" gives two entries and any other prefix gives one.
		ArrayList<SvcsEntity> BFsvcsList = new ArrayList<SvcsEntity>();
		SvcsEntity svcsEntity = new SvcsEntity();
		ServiceEntity svcentity = new ServiceEntity();
		svcentity.setName("余额查询");
		svcentity.setType("yecx");
		svcsEntity.setServiceEntity(svcentity);
		svcsEntity.setType(0);
		BFsvcsList.add(svcsEntity);
		if("46000".equals(operator)
				||"46002".equals(operator)
				||"46007".equals(operator)){
			svcsEntity = new SvcsEntity();
			svcentity = new ServiceEntity();
			svcentity.setName("流量查询");
			svcentity.setType("llcx");
			svcsEntity.setServiceEntity(svcentity);
			svcsEntity.setType(0);
			BFsvcsList.add(svcsEntity);
		}
		
		b.putSerializable("svcs", BFsvcsList);
		Intent intent = new Intent(this,NumSvcActivity.class);
		intent.putExtras(b);
		startActivity(intent);
		// Finishing after the launch keeps this screen out of the back stack.
		finish();
	}
}
