/*
 * Serves an array of drawable ids as square thumbnails, and each item is the id itself. setData
 * swaps the whole array; the caller must then call notifyDataSetChanged.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 水印相机底部横向列表的适配器：显示水印样式或贴纸的缩略图
 */
public class WatermarkAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mDrawableIds;

	public WatermarkAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 换一组缩略图，调用后需 notifyDataSetChanged
	 */
	public void setData(int[] drawableIds) {
		mDrawableIds = drawableIds;
	}

	@Override
	public int getCount() {
		// The count stays 0 until setData is called, so the list never indexes a null array.
		return mDrawableIds != null ? mDrawableIds.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDrawableIds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// Only a recycled ImageView is reused; anything else gets a new, sized view.
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(mContext);
			// 70 dp in pixels: at density 2.0 that is 140 px, with 14 px of padding on each side.
			int size = (int) (70 * mContext.getResources().getDisplayMetrics().density);
			int padding = size / 10;
			iv.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			iv.setPadding(padding, padding, padding, padding);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		iv.setImageResource(mDrawableIds[position]);
		return iv;
	}
}
