/*
 * Shows MeituItem pictures or videos in two parts. The first three items fill a fixed header of
 * one large tile and two small tiles, and the remaining items fill the grid cells. The header
 * views are bound in setHeader and refilled each time notifyDataSetChanged runs, so setHeader must
 * be called before setData or any change notification. Releasing a touch on a header view opens
 * MeituDetailActivity with the matching item's id and the current type, and logs an analytics
 * event.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.MeituDetailActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.MeituItem;
import com.cmcc.nqweather.view.MeituItemGroup;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CommonGridViewAdapter extends BaseAdapter implements View.OnTouchListener{
	private Context mContext;
	private ArrayList<MeituItem> mDataList;
	private int type = 0;//0表示图片 1表示视频
	private LinearLayout mHeaderLayout;
	/**
	 * Index 0, 1 and 2 of these four arrays are the large tile and the two small tiles, filled
	 * from list items 0, 1 and 2.
	 */
	private ImageView[] headerImgViews = new ImageView[3];
	private ImageView[] headerImgPlay = new ImageView[3];
	private TextView[] headerTxtNameViews = new TextView[3];
	private TextView[] headerTxtAddrViews = new TextView[3];
	
	/**
	 * Solid colour used for header images both while loading and on load failure.
	 */
	private Drawable mHeaderDefaultDrawable = null;
	
	public CommonGridViewAdapter(Context context){
		mContext = context;
		mHeaderDefaultDrawable = new ColorDrawable(Color.parseColor("#e5f7ff"));
	}
	
	/**
	 * Replaces the list by reference and redraws the header and the grid at once.
	 */
	public void setData(ArrayList<MeituItem> dataList, int type) {
		this.type = type;
		mDataList = dataList;
		notifyDataSetChanged();
	}
	
	/**
	 * Looks up the twelve header views and sets this adapter as their touch listener; onTouch
	 * tells them apart by view id.
	 */
	public void setHeader(LinearLayout layout) {
		mHeaderLayout = layout;

		headerImgPlay[0] = (ImageView)mHeaderLayout.findViewById(R.id.header_big_play);
		headerImgPlay[0].setOnTouchListener(this);
		headerImgPlay[1] = (ImageView)mHeaderLayout.findViewById(R.id.header_small_one_play);
		headerImgPlay[1].setOnTouchListener(this);
		headerImgPlay[2] = (ImageView)mHeaderLayout.findViewById(R.id.header_small_two_play);
		headerImgPlay[2].setOnTouchListener(this);
		
		headerImgViews[0] = (ImageView)mHeaderLayout.findViewById(R.id.header_big);
		headerImgViews[0].setOnTouchListener(this);
		headerImgViews[1] = (ImageView)mHeaderLayout.findViewById(R.id.header_small_one);
		headerImgViews[1].setOnTouchListener(this);
		headerImgViews[2] = (ImageView)mHeaderLayout.findViewById(R.id.header_small_two);
		headerImgViews[2].setOnTouchListener(this);

		headerTxtNameViews[0] = (TextView)mHeaderLayout.findViewById(R.id.header_txt_big);
		headerTxtNameViews[0].setOnTouchListener(this);
		headerTxtAddrViews[0] = (TextView)mHeaderLayout.findViewById(R.id.header_txt_big_address);
		headerTxtAddrViews[0].setOnTouchListener(this);
		
		headerTxtNameViews[1] = (TextView)mHeaderLayout.findViewById(R.id.header_txt_small_one);
		headerTxtNameViews[1].setOnTouchListener(this);
		headerTxtAddrViews[1] = (TextView)mHeaderLayout.findViewById(R.id.header_txt_small_one_address);
		headerTxtAddrViews[1].setOnTouchListener(this);
		
		headerTxtNameViews[2] = (TextView)mHeaderLayout.findViewById(R.id.header_txt_small_two);
		headerTxtNameViews[2].setOnTouchListener(this);
		headerTxtAddrViews[2] = (TextView)mHeaderLayout.findViewById(R.id.header_txt_small_two_address);
		headerTxtAddrViews[2].setOnTouchListener(this);
	}

	@Override
	public int getCount() {
		// Grid cells leave out the three header items, so 10 items give 7 cells, and three or
		// fewer items give none.
		if(mDataList != null && mDataList.size() > 3){
			return mDataList.size()-3;
		}
		return 0;
	}
	
	/**
	 * Total number of items, including the ones shown in the header.
	 */
	public int getRealCount(){
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Skips past the header, so grid position 0 maps to item 3. With three or fewer items, the
		// position is used without the shift.
		return mDataList != null ? (mDataList.size() > 3 ? mDataList.get(position+3) : mDataList.get(position)) : null;
	}

	@Override
	public long getItemId(int position) {
		return mDataList != null && mDataList.size() > 0 ? position : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeituItemGroup itemGroup = null;
		// Reuses a recycled MeituItemGroup, or inflates a new one using the parent's layout
		// parameters without attaching it.
		if(convertView == null){
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);
			itemGroup = (MeituItemGroup)layoutInflater.inflate(R.layout.meitu_item_layout, parent, false);
		}else{
			itemGroup = (MeituItemGroup)convertView;
		}
		
		if(position+3 >= mDataList.size()-3){
			itemGroup.setVisibility(View.INVISIBLE);
		}else {
			itemGroup.setVisibility(View.VISIBLE);
			
			// Grid position p shows item p+3, the same mapping getItem uses.
			MeituItem item = mDataList.get(position+3);
			itemGroup.showName(item.username);
			itemGroup.showAddr(item.address);
			
			//0表示图片 1表示视频
			if(type == 0){
				itemGroup.hideImgPlay();
				// Pictures build their URL from the base URL constant plus the thumbnail path;
				// videos below load turl directly and show the play overlay.
				itemGroup.showImageFromUri(AppConstants.MEITU_IMAGE_BASE_URL + item.getThumbnailURL());
			}else if(type == 1){
				itemGroup.showImgPlay();
				itemGroup.showImageFromUri(item.turl);
			}
		}
		
		return itemGroup;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Every header slot is hidden and cleared first; only the slots that receive an item below
		// are made visible again.
		for(int i=0;i<3;i++){
			headerImgViews[i].setImageDrawable(new ColorDrawable(Color.parseColor("#ffffff"))); //避免空白时有旧的显示
			headerImgViews[i].setVisibility(View.GONE);
			headerTxtNameViews[i].setText("");
			headerTxtNameViews[i].setVisibility(View.GONE);
			headerTxtAddrViews[i].setText("");
			headerTxtAddrViews[i].setVisibility(View.GONE);
			headerImgPlay[i].setVisibility(View.GONE);
		}
			
		if(mDataList != null && !mDataList.isEmpty()){

				int len=mDataList.size();
			
				// At most three slots are filled: 5 items fill slots 0 to 2, and 2 items fill
				// slots 0 and 1.
				len = len > 3 ? 3 : len;
				
				for(int i=0;i<len;i++){
					MeituItem item = mDataList.get(i);
					// An item whose id is -1 leaves its slot hidden, yet it still uses up one of
					// the three header positions.
					if(item.id != -1){
						if(type == 0){
							Picasso.with(mContext)
							.load(Uri.parse(AppConstants.MEITU_IMAGE_BASE_URL + item.getThumbnailURL()))
							.placeholder(mHeaderDefaultDrawable)
							.error(mHeaderDefaultDrawable)
							.into(headerImgViews[i]);
						}else{
							// Video items load turl into the slot and reveal that slot's play
							// icon.
							Picasso.with(mContext)
							.load(item.turl)
							.placeholder(mHeaderDefaultDrawable)
							.error(mHeaderDefaultDrawable)
							.into(headerImgViews[i]);
							headerImgPlay[i].setVisibility(View.VISIBLE);
						}
						
						String name = item.username;
						String addr = item.address;
						headerImgViews[i].setVisibility(View.VISIBLE);
						// The name and address views reappear only for non-empty text; otherwise
						// they stay hidden from the reset above.
						if(name != null && !name.equals("")){
							headerTxtNameViews[i].setVisibility(View.VISIBLE);
							headerTxtNameViews[i].setText(name);
						}
						if(addr != null && !addr.equals("")){
							headerTxtAddrViews[i].setVisibility(View.VISIBLE);
							headerTxtAddrViews[i].setText(addr);
						}
						
					}
					
				}
			
		}
		
		// The base call comes last, so the grid redraws after the header has been refilled.
		super.notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts only on ACTION_UP and only when there is data. Each group of four view ids opens
		// the detail screen for header item 0, 1 or 2. FLAG_ACTIVITY_NEW_TASK lets startActivity
		// run from a context that is not an Activity.
		if(mDataList != null && mDataList.size() > 0){
			if(MotionEvent.ACTION_UP == event.getAction()){
				Intent intent = new Intent(mContext, MeituDetailActivity.class);
				switch(v.getId()){
				case R.id.header_big:
				case R.id.header_txt_big:
				case R.id.header_txt_big_address:
				case R.id.header_big_play:
					intent.putExtra("ImgId", mDataList.get(0).id);
					intent.putExtra("type", type);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					MobclickAgent.onEvent(mContext, "meitu_hot_detail_pv");
					break;
				case R.id.header_small_one:
				case R.id.header_txt_small_one:
				case R.id.header_txt_small_one_address:
				case R.id.header_small_one_play:
					intent.putExtra("ImgId", mDataList.get(1).id);
					intent.putExtra("type", type);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					MobclickAgent.onEvent(mContext, "meitu_hot_detail_pv");
					break;
				case R.id.header_small_two:
				case R.id.header_txt_small_two:
				case R.id.header_txt_small_two_address:
				case R.id.header_small_two_play:
					intent.putExtra("ImgId", mDataList.get(2).id);
					intent.putExtra("type", type);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					MobclickAgent.onEvent(mContext, "meitu_hot_detail_pv");
					break;
				}
			}
		}
		// Returns true for every event, so the touched view takes the whole gesture even when
		// nothing is launched.
		return true;
	}
}
