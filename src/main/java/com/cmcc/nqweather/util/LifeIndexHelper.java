/*
 * Reads today's life-index rows for one region from the local database and fills fixed item slots
 * in the given view with an icon, a name and a summary. The constructor runs the query and the
 * rendering at once. Tapping a filled slot opens IndexActivity with that item's index type and a
 * custom transition.
 */
package com.cmcc.nqweather.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.IndexActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.model.IndexObject;

import java.util.ArrayList;
import java.util.List;

/**
 * @function:生活指数的帮助类
 * */
public class LifeIndexHelper implements View.OnClickListener{
	private String mRegionName = null;
	private View mView = null;
	private List<IndexObject> mItemsData;
	private Activity mActivity;
	private final String TAG = "LifeIndexHelper";

	public LifeIndexHelper(Activity activity,View view,String regionName){
		mActivity = activity;
		mView = view;
		mRegionName = regionName;
		init();
	}
	
	private void init(){
		String today=DateUtil.getWeekDayByTime();
		mItemsData=new ArrayList<IndexObject>();
		DBHelper dbHelper = new DBHelper(mActivity);
		// Matches on both region and the weekday string from DateUtil, so only today's indexes are
		// loaded.
		Cursor cursor=dbHelper.query("city_index", DBHelper.INDEX_PROJECTION,"regionName=? and weekday=?",new String[]{mRegionName,today},null);
        // moveToFirst positions the cursor on the first row, and the counted loop then steps
        // through getCount rows.
        if (cursor!=null&&cursor.moveToFirst()){	
    		for(int i=0; i<cursor.getCount(); i++) {
    			IndexObject index=new IndexObject();
    			index.regionName=cursor.getString(cursor.getColumnIndex("regionName"));
    			index.indexname=cursor.getString(cursor.getColumnIndex("indexName"));
    			index.indextype=cursor.getInt(cursor.getColumnIndex("indexType"));
    			index.summary=cursor.getString(cursor.getColumnIndex("summary"));
    			index.content=cursor.getString(cursor.getColumnIndex("content"));
    			index.praise=cursor.getString(cursor.getColumnIndex("praise"));
    			index.setback=cursor.getString(cursor.getColumnIndex("setback"));
    			index.updateTime=cursor.getString(cursor.getColumnIndex("updateTime"));
    			index.date=cursor.getString(cursor.getColumnIndex("date"));
    			mItemsData.add(index);
    			cursor.moveToNext();
    		}
        }
        if (cursor!=null){
        	cursor.close();
        }
        dbHelper.close();
        
		showData();
	}

	private void showData() {
		int [] vLayoutResid = new int[]{R.id.layoutItem01_liveindex_lalyout,R.id.layoutItem02_liveindex_lalyout,
				R.id.layoutItem03_liveindex_lalyout, R.id.layoutItem04_liveindex_lalyout,
				R.id.layoutItem05_liveindex_lalyout,R.id.layoutItem06_liveindex_lalyout};
		
		boolean hasUltraviolet = false;
		
		for (int i = 0; i < mItemsData.size(); i++) {
			// Row i goes into the slot at the same position, in cursor order.
			View v = mView.findViewById(vLayoutResid[i]);
			v.setVisibility(View.VISIBLE);
			showItemData(v, mItemsData.get(i));
			// The tag holds the numeric index type, which onClick turns back into an int for the
			// intent.
			v.setTag(mItemsData.get(i).indextype);
            v.setOnClickListener(this);
            
            // Once an ultraviolet index is found the flag stays true; the else branch only
            // reassigns false before any match.
            if(!hasUltraviolet){
            	if(mItemsData.get(i).indexname.equals("紫外线指数")){
            		hasUltraviolet = true;
            	}else{
            		hasUltraviolet = false;
            	}
            }
		}
		
        //有紫外线指数时空位保留占位,否则隐藏
        for (int i = mItemsData.size(); i < vLayoutResid.length; i++) {
        	View v = mView.findViewById(vLayoutResid[i]);
        	if(hasUltraviolet){
        		v.setVisibility(View.INVISIBLE);
        	}else{
                v.setVisibility(View.GONE);
        	}
		}
	}
	
	private void showItemData(View vLiveIndexItem,IndexObject itemObj) {
		if (vLiveIndexItem == null || itemObj == null) {
			return;
		}
		ImageView imageView = (ImageView) vLiveIndexItem.findViewById(R.id.life_index_icon_iv);
		imageView.setImageResource(getIndexIconId(itemObj.indextype));
		TextView tvTitle = (TextView) vLiveIndexItem.findViewById(R.id.life_index_name_tv);
		tvTitle.setText(itemObj.indexname);
		TextView tvDesc = (TextView) vLiveIndexItem.findViewById(R.id.life_index_desc_iv);
		// An empty or null summary hides the description line.
		if(TextUtils.isEmpty(itemObj.summary)){
			tvDesc.setVisibility(View.GONE);
		}else{
			tvDesc.setText(itemObj.summary);
		}
	}
	
	/**
	 * Types 1, 3, 4, 5 and 6 have icons; any other type returns 0, which is not a drawable
	 * resource.
	 */
	private int getIndexIconId(int type){
		int id = 0;
		switch (type) {
		case 1://穿衣
			id=R.drawable.index_wear;
			break;
		case 3://紫外线
			id=R.drawable.index_ultraviolet;
			break;
		case 4://运动
			id=R.drawable.index_sports;
			break;
		case 5://限行
			id=R.drawable.index_tracffic;
			break;
		case 6://洗车
			id=R.drawable.index_car;
			break;
		default:
			break;
		}
		
		return id;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent=new Intent(mActivity, IndexActivity.class);
		// The tag is read back through its string form and parsed, and the result is passed as the
		// "indexType" extra.
		intent.putExtra("indexType", Integer.parseInt(view.getTag().toString()));
		mActivity.startActivity(intent);
		// Runs right after startActivity so the custom enter animations replace the default
		// transition.
		mActivity.overridePendingTransition(R.anim.activity_enter_trans_anim,R.anim.activity_enter_alpha_anim);
		
	}

}
