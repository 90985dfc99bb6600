/*
 * Prompt screen for a train hotline. It highlights the number 12582 in the prompt text, then
 * either opens the dialer with the train_hotline number or closes. A flag extra of 1 adds an exit
 * animation on finish.
 */
package com.cmcc.nqweather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TrainHotlineCallActivity extends Activity implements
		View.OnClickListener {
	private Button call, cancel;
	private TextView promp;
	private String text;
	private int mFlag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFlag = getIntent().getIntExtra("flag", 0);
		setContentView(R.layout.train_hotline_call_activity);
		initView();
	}

	private void initView() {
		call = (Button) findViewById(R.id.bt_call);
		cancel = (Button) findViewById(R.id.bt_cancel);
		promp = (TextView) findViewById(R.id.tv_prompt);
		text = promp.getText().toString();
		// Colors the five characters starting at the first 12582 in the layout's prompt text. The
		// prompt must contain that string, because indexOf returns -1 otherwise and a negative
		// span start is rejected.
		int rn = text.indexOf("12582");

		SpannableStringBuilder style = new SpannableStringBuilder(text);

		style.setSpan(
				new ForegroundColorSpan(Color.parseColor("#0e5281")), rn,
				rn + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		promp.setText(style);

		call.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_call:
			Intent intent = new Intent();
			// DIAL only fills the number into the dialer; the user still has to place the call.
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:"+this.getString(R.string.train_hotline)));
			startActivity(intent);
			break;

		case R.id.bt_cancel:
			finish();
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Only callers that pass flag 1 get the custom exit animation; the default 0 keeps the
		// system transition.
		if (mFlag == 1) {
			overridePendingTransition(R.anim.activity_exit_alpha_anim,
					R.anim.activity_exit_trans_anim);
		}
	}
}
