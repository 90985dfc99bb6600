/*
 * Loading dialog showing a message beside a frame animation. The message may be set before or
 * after the dialog is created: before creation it is stored and applied in onCreate; after,
 * setMessage(CharSequence) also updates the text view directly.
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
import com.cmcc.nqweather.util.LogUtil;

public final class VoiceLoadingDialog extends AlertDialog {
    private CharSequence mMessage;
    private TextView tvMsg = null;
    /**
     * Loaded once when the dialog object is built; each onCreate puts this same drawable into the
     * image view.
     */
    private AnimationDrawable frameAnimation = (AnimationDrawable) getContext()
            .getResources().getDrawable(R.drawable.dialog_animation);

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     */
    public VoiceLoadingDialog(Context context) {
        super(context, R.style.voice_loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = getLayoutInflater().inflate(R.layout.voice_loading_dialog, null);
        tvMsg = (TextView) v.findViewById(R.id.tvMsg_progress_dialog);
        // 设置消息
        if (!TextUtils.isEmpty(mMessage)) {
            tvMsg.setText(mMessage);
        }
        setContentView(v);
        ImageView imgView = (ImageView) v.findViewById(R.id.progressimg_progressdialog);
        imgView.setImageDrawable(frameAnimation);
        // Starting is posted to the image view's queue, so it runs after onCreate returns rather
        // than while the view is still being set up.
        imgView.post(new Runnable() {
            @Override
            public void run() {
                frameAnimation.start();
            }
        });
    }

    /**
     * 只设置消息文本，不设置标题
     * 
     * @param msg
     *            消息
     */
    @Override
    public final void setMessage(CharSequence msg) {
        mMessage = msg;
        // tvMsg is null until onCreate, so before then only mMessage is stored.
        if (tvMsg != null){
        	LogUtil.i("VoiceLoadingDialog", "setMessage()-->mMessage=" + mMessage);
        	tvMsg.setText(mMessage);
        }
    }

    /**
     * 只设置消息文本，不设置标题
     * 
     * @param strId
     *            资源ID
     */
    public final void setMessage(int strId) {
        // Only stores the text and never touches tvMsg, so it shows at the next onCreate, not in
        // an already created dialog.
        mMessage = getContext().getString(strId);
    }
}
