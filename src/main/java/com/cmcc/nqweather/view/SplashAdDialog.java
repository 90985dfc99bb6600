/*
 * A full-screen dialog that shows an image loaded from a URL through AQueryUtil, with close and
 * "go" controls. Neither back nor outside touches dismiss it. Each control dismisses the dialog,
 * then reports 0 (close) or 1 (go) to the optional ADialogClickListener.
 */
package com.cmcc.nqweather.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.AQueryUtil;

/**
 * Description: 启动页面广告；<br>
 *
 * <br>
 */
public class SplashAdDialog extends Dialog implements View.OnClickListener{

    Context mContext;
    String imgUrl;
    /**
     * The theme argument is not used. imgUrl and clickListener stay null with this constructor.
     */
    public SplashAdDialog(Context context, int theme) {
        // Dialog全屏
        super(context, R.style.Dialog_Fullscreen);
        mContext = context;
        init();
    }
    
    ADialogClickListener clickListener;
    
    public SplashAdDialog(Context context, String imageUrl, ADialogClickListener clickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar);
        this.clickListener = clickListener;
        mContext = context;
        imgUrl = imageUrl;
        init();
    }

    private void init() {
        this.setContentView(R.layout.splash_ad_dialog);
        // Only the two controls can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ImageView bg = (ImageView) findViewById(R.id.iv_bg_splash);
        ImageView iv = (ImageView) findViewById(R.id.iv_delete_splash);
        Button btn = (Button) findViewById(R.id.btn_jion_splash);
        iv.setOnClickListener(this);
        btn.setOnClickListener(this);
        
        AQueryUtil queryUtil = new AQueryUtil(mContext);
        queryUtil.id(bg).image(imgUrl);
    }
    
    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, then the listener, if any, is called.
        switch (v.getId()) {
        case R.id.iv_delete_splash: //关闭
            SplashAdDialog.this.dismiss();
            if (clickListener != null) clickListener.click(0);
            break;
        case R.id.btn_jion_splash: //前往
            SplashAdDialog.this.dismiss();
            if (clickListener != null) clickListener.click(1);
            break;
        }
    }
    
    public interface ADialogClickListener{
        void click(int option);
    }
    
}
