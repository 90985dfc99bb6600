/*
 * Shows a weather report's detail screen along with a share dialog. onCreate hides the title bar
 * before setting the content, reads the "position" extra (-1 when absent), finds the header views
 * and builds the dialog once. doClick then routes taps by view id. Tapping the dialog's link
 * closes the dialog, opens the share screen with the same position and finishes this one.
 */
package com.cmcc.nqweather;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 天气报告详情页面界面
 * 
 */
public class WeatherforcastDetailActivity extends BaseActivity {

	private int mPosition;
	private ImageView mIvBack;
	private TextView mTvTitle;
	private ImageView mIvShare;
	private Dialog mdialog;
	private View mLlDialogLink;
	private TextView mTvDialogWords;
	private EditText mEtDialogMessage;
	private Button mBtnDialogCancel;
	private Button mBtnDialogSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_weatherforcast_detail);
		// 获取上一个界面传递的IntentExtra
		mPosition = getIntent().getIntExtra("position", -1);

		initView();

		// 分享框
		initShareDialog();
	}

	private void initShareDialog() {
		// Built once and reused. It cannot be cancelled by back or by an outside touch, so it
		// closes only through the dismiss calls in doClick.
		mdialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		View view = View.inflate(this, R.layout.dialog_weatherforcast_detail,
				null);
		mLlDialogLink = view
				.findViewById(R.id.ll_weatherforcast_detail_sharedialog);
		mTvDialogWords = (TextView) view
				.findViewById(R.id.tv_weatherforcast_detail_sharedialog);
		mEtDialogMessage = (EditText) view
				.findViewById(R.id.et_weatherforcast_detail_sharedialog);
		mBtnDialogCancel = (Button) view
				.findViewById(R.id.btn_weatherforcast_detail_sharedialog_cancel);
		mBtnDialogSend = (Button) view
				.findViewById(R.id.btn_weatherforcast_detail_sharedialog_send);

		mdialog.setContentView(view);
		mdialog.setCancelable(false);
		mdialog.setCanceledOnTouchOutside(false);
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_weatherforcast_detail_header_back);
		mIvShare = (ImageView) findViewById(R.id.iv_weatherforcast_detail_header_share);
		mTvTitle = (TextView) findViewById(R.id.tv_weatherforcast_detail_header_title);
	}

	// 点击事件process
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.iv_weatherforcast_detail_header_back:
			finish();
			break;
		case R.id.iv_weatherforcast_detail_header_share:
			// The isShowing check keeps a second tap from showing the dialog again.
			if (mdialog != null && !mdialog.isShowing()) {
				mdialog.show();
			}
			break;
		case R.id.ll_weatherforcast_detail_sharedialog:
			mdialog.dismiss();
			Intent intent = new Intent(this, WeatherforcastShareActivity.class);
			intent.putExtra("position", mPosition);
			startActivity(intent);
			// Finishing here means going back from the share screen does not return to this one.
			finish();
			break;
		case R.id.btn_weatherforcast_detail_sharedialog_cancel:
			mdialog.dismiss();
			break;
		case R.id.btn_weatherforcast_detail_sharedialog_send:
			mdialog.dismiss();
			break;
		default:
			break;
		}
	}

}
