/*
 * Looks up either the account balance or the data-plan usage for a phone number passed in the
 * launching Intent, and shows the result. onCreate reads the extras, binds the views, then
 * initData shows a blocking progress dialog and runs the HTTP request on the shared MainActivity
 * executor. The background task stores the parsed values in fields and posts one of three message
 * codes to mHandler, which runs on the main thread, dismisses the dialog and fills the matching
 * views. On failure it shows a retry button that runs initData again. initVar must run before
 * initView, because the title and type it reads are used there.
 */
package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.http.HttpUtils;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeiXinCheckActivity extends Activity{

	private static final String CURRENT_PAGE = "detailpage_inquiry";
	/**
	 * Message codes the worker posts to mHandler: 0 for balance done, 1 for flow done, 2 for any
	 * failure.
	 */
	private final static int GET_BANLANCE_MSG_DONE = 0x00;
	private final static int GET_FLOW_MSG_DONE = 0x00 + 1;
	private final static int GET_MSG_FAIL = 0x00 + 2;
	
	private HttpUtils httpUtils;
	private LinearLayout failLayout;
	private LinearLayout feixinResultLayout;
	private Button refreshView;
	private ImageView backView;
	private TextView titleView;
	private String title;
	private TextView phoneNumberView;
	private TextView balanceFlowView;
	private TextView balanceFlowNameView;
	private TextView balanceFlowUnitView;
	private String result;
	private String balance;
	private String dataPackageSum;
	private String dataPackageUsed;
	private String dataPackageLeft;
	private String outOfPackageUsed;
	private String unit;
	private String phoneNumber;
	private String type;
	private TextView dataPackageSumView;
	private TextView dataPackageUsedView;
	private TextView outOfPackageUsedView;
	private LinearLayout feixinFlowResultLayout;
	
	/**
	 * Created on the main thread with no Looper argument, so messages are handled on the UI
	 * thread; it reads the fields the worker wrote before posting.
	 */
	private Handler mHandler = new Handler(){
		
		@SuppressLint("NewApi") @Override
		public void handleMessage(Message msg) {
			// Every outcome dismisses the dialog that initData opened.
			progressDialog.dismiss();
			if(msg.what == GET_BANLANCE_MSG_DONE){
				feixinResultLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				phoneNumberView.setText(phoneNumber);
				balanceFlowView.setText(balance);
				balanceFlowUnitView.setText("元");
				balanceFlowNameView.setText("账户余额");
			}
			// Flow values arrive as separate strings, and the unit is appended, so dataPackageSum
			// "1024" with unit "MB" shows "1024MB"; the remaining amount gets its own unit label
			// instead.
			if(msg.what == GET_FLOW_MSG_DONE){
				feixinResultLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				phoneNumberView.setText(phoneNumber);
				dataPackageSumView.setText(dataPackageSum + unit);
				dataPackageUsedView.setText(dataPackageUsed + unit);
				balanceFlowView.setText(dataPackageLeft);
				outOfPackageUsedView.setText(outOfPackageUsed + unit);
				balanceFlowUnitView.setText(unit);
				balanceFlowNameView.setText("本期套餐剩余流量");
			}
			if(msg.what == GET_MSG_FAIL){
				failLayout.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the result area's space in the layout.
				feixinResultLayout.setVisibility(View.INVISIBLE);
				refreshView.setVisibility(View.VISIBLE);
			}
		}
	};
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_feixin_check_layout);
		initVar();
		initView();
		initData();
		UsingLogs.pageStateEvent(CURRENT_PAGE, type, "secondpage", null);
	}
	
	private void initData(){
		showLoadingDialog();
		
		MainActivity.mExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				// request signature: md5 of salt + phone number
				String signstr = "<SIGN_SALT>" + phoneNumber;
				signstr = ApplicationUtils.md5(signstr);
				httpUtils = new HttpUtils();
				// Type "yecx" selects the balance query; every other type, null included, selects
				// the flow query.
				if ("yecx".equals(type)) {
					result = httpUtils.getBalance(phoneNumber, signstr);
					// A null or empty response counts as a failure without any parsing.
					if (TextUtils.isEmpty(result)) {
						mHandler.sendEmptyMessage(GET_MSG_FAIL);
					} else {
						try {
							// The body must hold an object "result" with a "balance" key; if
							// either is missing, JSONException is thrown and the failure message
							// is sent.
							JSONObject resultObj = new JSONObject(result).getJSONObject("result");
							balance = resultObj.getString("balance");
							mHandler.sendEmptyMessage(GET_BANLANCE_MSG_DONE);
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(GET_MSG_FAIL);
						}
					}
				} else {
					result = httpUtils.getFlow(phoneNumber, signstr);
					if (TextUtils.isEmpty(result)) {
						mHandler.sendEmptyMessage(GET_MSG_FAIL);
					} else {
						try {
							// All five keys are required; if any one is absent, the whole flow
							// result is reported as a failure.
							JSONObject resultObj = new JSONObject(result).getJSONObject("result");
							dataPackageSum = resultObj.getString("dataPackageSum");
							dataPackageUsed = resultObj.getString("dataPackageUsed");
							dataPackageLeft = resultObj.getString("dataPackageLeft");
							outOfPackageUsed = resultObj.getString("outOfPackageUsed");
							unit = resultObj.getString("unit");
							mHandler.sendEmptyMessage(GET_FLOW_MSG_DONE);
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(GET_MSG_FAIL);
						}
					}
				}
			}
		});
		
	}
	
	private void initVar(){
		Intent intent = getIntent();
		title = intent.getExtras().getString("title");
		phoneNumber = intent.getExtras().getString("phoneNumber");
		// The "+86" prefix is removed, so "+8613800000000" becomes "13800000000"; the extras and
		// phoneNumber must be non-null here.
		if(phoneNumber.startsWith("+86")){
			phoneNumber = phoneNumber.substring(3, phoneNumber.length());
		}
		type = intent.getExtras().getString("type");
	}
	
	private void initView(){
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshView = (Button) findViewById(R.id.bt_check_fail);
		refreshView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the failure view before a new attempt; initData shows the loading dialog
				// again.
				failLayout.setVisibility(View.GONE);
				initData();
			}
		});
		failLayout = (LinearLayout) findViewById(R.id.layout_fail);
		feixinResultLayout = (LinearLayout) findViewById(R.id.layout_feixin_result);
		// Results stay hidden until mHandler reports success.
		feixinResultLayout.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(title);
		phoneNumberView = (TextView) findViewById(R.id.tv_phone_number);
		balanceFlowView = (TextView) findViewById(R.id.tv_balanceflow);
		balanceFlowNameView = (TextView) findViewById(R.id.tv_balanceflow_name);
		balanceFlowUnitView = (TextView) findViewById(R.id.tv_balanceflow_unit);
		
		feixinFlowResultLayout = (LinearLayout) findViewById(R.id.layout_feixin_flow_result);
		// The balance query has no plan breakdown, so the flow detail block is hidden.
		if ("yecx".equals(type)) {
			feixinFlowResultLayout.setVisibility(View.INVISIBLE);
		}
		dataPackageSumView = (TextView) findViewById(R.id.tv_dataPackageSum);
		dataPackageUsedView = (TextView) findViewById(R.id.tv_dataPackageUsed);
		outOfPackageUsedView = (TextView) findViewById(R.id.tv_outOfPackageUsed);
	}
	
	private void showLoadingDialog() {
		// The dialog is indeterminate and cannot be cancelled, so the screen stays blocked until
		// mHandler dismisses it.
		progressDialog = ProgressDialog.show(this, null, "正在查询中，请稍后...", false, false);
		
	}
	
	@Override
    public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}
}
