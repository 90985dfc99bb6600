/*
 * Hosts a two-tab screen of widget skins: a radio group on top and a ViewPager holding a local
 * fragment and an online fragment, kept in step by two listeners. Checking a tab moves the pager
 * and logs a page-view event to two analytics sinks. Swiping the pager checks the matching radio
 * button and shows the title-bar right view only on the first page. On pause it refreshes each of
 * the four widget sizes, and it forwards picture results for request codes 1 and 2 to
 * WatermarkActivity.
 */
package com.cmcc.nqweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.view.NavigationBarView;
import com.cmcc.nqweather.widget.WidgetUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WidgetSkinListActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	private ImageButton mIbtnBack;
	private TextView mTvTitle;

	private RadioGroup mRgTab;
	private ImageView mImgTabSign;
	private int mScreenWidth;
	/**
	 * Shared title-bar view; the local fragment finds the same view by id and uses it as its
	 * delete-mode toggle.
	 */
	private TextView mTvRight;
	private ViewPager mPagerContent;
	private Activity mContext;
	/**
	 * Filled from the navigation bar when a request-code-1 result arrives.
	 */
	private File mWatermarkFile;
	
	private NavigationBarView navBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_list);
		mContext = this;

		initView();
	}

	public void initView() {

		mIbtnBack = (ImageButton) findViewById(R.id.ibtnAddCity_secondtitle);
		mTvTitle = (TextView) findViewById(R.id.tvTitle_secondtitle);
		mTvRight = (TextView) findViewById(R.id.tvRight_secondtitle);
		
		findViewById(R.id.ibtnRefresh_secondtitle).setVisibility(View.GONE);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setBackgroundResource(R.drawable.btn_delete_selector);
		mTvRight.setText("完成");
		// The view ends with empty text over the delete-button background, which is the normal,
		// non-delete state the local fragment restores.
		mTvRight.setText("");
		mTvTitle.setText(R.string.widget);
		mIbtnBack.setOnClickListener(this);

		mScreenWidth = getScreenWidgh();

		mRgTab = (RadioGroup) findViewById(R.id.rgTabWidget);
		// Checked before the listener is attached, so this initial selection logs no analytics
		// event and does not move the pager.
		mRgTab.check(R.id.rbTabWidget_local);
		mRgTab.setOnCheckedChangeListener(this);
		
		mPagerContent = (ViewPager) findViewById(R.id.viewFlipper);
		// Inner, non-static listener so it can reach mTvRight.
		mPagerContent.setOnPageChangeListener(new OnMyPageChangeListener(
				mScreenWidth, mImgTabSign, mRgTab));

		// Adding order fixes the positions: 0 is local and 1 is online. These must match the radio
		// group's child order used in onPageSelected and the positions set in onCheckedChanged.
		PagerContentAdapter pagerAdapter = new PagerContentAdapter(this);
		pagerAdapter.addFragment(new WidgetSkinLocalFragment());
		pagerAdapter.addFragment(new WidgetSkinOnlineFragment());

		mPagerContent.setAdapter(pagerAdapter);

		// Replaces the activity-level listener set above, so pressing back runs this finish()
		// directly.
		mIbtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}

		});

		navBarView = (NavigationBarView) findViewById(R.id.nav_bar);

	}

	/**
	 * Width in pixels of the default display, passed to the page listener.
	 */
	private int getScreenWidgh() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Any id other than the two tabs leaves position 0, so the pager goes to the local page.
		int tabSignPosition = 0;
		if (checkedId == R.id.rbTabWidget_local) {
			tabSignPosition = 0;
			MobclickAgent.onEvent(mContext, "offline_skin_pv");
			EventStatisticsUtil.onEvent("offline_skin_pv");
		} else if (checkedId == R.id.rbTabWidget_online) {
			tabSignPosition = 1;
			MobclickAgent.onEvent(mContext, "online_skin_pv");
			EventStatisticsUtil.onEvent("online_skin_pv");
		}

		// A swipe checks a radio button, and that call lands here and moves the pager to the page
		// it is already on. setCurrentItem on the current page and check on the already-checked id
		// both return early, so the two listeners do not loop. A swipe therefore logs a page-view
		// event too.
		mPagerContent.setCurrentItem(tabSignPosition);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnAddCity_secondtitle:
			finish();
			break;
		default:
			break;
		}
	}

	private final class OnMyPageChangeListener implements ViewPager.OnPageChangeListener {

		private float mTabSignOffset = 0;
		private int mScreenWidth;
		private ImageView mImgTabSign;
		private RadioGroup mRgTab;

		public OnMyPageChangeListener(int screenWidget, ImageView imgTabSign,
				RadioGroup radioGroup) {
			mScreenWidth = screenWidget;
			mImgTabSign = imgTabSign;
			mRgTab = radioGroup;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Assumes the radio group's child at index position is the button for that page. For
			// example, page 1 checks the second child.
			mRgTab.check(mRgTab.getChildAt(position).getId());

			if (position == 0) {
				mTvRight.setVisibility(View.VISIBLE);
			} else {
				mTvRight.setVisibility(View.INVISIBLE);
			}

		}

	}

	/**
	 * Keeps the fragments created up front in a list, and getItem hands out those same instances.
	 * getCount bounds the positions the pager asks for to the number added.
	 */
	private static final class PagerContentAdapter extends
			FragmentPagerAdapter {
		private List<Fragment> mFragmentList = new ArrayList<Fragment>();
		private FragmentActivity mActivity;

		public PagerContentAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mActivity = activity;
		}

		public void addFragment(Fragment fragment) {
			mFragmentList.add(fragment);
		}

		public List<Fragment> getFragments() {
			return mFragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so the four widget sizes are redrawn whenever this screen leaves
		// the foreground.
		WidgetUtil.refreshWidget4x1(mContext, false);
		WidgetUtil.refreshWidget4x2(mContext, false);
		WidgetUtil.refreshWidget5x1(mContext, false);
		WidgetUtil.refreshWidget5x2(mContext, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1 the image is read from the file the navigation bar holds, not from
		// data. It is passed on as a "url" path with type 1.
		if(requestCode ==1 && resultCode==RESULT_OK){
			mWatermarkFile = navBarView.getmWatermarkFile();
			// A missing file means no image was captured, so a toast is shown instead.
			if(mWatermarkFile == null || !mWatermarkFile.exists()){
				ToastUtil.show(mContext, R.string.cannot_get_image_source);
			}else{
				Intent intent = new Intent(this,WatermarkActivity.class);
				intent.putExtra("url", mWatermarkFile.getAbsolutePath());
				intent.putExtra("type", 1);
				startActivity(intent);
			}
			
		}else if(requestCode ==2 && resultCode==RESULT_OK){
			// For request code 2 the picked image's URI comes in data. It is passed as a "uri"
			// extra with type 2.
			if(data!=null && data.getData()!=null){
				Intent intent = new Intent(this,WatermarkActivity.class);
				intent.putExtra("uri", data.getData());
				intent.putExtra("type", 2);
				startActivity(intent);
			}else{
				ToastUtil.show(mContext, R.string.cannot_get_image_source);
			}
		}
	}

}
