/*
 * A cancelable, centered tip dialog that shows the meitu_tip_dialog layout in the dialog_tip
 * style, with a fixed window height and a half-dimmed background.
 */
package com.cmcc.nqweather.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.cmcc.nqweather.R;

public class MeituTipDialog extends Dialog {

	/**
	 * Both constructors apply R.style.dialog_tip whatever theme is passed.
	 */
	public MeituTipDialog(Context context, int theme) {
		super(context, R.style.dialog_tip);
		init();
	}

	public MeituTipDialog(Context context) {
		super(context, R.style.dialog_tip);
		init();
	}
	
	private void init() {
		setContentView(R.layout.meitu_tip_dialog);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		Window dialogWindow = getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    // The height is 300 pixels, not dp, so its physical size varies with screen density.
	    lp.height = 300;
	    lp.dimAmount = 0.5f;
	    dialogWindow.setAttributes(lp);
	}
	

}
