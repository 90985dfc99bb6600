/*
 * Builds one plugin cell by inflating a layout into this RelativeLayout, caching its child views
 * and fixing the cell height. The setters then change the name, icon, delete and notice markers,
 * tag and icon scale. Both constructors run init, so the child fields are set before any setter is
 * called.
 */
package com.zentezo.yellowpage.plugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.ApplicationUtils;

public class PlugInCellView extends RelativeLayout {

	/**
	 * Kept for the inflate and dip2px calls in init.
	 */
	private Context mContext;
	private TextView mTitleView;
	private ImageView mIconView;
	private ImageView mDelView;
	// notice status of new update
	private ImageView mNoticeView;

	public PlugInCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public PlugInCellView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		// Passing this as the root attaches the layout's children to this cell, which is what lets
		// the findViewById calls below find them.
		inflate(mContext, R.layout.asp_plugin_list_item, this);

		mTitleView = (TextView) findViewById(R.id.tv_name);
		mIconView = (ImageView) findViewById(R.id.iv_content);
		mDelView = (ImageView) findViewById(R.id.iv_delete);

		mNoticeView = (ImageView) findViewById(R.id.iv_notice);

		// Width wraps the content and height is 80 dp turned into pixels, so every cell has the
		// same physical height on any screen density.
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, ApplicationUtils.dip2px(mContext,
						80));
		setLayoutParams(params);
	}

	public void setName(String title) {
		mTitleView.setText(title);
	}

	public void setIcon(Bitmap iconRes) {
		mIconView.setImageBitmap(iconRes);
	}

	public ImageView getIconView() {
		return mIconView;
	}

	/**
	 * @param isShow
	 *            是否显示删除按钮
	 */
	public void setDelViewVisibility(boolean isShow) {
		// GONE rather than INVISIBLE, so a hidden button takes no room in the cell.
		mDelView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 是否显示通知标记
	 */
	public void setNoticeViewVisibility(boolean isShow) {
		mNoticeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置对象
	 * 
	 * @param object
	 */
	public void setObject(Object object) {
		// The same object goes on the cell and on the icon, so a handler on either view can get
		// the item back with getTag.
		setTag(object);
		mIconView.setTag(object);
	}

	/**
	 * 编辑面板内容缩放
	 * 
	 * @param scale
	 */
	public void setScale(float scale) {
		// Only shrinking is applied: 1.2 returns and leaves the icon as it was, 0.8 scales both
		// axes to 80%, and exactly 1 restores full size.
		if (scale > 1)
			return;
		mIconView.setScaleX(scale);
		mIconView.setScaleY(scale);
	}
}
