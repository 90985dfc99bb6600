/*
 * Shows a dialog-styled screen for editing an alarm's label. Its window is sized to 80% of the
 * screen width, and the text box is prefilled from the "mTagText" extra. The box takes focus and
 * opens the soft keyboard right away. Confirming returns the typed text under the same key with
 * result code 2. Cancelling closes the screen without setting a result.
 */
package com.cmcc.nqweather;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

/**
 * 编辑闹钟标签弹出Activity
 */
public class AlarmclockAddTagDialogActivity extends BaseActivity implements
		OnClickListener, OnCancelListener {

	private Button mBtnCancel, mBtnSure;
	private EditText mEtTagText;
	private String mTagText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alarmclock_add_tag);

		// 获得窗口服务
		WindowManager windowManager = getWindowManager();
		// 宽和高的信息
		Display display = windowManager.getDefaultDisplay();
		// 像素存储在DisplayMetrics类中的widthPixels和heightPixels
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// 设置整个Dialog的参数
		Window window = getWindow();
		// 宽度设为屏幕宽度的80%
		WindowManager.LayoutParams attributes = window.getAttributes();
		// For example, a 1080-pixel-wide screen gives a dialog 864 pixels wide; the cast truncates
		// any fraction.
		attributes.width = (int) (outMetrics.widthPixels * 0.8);
		window.setAttributes(attributes);
		// 获取传过来的标签文字
		Intent intent = getIntent();
		mTagText = intent.getStringExtra("mTagText");
		initView();

	}

	private void initView() {
		mEtTagText = (EditText) findViewById(R.id.et_alarmclock_add_dialog_tag);
		mBtnCancel = (Button) findViewById(R.id.btn_alarmclock_add_dialog_cancel);
		mBtnSure = (Button) findViewById(R.id.btn_alarmclock_add_dialog_sure);
		mBtnCancel.setOnClickListener(this);
		mBtnSure.setOnClickListener(this);
		mEtTagText.setEnabled(true);
		// 可以获得焦点
		mEtTagText.setFocusable(true);
		// 触摸时可以获得焦点
		mEtTagText.setFocusableInTouchMode(true);
		// Focus is requested before showOrHideSoftInput runs, so the keyboard opens on the label
		// box.
		mEtTagText.requestFocus();
		mEtTagText.setText(mTagText);
		showOrHideSoftInput();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alarmclock_add_dialog_cancel:
			finish();
			break;
		case R.id.btn_alarmclock_add_dialog_sure:
			// The text is read at confirm time, so an empty box returns an empty string rather
			// than the original label.
			mTagText = mEtTagText.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("mTagText", mTagText);
			setResult(2, intent);
			finish();
			break;
		}

	}

	/**
	 * 显示键盘
	 */
	public void showOrHideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard even though the user has not tapped the field.
		imm.showSoftInput(mEtTagText, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 取消时关闭界面
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

}
