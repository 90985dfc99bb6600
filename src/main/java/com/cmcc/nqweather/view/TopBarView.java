/*
 * Builds a navigation bar in code from the TopBar attributes: a left image aligned left, a
 * right-aligned image or text, and a centered single-line title. The right side is a TextView when
 * a right text attribute is given and an ImageView otherwise, so exactly one of rightTv and
 * rightIv is non-null. Clicks on the left and right children go to the single listener from
 * setListener. Each of those children is tagged "LeftImageView", "RightImageView" or
 * "RightTextView" so the listener can tell them apart.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.StringUtil;

/**
 * <p>Description: 自定义导航栏</p>
 */
public class TopBarView extends RelativeLayout implements View.OnClickListener {
    private TextView titleTv = null;
    private TextView rightTv = null;
    
    private ImageView leftIv = null;
    private ImageView rightIv = null;
    
    /**
     * Receives every child click forwarded by onClick.
     */
    private OnClickListener mClickListener = null;
    
    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Values below are read by position in the TopBar styleable array (0 to 11), not by named
        // constants.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        
        // A resource id of 0 means no drawable, and the image is then left unset.
        int leftDrawable = ta.getResourceId(0, 0);
        int lPaddingLeft = ta.getDimensionPixelSize(1, 0);
        int lPaddingRight = ta.getDimensionPixelSize(2, 0);
        
        /** right */
        int rightDrawable = ta.getResourceId(6, 0);
        int rPaddingLeft = ta.getDimensionPixelSize(7, 0);
        int rPaddingRight = ta.getDimensionPixelSize(8, 0);
        String rightTxt = ta.getString(9);
        // Text colors default to opaque white; sizes default to 12sp converted to pixels for the
        // current display.
        int rightTxtColor = ta.getColor(11, 0xFFFFFFFF);
        int rightTxtSize = ta.getDimensionPixelOffset(10, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        
        /** title */
        String titleTxt = ta.getString(3);
        int titleTxtColor = ta.getColor(5, 0xFFFFFFFF);
        int titleTxtSize = ta.getDimensionPixelOffset(4, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
        
        // Must come after the last read from ta; reading after recycle is not allowed.
        ta.recycle();
        
        RelativeLayout.LayoutParams lpLeft = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which these parent-alignment rules take as their subject.
        lpLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
        
        RelativeLayout.LayoutParams lpRight = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lpRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
        
        RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lpTitle.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        // Pixel margins around the centered title, 50 left and 30 right.
        lpTitle.leftMargin = 50;
        lpTitle.rightMargin = 30;
        
        leftIv = new ImageView(context);
        leftIv.setPadding(lPaddingLeft, 0, lPaddingRight, 0);
        if (leftDrawable != 0)
            leftIv.setImageResource(leftDrawable);
        leftIv.setOnClickListener(this);
        leftIv.setTag("LeftImageView");
        addView(leftIv,lpLeft);
        
        // No right text declared, so an image is shown on the right instead of text.
        if (StringUtil.isEmpty(rightTxt)) {
            rightIv = new ImageView(context);
            rightIv.setPadding(rPaddingLeft, 0, rPaddingRight, 0);
            if (rightDrawable != 0)
                rightIv.setImageResource(rightDrawable);

            rightIv.setOnClickListener(this);
            rightIv.setTag("RightImageView");
            addView(rightIv,lpRight);
        } else {
            rightTv = new TextView(context);
            rightTv.setGravity(Gravity.CENTER);
            rightTv.setPadding(rPaddingLeft, 0, rPaddingRight, 0);
            rightTv.setText(rightTxt);
            rightTv.setTextColor(rightTxtColor);
            // Size is in pixels because rightTxtSize was already converted from sp.
            rightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTxtSize);
            
            rightTv.setOnClickListener(this);
            rightTv.setTag("RightTextView");
            addView(rightTv,lpRight);
        }
        
        // Added last, so it is drawn above the side views where they overlap.
        titleTv = new TextView(context);
        titleTv.setSingleLine(true);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setText(titleTxt);
        titleTv.setTextColor(titleTxtColor);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
        addView(titleTv,lpTitle);
        
    }
    
    public void setListener(OnClickListener listener) {
        this.mClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Passes the clicked child itself; setListener must have been called before the first
        // click.
        mClickListener.onClick(view);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }
    
    public void setTitle(int resID) {
        titleTv.setText(resID);
    }
    
    /**
     * Only usable when a right text was declared, since rightTv exists only then.
     */
    public void setRightTitle(String title) {
        rightTv.setText(title);
    }
    
    public void setRightTitle(int resId) {
        rightTv.setText(resId);
    }
    
    /**
     * Null when a right text was declared.
     */
    public ImageView getRightImageView() {
        return rightIv;
    }
    
    /**
     * Null when no right text was declared.
     */
    public TextView getRightTextView() {
        return rightTv;
    }
    
    /**
     * Separate from View.OnClickListener, which the bar implements itself to forward clicks.
     */
    public interface OnClickListener {
        void onClick(View view);
    }
    
}
