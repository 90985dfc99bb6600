/*
 * Shows a dialog about home-screen widgets that can't be dismissed by back or outside touch, and
 * records the user's choice in the "nqweather" preferences. The confirm button clears one per-size
 * flag chosen by the "widgetIndex" extra; the other button sets a flag that turns the prompt off.
 * Both buttons commit, dismiss the dialog and finish the activity.
 */
package com.cmcc.nqweather;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class WidgetPromptActivity extends BaseActivity {
	
	private SharedPreferences mPrefer = null;
	/**
	 * Stays -1 when the launching intent has no "widgetIndex" extra. That value reaches the
	 * default case, so confirming writes nothing but still finishes.
	 */
	private int widgetIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgetIndex = getIntent().getIntExtra("widgetIndex", -1);
		
		mPrefer = getSharedPreferences("nqweather", MODE_PRIVATE);
		final Dialog dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.widget_prompt_dialog_layout);  
		// Together with the next line, this leaves the two buttons as the only way to close the
		// dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = mPrefer.edit();
				// Index 0, 1, 2 or 3 writes false to the 4x1, 4x2, 5x1 or 5x2 key respectively.
				switch (widgetIndex) {
				case 0:
					editor.putBoolean("widget_alert_widget_4x1_dialog", false);
					break;
				case 1:
					editor.putBoolean("widget_alert_widget_4x2_dialog", false);
					break;
				case 2:
					editor.putBoolean("widget_alert_widget_5x1_dialog", false);
					break;
				case 3:
					editor.putBoolean("widget_alert_widget_5x2_dialog", false);
					break;
				default:
					break;
				}
				// commit() writes synchronously, so the value is stored before finish() ends the
				// activity.
				editor.commit();
				dialog.dismiss();
				finish();
			}
		});
        dialog.findViewById(R.id.not_notify_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = mPrefer.edit();
				editor.putBoolean("widget_not_alert_prompt_dialog", true);
				editor.commit();
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
	
}
