/*
 * Lists the activities given as ResolveInfo entries, each shown as a centred label with its icon
 * above it. The constructor loads every icon up front into a list in the same order as the
 * entries, so getView can pair label and icon by position.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.nqweather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <BR>
 * 功能概要：查看全部分享的adapter<BR>
 * 功能详细：
 */
public class ShareAllDialogAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<ResolveInfo> mResolveInfos = null;
	private List<Drawable> mResolveDrawables = null;

	public ShareAllDialogAdapter(Context context, List<ResolveInfo> resolveInfo) {
		mContext = context;
		mResolveInfos = resolveInfo;
		loadShareItemDrawable();
	}

	/**
	 * Needs a non-null entry list. Bounds are set on each icon because setCompoundDrawables draws
	 * a drawable at its own bounds, so every icon comes out as a dimen by dimen square.
	 */
	private void loadShareItemDrawable() {
		int dimen = mContext.getResources().getDimensionPixelSize(R.dimen.share_dialog_icon_w_h);
		mResolveDrawables = new ArrayList<Drawable>();
		for (ResolveInfo info : mResolveInfos) {
			ActivityInfo in = info.activityInfo;
			Drawable drawable = null;
			drawable = in.loadIcon(mContext.getPackageManager());
			drawable.setBounds(0, 0, dimen, dimen);
			mResolveDrawables.add(drawable);
		}
	}

	@Override
	public int getCount() {
		return mResolveInfos != null ? mResolveInfos.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return mResolveInfos != null ? mResolveInfos.get(pos) : "";
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is never reused. The label is
		// loaded from the package manager each time.
		TextView tv = new TextView(mContext);
		tv.setGravity(Gravity.CENTER);
		tv.setText(mResolveInfos.get(pos).loadLabel(
				mContext.getPackageManager()));
		tv.setCompoundDrawables(null, mResolveDrawables.get(pos), null, null);
		tv.setCompoundDrawablePadding(10);
		return tv;
	}
}
