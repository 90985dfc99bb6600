/*
 * Supplies six fixed share targets, each shown as a centred text label over its icon. Labels and
 * icons live in two parallel six-slot arrays filled in the same order, and getView reads both at
 * the same position. The constructor can swap the first label before the icons are loaded and
 * sized.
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

/**
 * <BR>
 * 功能概要：查看分享的adapter<BR>
 * 功能详细：
 */
public class ShareDialogAdapter extends BaseAdapter {
	/**
	 * Instance field, so changing slot 0 in the constructor affects only this adapter. Its order
	 * must match mShareTypeIconAry slot by slot.
	 */
	private String[] mShareTypeTxtAry = { "彩信", "微信", "QQ", "朋友圈", "新浪微博", "更多" };
	private Drawable[] mShareTypeIconAry = new Drawable[6];
	private Context mContext;
	
	public ShareDialogAdapter(Context context, boolean onlyMsgFlag) {
		mContext = context;
		// When onlyMsgFlag is true, only the text of slot 0 changes; its icon stays the same.
		if (onlyMsgFlag) {
			mShareTypeTxtAry[0] = "短信";
		}
		Resources res = mContext.getResources();
		int dimen = res.getDimensionPixelSize(R.dimen.share_dialog_icon_w_h);
		Drawable msgDrawable = res.getDrawable(R.drawable.icon_share_message);
		// Bounds are needed because setCompoundDrawables draws at the drawable's own bounds. Every
		// icon here gets the same dimen by dimen square.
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
	public int getCount() {
		return mShareTypeTxtAry != null ? mShareTypeTxtAry.length : 0;
	}

	@Override
	public Object getItem(int pos) {
		return mShareTypeTxtAry[pos];
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setText((String)getItem(pos));
		// A fresh TextView is built for every position, so convertView is ignored.
		tv.setCompoundDrawables(null, mShareTypeIconAry[pos], null, null);
		tv.setCompoundDrawablePadding(10);
		return tv;
	}
}
