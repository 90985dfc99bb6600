/*
 * Opens the report share screen: it hides the title bar before setting the layout, reads the
 * "position" extra (-1 when absent) and finds the download link view. doClick dispatches by view
 * id but has only a default case, so every click is ignored.
 */
package com.cmcc.nqweather;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 生成天气报告界面
 * 
 */
public class WeatherforcastShareActivity extends BaseActivity {

	private int mPosition;
	private View mLlDownloadLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 内容页面
		setContentView(R.layout.activity_weatherforcast_share);

		// 获取上一个界面传递的IntentExtra
		mPosition = getIntent().getIntExtra("position", -1);

		initView();
	}

	private void initView() {
		mLlDownloadLink = findViewById(R.id.ll_weatherforcast_share);
	}

	// 点击事件process
	public void doClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}
