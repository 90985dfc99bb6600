/*
 * Feeds a view of six share targets, pairing each label in the text array with the icon at the
 * same index. The constructor loads and sizes the icons once. getView builds a new centered
 * TextView per call, with the icon above its label.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.nqweather.R;

public class MetuShareAdapter extends BaseAdapter
{
    private String[] mShareTypeTxtAry = 
            new String[] {"彩信","微信", "QQ", "朋友圈", "新浪微博", "更多"};
    private Drawable[] mShareTypeIconAry = new Drawable[6];
    
    private Context mContext;
    
    public MetuShareAdapter(Context context,boolean onlyTxt)
    {
        mContext = context;
        if(onlyTxt){
              // The onlyTxt flag swaps the first label from the multimedia-message wording to the
              // text-message wording; its icon stays the same.
              mShareTypeTxtAry[0] = "短信";
        }
        
        Resources res = mContext.getResources();
        // setCompoundDrawables draws each icon at its own bounds, so every icon gets the same
        // square size from this dimension. Without setBounds the default empty bounds would draw
        // nothing.
        int dimen = res.getDimensionPixelSize(R.dimen.share_meitu_icon_w_h);
        Drawable msgDrawable = res.getDrawable(R.drawable.icon_share_message);
        msgDrawable.setBounds(0, 0, dimen, dimen);
        Drawable wxDrawable = res.getDrawable(R.drawable.icon_share_wxmsg);
        wxDrawable.setBounds(0, 0, dimen, dimen);
        Drawable qqDrawable = res.getDrawable(R.drawable.icon_share_qq);
        qqDrawable.setBounds(0, 0, dimen, dimen);
        Drawable pyqDrawable = res.getDrawable(R.drawable.icon_share_wxcircle);
        pyqDrawable.setBounds(0, 0, dimen, dimen);
        Drawable sinaDrawable = res.getDrawable(R.drawable.icon_share_sina);
        sinaDrawable.setBounds(0, 0, dimen, dimen);
        Drawable moreDrawable = res.getDrawable(R.drawable.icon_share_more);
        moreDrawable.setBounds(0, 0, dimen, dimen);
        
        mShareTypeIconAry[0] = msgDrawable;
        mShareTypeIconAry[1] = wxDrawable;
        mShareTypeIconAry[2] = qqDrawable;
        mShareTypeIconAry[3] = pyqDrawable;
        mShareTypeIconAry[4] = sinaDrawable;
        mShareTypeIconAry[5] = moreDrawable;
    }

    @Override
    public int getCount()
    {
        // The count is six, matching the icon array, so position indexes both arrays.
        return mShareTypeTxtAry != null ? mShareTypeTxtAry.length : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return mShareTypeTxtAry[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is not reused; a fresh view is made for every position.
        TextView tv = new TextView(mContext);
        tv.setGravity(Gravity.CENTER);
        tv.setText((CharSequence) getItem(position));
        tv.setCompoundDrawables(null, mShareTypeIconAry[position], null, null);
        // The padding of 10 is in pixels and separates the icon from the label.
        tv.setCompoundDrawablePadding(10);
        return tv;
    }
}
