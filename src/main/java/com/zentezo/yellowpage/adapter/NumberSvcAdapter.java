/*
 * Binds a mixed list of SvcsEntity rows to three kinds of row: nearby-service rows showing only a
 * name, number rows with a logo loaded by Universal Image Loader and a shortened name, and
 * section-title dividers. The constructor reads the stored screen width once from
 * YellowPageSharePreferences. That width sets the logo corner rounding here and the name length
 * limit in getView. getItemViewType classifies each row, and getView uses that type to choose the
 * layout and how to fill it.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class NumberSvcAdapter extends BaseAdapter {
	
	private ArrayList<SvcsEntity> svcsList;
	
	/** 上下文*/
	private Context mContext;
	/**
	 * Row type codes returned by getItemViewType; they double as view-type indices, so they must
	 * stay within 0 to getViewTypeCount()-1.
	 */
	public static final int NEAR_ITEM = 0;
	public static final int NUMBER_ITEM = 1;
	public static final int DIVIDER_ITEM = 2;
    /** 图片加载工具*/
    private ImageLoader imageLoader;
    /**
     * Built once in the constructor and shared by every logo load: one placeholder icon for
     * loading, empty URI and failure, RGB_565 bitmaps, rounded corners, and disc cache only.
     */
    private DisplayImageOptions options;
    
    private YellowPageSharePreferences yPageSharePreferences;
    /** 屏幕的宽度*/
    private int width;
	
	public NumberSvcAdapter(Context context, ArrayList<SvcsEntity> datas) {
		mContext = context;
		this.svcsList = datas;
        yPageSharePreferences = YellowPageSharePreferences.getInstance(mContext);
        // Falls back to 720 when no width was saved, which takes the wide (>500) branches below.
        width = yPageSharePreferences.widthGetFromSPs();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        DisplayImageOptions.Builder builder = new  DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.asp_detail_svc_icon);
        builder.showImageForEmptyUri(R.drawable.asp_detail_svc_icon);
        builder.showImageOnLoading(R.drawable.asp_detail_svc_icon);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // A width of 600 gives a 32-pixel corner radius with a 6-pixel margin; a width of 480
        // gives 22 and 4.
        if(width > 500)
          builder.displayer(new RoundedBitmapDisplayer(32, 6));
        else
          builder.displayer(new RoundedBitmapDisplayer(22, 4));
        builder.cacheInMemory(false).cacheOnDisc(true);
        options = builder.build();
	}

	@Override
	public int getCount() {
		return svcsList.size();
	}

	@Override
	public Object getItem(int position) {
		return svcsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
    @Override
    public int getItemViewType(int position) {
       // Entity type 0 maps to NEAR_ITEM and 2 maps to DIVIDER_ITEM; any other value, such as 1 or
       // 5, falls through to NUMBER_ITEM.
       return (svcsList.get(position).getType() == 0 ? NEAR_ITEM : (svcsList.get(position).getType() == 2 ? DIVIDER_ITEM : NUMBER_ITEM));
    }

    @Override
    public int getViewTypeCount() {
       return 3;
    }

	@SuppressWarnings({ "null", "deprecation" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Divider rows are inflated fresh on every call and get no tag; the other two types share
		// one layout, so their recycled views carry a ViewHolder tag.
		if(getItemViewType(position) == DIVIDER_ITEM) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_list_title_item, null);
			TextView indexTextView = (TextView) convertView.findViewById(R.id.tv_name);
			indexTextView.setText(svcsList.get(position).geTypetName());
			// 最后一项的分隔标题不显示
			if(position == this.getCount() - 1) {
				convertView.setVisibility(View.GONE);
			}
		}else {			
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_numsvc_list_nearby_item, null);
				holder.logoView = (ImageView) convertView.findViewById(R.id.iv_svc_item_logo);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.intoArrowView = (ImageView) convertView.findViewById(R.id.iv_into_arrow);
				holder.lineView = convertView.findViewById(R.id.v_line);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Nearby rows show only the service name and hide the logo view.
			if(getItemViewType(position) == NEAR_ITEM) {
				ServiceEntity item = svcsList.get(position).getServiceEntity();
				holder.nameView.setText(item.getName());
				holder.logoView.setVisibility(View.GONE);
			}else {
				NumberEntity item = svcsList.get(position).getNumberEntity();
				holder.logoView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(item.getLogo(), holder.logoView, options);
				String itemName = item.getName();
				// Names are cut to 12 characters on wide screens (>500) and to 10 otherwise, with
				// "..." appended: with width 720, a 15-character name shows its first 12
				// characters plus "...".
				if(width > 500) {
					if(itemName.length() > 12)
					   itemName = itemName.substring(0, 12)+"...";
				}else {
					if(itemName.length() > 10)
					   itemName = itemName.substring(0, 10)+"...";	
				}
				holder.nameView.setText(itemName);
			}			
		}		
		return convertView;
	}

	/**
	 * Caches the child views found in the item layout so recycled rows skip findViewById.
	 */
	class ViewHolder{	
		ImageView logoView;
		TextView nameView;
		ImageView intoArrowView;
		View lineView;
	}
}
