/*
 * A full-screen translucent dialog that asks for a mobile phone number. Touches inside the inner
 * panel are consumed, and touches on the outer root dismiss the dialog only when it was built
 * touch-cancelable. The cancel button dismisses it. The confirm button trims the entered number
 * and shows one toast if it is empty and another if it fails the phone-number pattern.
 */
package com.cmcc.nqweather.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.MyToast;
import com.cmcc.nqweather.util.StringUtil;

/**
 * 订阅界面
 */
public class OrderNQQXDialog extends Dialog implements View.OnTouchListener, View.OnClickListener {

	/**
	 * Set only by the three-argument constructor; when false, taps outside the panel leave the
	 * dialog open.
	 */
	private boolean touchCancelable = false;
	private EditText phoneEt = null;
	private Context mContext = null;

	public OrderNQQXDialog(Context context, int theme) {
		// The theme argument is not used; the dialog always takes the translucent no-title theme.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
	}

	/**
	 * 点击对话框外部，是否退出对话框
	 * @param context
	 * @param theme
	 * @param isTouchCancelable
	 */
	public OrderNQQXDialog(Context context, int theme, boolean isTouchCancelable) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		touchCancelable = isTouchCancelable;
	}
	
	public OrderNQQXDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// This constructor keeps the caller's cancel settings, and touchCancelable stays false.
		super(context, cancelable, cancelListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_nqqx_dialog_layout);
		findViewById(R.id.root_layout).setOnTouchListener(this);
		findViewById(R.id.dialog_layout).setOnTouchListener(this);
		findViewById(R.id.cancel_tv).setOnClickListener(this);
		findViewById(R.id.confirm_tv).setOnClickListener(this);
		phoneEt = (EditText) findViewById(R.id.auth_code_et);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consuming touches on the panel keeps taps inside it from being handled as taps on the
		// surrounding root.
		if (v.getId() == R.id.dialog_layout) {
			return true;
		} else if (v.getId() == R.id.root_layout) {
			if (touchCancelable) {
				this.dismiss();
				return true;
			} else {
				// Returning false leaves the touch unconsumed, so the dialog stays open.
				return false;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_tv) {
			this.dismiss();
		} else if (v.getId() == R.id.confirm_tv) {
			String mobileNumber = phoneEt.getText().toString().trim();

			if (TextUtils.isEmpty(mobileNumber)) {
				MyToast.showToast(mContext, R.string.prompt_input_phone);
			} else if(!StringUtil.regExpVerify(mobileNumber, "^13[4-9]\\d{8}$|^15[012789]\\d{8}$|^18[23478]\\d{8}$|^147\\d{8}$")) {
				MyToast.showToast(mContext, R.string.prompt_input_correct_phone);
			} 
		}
	}

}
