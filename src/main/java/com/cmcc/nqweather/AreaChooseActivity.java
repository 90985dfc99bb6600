/*
 * Lets the user drill down through three levels of regions loaded from AreaDao and returns the
 * chosen place name as the "area" extra. currentLevel tracks the shown level. A row tap advances
 * it, stores the tapped region at levels 2 and 3 and reloads the list, and a tap at level 3 builds
 * the result and finishes. The top bar's left image and the back key step one level back,
 * reloading from the stored region, and leave the screen from the top level.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cmcc.nqweather.adapter.CityListAdapter;
import com.cmcc.nqweather.db.AreaDao;
import com.cmcc.nqweather.model.RegionObject;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.TopBarView;

import java.util.List;

public class AreaChooseActivity extends BaseActivity {
	/**
	 * 1 to 3 is the level on screen; it reaches 4 on the final tap and 0 when backing out of the
	 * top level.
	 */
	private int currentLevel = 1;
	private RegionObject region1 = null;
	private RegionObject region2 = null;
	private ListView list = null;
	private CityListAdapter adapter;
	private AreaDao areaDao;
	private UserInfo user;
	@SuppressWarnings("unused")
	private CustomDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The other fields of a passed UserInfo are kept; only location is set here.
			user = (UserInfo) bundle.getSerializable("userInfo");
		}
		if (user == null) {
			user = new UserInfo();
		}
        setContentView(R.layout.area_choose_activity);
        areaDao = new AreaDao(this);
        initView();
	}
	private void initView() {
		list = (ListView) findViewById(R.id.location_lv);
		List<RegionObject> listData = areaDao.loadLevel01Data();
		adapter = new CityListAdapter(this, null);
		adapter.setListData(listData);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegionObject ro = adapter.getItem((int)id);
                // Incremented before the checks, so the branches test the level being entered; for
                // example, a tap on level 1 makes it 2 and stores region1.
                currentLevel ++;
                if(currentLevel==3) {
                	region2 = ro;
                }else if(currentLevel==2) {
                    region1 = ro;
                }else {
                    // If the final name equals its parent's, it is used alone; otherwise parent
                    // and child are joined with three spaces.
                    if(region2.showName.equals(ro.showName)){
                    	user.location = ro.showName;
                    }else{
                    	user.location = region2.showName +"   "+ro.showName;
                    }
                    
                    Intent intent = new Intent();
                    intent.putExtra("area", user.location);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // Also runs on the final tap at level 4, which no case matches, so the list is
                // left as it is.
                switchArea(ro);
            }
        });
        TopBarView topBar = (TopBarView) findViewById(R.id.top_bar_view);
        TopBarView.OnClickListener listener = new TopBarView.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getTag()!=null&&v.getTag().equals("LeftImageView")) {
					backArea();
				}
			}
		};
		topBar.setListener(listener);
	}
	private void switchArea(RegionObject ro) {
		switch (currentLevel) {
		case 1:
			List<RegionObject> listData = areaDao.loadLevel01Data();
			adapter.setListData(listData);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			listData = areaDao.loadLevel02Data(ro);
			adapter.setListData(listData);
			adapter.notifyDataSetChanged();
			break;
		case 3:
			listData = areaDao.loadLevel03Data(ro);
			adapter.setListData(listData);
			adapter.notifyDataSetChanged();
			// showMore is turned off for the last level; backArea sets it back to true.
			adapter.setShowMore(false);
			break;
		}
	}
	private void backArea() {
		// Going back from level 3 reloads level 2 from region1, from 2 the top list, and from 1
		// closes the screen; the level-3 branch is reached only from level 4.
		currentLevel --;
		adapter.setShowMore(true);
		if(currentLevel==3){
			switchArea(region2);
		}else if(currentLevel==2) {
			switchArea(region1);
		}else if(currentLevel==1) {
			switchArea(null);
		}else{
			finish();
		}
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if (keyCode == event.KEYCODE_BACK) {  
        	backArea();
        }
		return false;  
    }  

}
