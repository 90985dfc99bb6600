/*
 * Fills a fixed grid of up to eight life-service tiles and opens the matching screen when a tile
 * is tapped. The constructor runs setData, which builds the item list and then calls showData to
 * bind each item to a layout slot. Each bound slot is tagged with its list position and uses this
 * object as its click listener. onClick reads that position back, logs an analytics event for some
 * tiles, and starts an activity. Item order, slot order, icon type and click case all use the same
 * numbers 0 to 7, so they must change together.
 */
package com.cmcc.nqweather.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.yellowpage.main.MainActivity;
import com.cmcc.nqweather.ActivityActivity;
import com.cmcc.nqweather.HGZActivityActivity;
import com.cmcc.nqweather.HtmlChargeActivity;
import com.cmcc.nqweather.LunarActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.IndexObject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LifeServiceHelper implements View.OnClickListener{

	private Activity mActivity;
	private View mView = null;
	private List<IndexObject> mItemsData;

	/**
	 * The root view must already contain the eight tile layouts, because the constructor binds
	 * them at once through setData.
	 */
	public LifeServiceHelper(Activity mActivity,View sView) {
		this.mActivity = mActivity;
		this.mView = sView;

		setData();
	}


	/**
	 * Rebuilds the list from scratch on each call, so calling it again re-binds every tile and
	 * refreshes the almanac date.
	 */
	public void setData(){

		mItemsData = new ArrayList<IndexObject>();
		IndexObject chinaMobile = new IndexObject();
		// indextype picks the icon in getIndexIconId. The list position, not indextype, picks the
		// click action, and the two agree only while items are added in this order.
		chinaMobile.indextype = 0;
		chinaMobile.indexname = "话费充值";

		IndexObject yjs = new IndexObject();
		yjs.indextype = 1;
		yjs.indexname = "黄历";
		IndexObject yil = new IndexObject();
		yil.indextype = 2;
		yil.indexname = "艺龙旅游";
		IndexObject tyshh = new IndexObject();
		tyshh.indextype = 3;
		tyshh.indexname = "田园生活汇";
		tyshh.summary = "养生 农产 周边游";

		IndexObject hyjl = new IndexObject();
		hyjl.indextype = 4;
		hyjl.indexname = "和通讯录";


		IndexObject readMovice = new IndexObject();
		readMovice.indextype = 5;
		readMovice.indexname = "畅读.摄影";


		IndexObject chengniu = new IndexObject();
		chengniu.indextype = 6;
		chengniu.indexname = "橙牛";
		chengniu.summary = "违章查询";

		IndexObject job = new IndexObject();
		job.indextype = 7;
		job.indexname = "和工作";
		job.summary = "专注大学生就业";

		// The almanac summary is worked out from the device clock once, when setData runs, so it
		// does not roll over at midnight until setData is called again.
		Date mDate = Calendar.getInstance().getTime();

		Calendar cal = Calendar.getInstance();
		cal.setTime(mDate);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, which is the 1-based month
		// calElement is passed here.
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Strips "农历" from the lunar date and replaces the double space with the cyclical year
		// name plus "年". The cyclical value comes from element 0 of calElement, cast to int.
		yjs.summary = CalendarUtil.getLunarInChn(mDate).replace("农历", "").replace("  ", CalendarUtil.cyclical((int) CalendarUtil.calElement(year, month, day)[0])+"年");

		
		// The add order sets the slot and tag of each tile, and onClick relies on it through
		// mItemsData.get(n).
		mItemsData.add(chinaMobile);
		mItemsData.add(yjs);
		mItemsData.add(yil);
		mItemsData.add(tyshh);
		mItemsData.add(hyjl);
		mItemsData.add(readMovice);
		mItemsData.add(chengniu);
		mItemsData.add(job);
		
		showData();

	}
	private void showData() {

		// The eight slot ids are matched to items by position. More than eight items would index
		// past this array.
		int mItemLayout[] = new int[]{R.id.layoutItem01_live_service_lalyout,R.id.layoutItem02_live_service_lalyout,R.id.layoutItem03_live_service_lalyout,R.id.layoutItem04_live_service_lalyout,
				R.id.layoutItem05_live_service_lalyout, R.id.layoutItem06_live_service_lalyout, R.id.layoutItem07_live_service_lalyout, R.id.layoutItem08_live_service_lalyout};

		for(int i=0; i<mItemsData.size(); i++){

			// The tag is the list position and is read back in onClick with Integer.parseInt.
			View vLiveIndexItem = mView.findViewById(mItemLayout[i]);
			vLiveIndexItem.setVisibility(View.VISIBLE);
			showItemData(vLiveIndexItem, mItemsData.get(i));	
			vLiveIndexItem.setTag(i);
			vLiveIndexItem.setOnClickListener(this);
		}

		// Any slot beyond the item count is made INVISIBLE, not GONE, so the grid keeps its space.
		// With all eight items this loop runs zero times.
		for (int j = mItemsData.size(); j < mItemLayout.length; j++) {

			mView.findViewById(mItemLayout[j]).setVisibility(View.INVISIBLE);
		}
	}



	private void showItemData(View vLiveIndexItem, IndexObject itemObj){
		if(vLiveIndexItem == null || itemObj == null)
			return;

		ImageView imageView = (ImageView) vLiveIndexItem.findViewById(R.id.life_index_icon_iv);
		imageView.setImageResource(getIndexIconId(itemObj.indextype));

		TextView tvTitle = (TextView) vLiveIndexItem.findViewById(R.id.life_index_name_tv);
		tvTitle.setText(itemObj.indexname);

		TextView tvDesc = (TextView) vLiveIndexItem.findViewById(R.id.life_index_desc_iv);
		// An empty or null summary hides the description line. Items without a summary, such as
		// the recharge tile, show only icon and name.
		if(TextUtils.isEmpty(itemObj.summary))
			tvDesc.setVisibility(View.GONE);
		else
			tvDesc.setText(itemObj.summary);
	}

	private int getIndexIconId(int type){
		// Any type outside 0 to 7 falls back to this default drawable.
		int id = R.drawable.index_wear;
		switch (type){
		case 0://话费充值
			id = R.drawable.index_recharge;
			break;
		case 1://黄历
			id=R.drawable.index_lunar;
			break;
		case 2:
			id=R.drawable.index_journey;
			break;
		case 3:
			id=R.drawable.index_tyshh;
			break;
		case 4://和通讯录
			id = R.drawable.icon_and_contacts;
			break;
		case 5://畅读.摄影
			id = R.drawable.icon_read_camera;
			break;
		case 6:
			id = R.drawable.icon_chengniu;
			break;
		case 7:
			id = R.drawable.icon_andjob;
			break;
	
		}
		return id;
	}


	@Override
	public void onClick(View v) {
		// The tag is the list position set in showData, so the cases below follow the add order in
		// setData.
		int id=Integer.parseInt(v.getTag().toString());
		switch (id){
		case 0: //话费充值
			MobclickAgent.onEvent(mActivity, "recharge_pv");
			Intent mhffz =new Intent(mActivity,HtmlChargeActivity.class);
			mhffz.putExtra("title", mItemsData.get(0).indexname);
			mActivity.startActivity(mhffz);
			break;
		case 1://黄历
			MobclickAgent.onEvent(mActivity, "new_almanac_pv");
			Intent intent =new Intent(mActivity,LunarActivity.class);
			mActivity.startActivity(intent);
		
			break;
		case 2://艺龙
			MobclickAgent.onEvent(mActivity, "yilong_pv");
			Intent yilintent=new Intent(mActivity,ActivityActivity.class);
			// This web tile passes its address directly. The tiles at cases 3 and 6 take theirs
			// from AppConstants, and case 5 builds its own.
			String yilUrl = "http://m.elong.com/?ref=elongandroid04";
			yilintent.putExtra("url", yilUrl);
			yilintent.putExtra("title", mItemsData.get(2).indexname);
			yilintent.putExtra("fromHomepage", true);
			// Each web tile is opened in the same container activity with the url, title,
			// fromHomepage and isOpenAcivity extras.
			yilintent.putExtra("isOpenAcivity", false);
			mActivity.startActivity(yilintent);
			break;
		case 3://田园生活汇
			MobclickAgent.onEvent(mActivity, "tianyuanshh_pv");
			Intent tyintent = new Intent(mActivity,ActivityActivity.class);
			tyintent.putExtra("url", AppConstants.FARMLIFE_URL);
			tyintent.putExtra("title", mItemsData.get(3).indexname);
			tyintent.putExtra("fromHomepage", true);
			tyintent.putExtra("isOpenAcivity", false);
			mActivity.startActivity(tyintent);
			break;
		case 4://和通讯录
			MobclickAgent.onEvent(mActivity, "and_contacts");
			Intent hyIntent = new Intent(mActivity,MainActivity.class);
			mActivity.startActivity(hyIntent);
			break;
	
		case 5://畅读.摄影
			// The link for this tile is rebuilt on every tap, so each launch carries a fresh
			// timestamp and token.
			String vurlString = getViaUrl();
			Intent readVice = new Intent(mActivity,ActivityActivity.class);
			readVice.putExtra("url", vurlString);
			readVice.putExtra("title",  mItemsData.get(5).indexname);
			readVice.putExtra("fromHomepage", true);
			readVice.putExtra("isOpenAcivity", false);
			mActivity.startActivity(readVice);
			break;
		case 6:
			Intent chengniuIntent = new Intent(mActivity,ActivityActivity.class);
			String url = AppConstants.CARSERVICE_URL;
			chengniuIntent.putExtra("url", url);
			chengniuIntent.putExtra("title", mItemsData.get(6).indexname);
			chengniuIntent.putExtra("fromHomepage", true);
			chengniuIntent.putExtra("isOpenAcivity", false);
			mActivity.startActivity(chengniuIntent);
			break;
		case 7:
			Intent mjobdz =new Intent(mActivity,HGZActivityActivity.class);
			mjobdz.putExtra("title", mItemsData.get(7).indexname);
			mjobdz.putExtra("fromHomepage", true);
			mjobdz.putExtra("isOpenAcivity", false);
			mActivity.startActivity(mjobdz);
			break;
		
		}
		// Runs after every tap, including a tag that matches no case and so starts no activity.
		mActivity.overridePendingTransition(
				R.anim.activity_enter_trans_anim,
				R.anim.activity_enter_alpha_anim);
	}
	
	/**
	 * Builds the link as READHUB_ACCESS_URL plus appId, followed by ud, ts and tk parameters. ts
	 * is the current time in milliseconds as a decimal string. tk is the MD5 of appKey, a hyphen
	 * and that same ts string, so both must come from one reading of the clock.
	 */
	private String getViaUrl(){
		String appKey = "YOUR_APP_KEY";
		String appId = "YOUR_APP_ID";
		String timestamp = System.currentTimeMillis()+"";
		String ud = AppUtil.getud(mActivity);
		String tk = MD5Utils.MD5(appKey+"-"+timestamp);
		String urlString = AppConstants.READHUB_ACCESS_URL+appId;
		urlString = urlString+"&ud="+ud;
		urlString = urlString+"&ts="+timestamp;
		urlString = urlString+"&tk="+tk;
		return urlString;
	}


}
