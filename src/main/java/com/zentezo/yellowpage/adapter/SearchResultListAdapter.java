/*
 * Lists NumberEntity search results in the same row layout as the number-service list. Each row
 * has a logo fetched through Universal Image Loader and a name shortened to fit the screen width
 * stored in YellowPageSharePreferences. The three-argument constructor also keeps the search text
 * in a field and leaves all other setup to the two-argument one.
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
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class SearchResultListAdapter extends BaseAdapter {
	/**上下文*/
	private Context mContext;
	/**搜索数据*/
	private ArrayList<NumberEntity> searchResultList;
	/** 图片加载工具*/
    private ImageLoader imageLoader;
    /**
     * Unlike the service list, logos here are cached in memory only, not on disc; the placeholder,
     * RGB_565 config, exact scaling and width-dependent rounding are the same.
     */
    private DisplayImageOptions options;
    
    private YellowPageSharePreferences yPageSharePreferences;
    /** 屏幕的宽度*/
    private int width;
	/** 搜索内容*/
    private String content;

    /**
     * 构造函数
     * @param c
     * @param resultData
     * @param contentString
     */
	public SearchResultListAdapter(Context c, ArrayList<NumberEntity> resultData, String contentString) {
		// Chains to the two-argument constructor first, so the loader and options exist before
		// content is set.
		this(c, resultData);
		content = contentString;
	}
	
	public SearchResultListAdapter(Context c, ArrayList<NumberEntity> resultData) {
		mContext = c;
		searchResultList = resultData;
        yPageSharePreferences = YellowPageSharePreferences.getInstance(mContext);
        width = yPageSharePreferences.widthGetFromSPs();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        DisplayImageOptions.Builder builder = new  DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.asp_detail_svc_icon);
        builder.showImageForEmptyUri(R.drawable.asp_detail_svc_icon);
        builder.showImageOnLoading(R.drawable.asp_detail_svc_icon);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // Above 500 pixels of stored width, corners are rounded at 32 px with a 6 px margin;
        // otherwise at 22 and 4.
        if(width > 500)
          builder.displayer(new RoundedBitmapDisplayer(32, 6));
        else
          builder.displayer(new RoundedBitmapDisplayer(22, 4));
        builder.cacheInMemory(true).cacheOnDisc(false);
        options = builder.build();
	}

	@Override
	public int getCount() {
		return searchResultList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only one row layout is used, so any recycled view already carries a ViewHolder tag.
		if(convertView == null ) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_numsvc_list_nearby_item, null);
			holder.logoView = (ImageView) convertView.findViewById(R.id.iv_svc_item_logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.intoArrowView = (ImageView) convertView.findViewById(R.id.iv_into_arrow);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}		
		// Names longer than 12 characters (wide screens) or 10 (others) are truncated and end in
		// "...": at width 480, an 11-character name keeps 10 characters plus "...".
		String itemName = searchResultList.get(position).getName();
		if(width > 500) {
			if(itemName.length() > 12)
			  itemName = itemName.substring(0, 12)+"...";  
		}else {
			if(itemName.length() > 10)
			  itemName = itemName.substring(0, 10)+"...";
		}
		// Loads the logo asynchronously; the placeholder shows while loading, for empty URIs and
		// on failure.
		imageLoader.displayImage(searchResultList.get(position).getLogo(), holder.logoView, options);    
		holder.nameView.setText(itemName);	
		return convertView;
	}
	
	class ViewHolder{
		ImageView logoView;
		TextView nameView;
		ImageView intoArrowView;
	}
}
