/*
 * At start it creates the local database tables and shows a downloaded splash image if one is
 * currently valid. On first launch it then shows the guide pager; otherwise it waits two seconds.
 * Both paths end in goNext, which opens city selection when no city is stored and the main page
 * otherwise, and then finishes the splash. The "is_first_guide" flag is cleared only when the
 * guide adapter reports a click.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cmcc.nqweather.adapter.GuidePagerAdapter;
import com.cmcc.nqweather.db.DBHelper;

import java.io.File;

/**
 * 启动页：第一次启动时显示引导页，之后进入城市选择或首页
 */
public class SplashActivity extends BaseActivity {

	/**
	 * The four guide pages, shown in this order.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };

	private final Handler mHandler = new Handler();

	private final Runnable mGoNext = new Runnable() {
		@Override
		public void run() {
			goNext();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		// 本地数据库的表在启动时建好（已有的表不变）
		DBHelper db = new DBHelper(this);
		db.createTable();
		db.close();
		showLoadingImage();

		if (mPreferUtil.getBoolean("is_first_guide", true)) {
			ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
			pager.setVisibility(View.VISIBLE);
			pager.setAdapter(new GuidePagerAdapter(this, GUIDE_IMAGES, true,
					new GuidePagerAdapter.ClickListener() {
						@Override
						public void onClickListener(View view) {
							mPreferUtil.putBoolean("is_first_guide", false);
							goNext();
						}
					}));
		} else {
			// Only the non-guide path uses the delayed runnable. onDestroy removes it, so a splash
			// closed within the two seconds does not open the next page.
			mHandler.postDelayed(mGoNext, 2000);
		}
	}

	/**
	 * 后台服务下载的启动图，在有效期内时代替默认启动图
	 */
	private void showLoadingImage() {
		SharedPreferences prefer = getSharedPreferences("nqweather", MODE_PRIVATE);
		String loadingId = prefer.getString("loadingId", "");
		long now = System.currentTimeMillis();
		// The file is named "loadingimg" followed by the stored id, inside cache/aquery.
		File loadingImg = new File(getCacheDir(), "aquery/loadingimg" + loadingId);
		// The image replaces the default only when an id is stored, the file is non-empty (a
		// missing file has length 0) and now lies within [start, end] inclusive. With the default
		// end time of 0, it never shows.
		if (loadingId.length() > 0 && loadingImg.length() > 0
				&& now >= prefer.getLong("loadingStartTime", 0)
				&& now <= prefer.getLong("loadingEndTime", 0)) {
			((ImageView) findViewById(R.id.iv_splash)).setImageBitmap(BitmapFactory
					.decodeFile(loadingImg.getAbsolutePath()));
		}
	}

	/**
	 * 还没有选择城市时进入城市选择，否则进入首页
	 */
	private void goNext() {
		Intent intent;
		if (TextUtils.isEmpty(mPreferUtil.getString("currentCity", ""))) {
			intent = new Intent(this, CityListActivity.class);
			intent.putExtra("fromSplashActivity", true);
		} else {
			intent = new Intent(this, Main2Activity.class);
			// Extras that started the splash are forwarded to the main page.
			if (getIntent().getExtras() != null) {
				intent.putExtras(getIntent().getExtras());
			}
		}
		startActivity(intent);
		// Finishing here means back from the next page does not return to the splash.
		finish();
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mGoNext);
		super.onDestroy();
	}
}
