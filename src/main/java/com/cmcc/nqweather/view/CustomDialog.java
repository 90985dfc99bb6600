/*
 * Shows a progress dialog built from a layout that holds a message text and an image playing a
 * frame animation. The message is only stored by setMessage and is copied into the layout in
 * onCreate. It therefore appears only if it is set before the dialog is first shown.
 */
package com.cmcc.nqweather.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;

/**
 * 自定义进度条
 * */
public final class CustomDialog extends AlertDialog {

	private CharSequence mMessage;
	private AnimationDrawable frameAnimation;

	public CustomDialog(Context context) {
		super(context, R.style.dialog);
		
		// The animation drawable is loaded once per dialog and reused each time the dialog is
		// shown.
		frameAnimation = (AnimationDrawable) getContext().getResources().getDrawable(
				R.drawable.dialog_animation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView tvMsg = (TextView) v.findViewById(R.id.tvMsg_progress_dialog);
		// A null or empty message leaves the layout's own text in place.
		if (!TextUtils.isEmpty(mMessage)) {
			tvMsg.setText(mMessage);
		}
		setContentView(v);
		ImageView imgView = (ImageView) v
				.findViewById(R.id.progressimg_progressdialog);

		imgView.setImageDrawable(frameAnimation);
		// Starting the animation from a posted runnable defers it until the image view has been
		// attached and laid out.
		imgView.post(new Runnable() {
			@Override
			public void run() {
				frameAnimation.start();
			}
		});
	}

	@Override
	public final void setMessage(CharSequence text) {
		mMessage = text;
	}

	public final void setMessage(int resid) {
		mMessage = getContext().getString(resid);
	}
}
