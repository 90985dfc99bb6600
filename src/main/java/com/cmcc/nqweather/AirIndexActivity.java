/*
 * Shows today's air-quality reading for the current city. `onCreate` first binds the views, blanks
 * every text field and decodes two background bitmaps. It then calls `initData`. If the launching
 * intent names a city other than `Globals.sCurrentCity`, that city becomes current, its display
 * name is looked up in `selected_city`, and both are saved to preferences. The `weather` row for
 * that city and "今天" then fills the fields: unit suffixes are removed, the publish time is
 * reformatted, and the indicator point is moved after a delay.
 */
package com.cmcc.nqweather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.view.PointRelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * 空气指数页面
 *
 */

public class AirIndexActivity extends BaseActivity implements View.OnClickListener {

	private View rootLayout;
	private ImageView bottomiv;
	private PointRelativeLayout mRelativeLayout;
	private TextView mTvAqi;
	private TextView mTvQuality;
	private TextView mTvPM25;
	private TextView mTvPM10;
	private TextView mTvNO2;
	private TextView mTvSO2;
	private TextView mTvO3;
	private TextView mTvCO;
	private TextView mTvTime;
	private TextView mTvDesc;
	private SharedPreferences mPrefer;
	/**
	 * Holds the bitmap decoded by the most recent `setViewBackground` call; `onDestroy` recycles
	 * it and sets it to null.
	 */
	Bitmap drawableBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_index);
		initView();
		initData();
	}

	@Override
	public void onClick(final View button) {
		final int id = button.getId();
		if (id == R.id.ivBack_air_index) {
			finish();
		}
	}
	
	/**
	 * 移动指示点
	 * @param position
	 */
	private void movePointTo(final int position) {
		// A Handler created on the UI thread posts to that thread's looper, so
		// `mRelativeLayout.movePointTo` runs there 500 ms later; `position` is the raw AQI value
		// parsed in `initData`.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRelativeLayout.movePointTo(position);
			}
		}, 500);
	}

	public void initView() {
		// 初始化view
		mRelativeLayout = (PointRelativeLayout) findViewById(R.id.mrl_air_index);
		rootLayout = findViewById(R.id.air_index_layout);
		bottomiv = (ImageView) findViewById(R.id.aq_bottom_iv);
		
		mTvAqi = (TextView) findViewById(R.id.tvAqi_air_index);
		mTvQuality = (TextView) findViewById(R.id.tvQuality_air_index);
		mTvPM25 = (TextView) findViewById(R.id.tvPM25_air_index);
		mTvPM10 = (TextView) findViewById(R.id.tvPM10_air_index);
		mTvNO2 = (TextView) findViewById(R.id.tvNO2_air_index);
		mTvSO2 = (TextView) findViewById(R.id.tvSO2_air_index);
		mTvO3 = (TextView) findViewById(R.id.tvO3_air_index);
		mTvCO = (TextView) findViewById(R.id.tvCO_air_index);
		mTvTime = (TextView) findViewById(R.id.tvPublishTime_air_index);
		mTvDesc = (TextView) findViewById(R.id.tvDesc_air_index);
		
		// Blanking every field means a missing weather row, or an exception part-way through
		// `initData`, leaves the remaining fields empty.
		mTvAqi.setText("");
		mTvQuality.setText("");
		mTvPM25.setText("");
		mTvPM10.setText("");
		mTvNO2.setText("");
		mTvSO2.setText("");
		mTvO3.setText("");
		mTvCO.setText("");
		mTvTime.setText("");
		mTvDesc.setText("");

		setViewBackground(mContext,R.drawable.index_aq_bg, rootLayout, false);
		setViewBackground(mContext, R.drawable.index_aq_bottom_iv, bottomiv, false);
		// 初始化控件的点击处理
		findViewById(R.id.ivBack_air_index).setOnClickListener(this);

	}
	
	/**
	 * Opens the drawable as a raw stream and decodes it with purgeable, input-shareable options,
	 * then closes the stream. `isLow` switches to RGB_565, which uses 2 bytes per pixel instead of
	 * 4; both calls here pass false.
	 */
	void setViewBackground(Context context,int drawableId,View mView ,boolean isLow){  
        BitmapFactory.Options opt = new BitmapFactory.Options();  
        if (isLow) {
        	opt.inPreferredConfig=Bitmap.Config.RGB_565;  
		}
        opt.inPurgeable = true;  
        opt.inInputShareable = true;  
        
        InputStream is = context.getResources().openRawResource(drawableId);  
        drawableBitmap = BitmapFactory.decodeStream(is, null, opt);  
        try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}  
        @SuppressWarnings("deprecation")
		BitmapDrawable bd = new BitmapDrawable(context.getResources(),drawableBitmap);  
        mView.setBackgroundDrawable(bd);  
    }

	@Override
	protected void onDestroy() {
        if (drawableBitmap!=null   &&   !drawableBitmap.isRecycled())   {  //避免多次调用时出错  
        	drawableBitmap.recycle();  
        	drawableBitmap=null;  
		}  
        super.onDestroy();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		mPrefer = getSharedPreferences("nqweather", Context.MODE_PRIVATE);

		// 取intent携带的信息
		Intent i_city = this.getIntent();

		// 获取城市列表页面选择的城市
		String SelectedCity = i_city.getStringExtra("currentCity");

		// 复位intent
		i_city.putExtra("currentCity", "");

		// 将获取的城市与当前默认城市比较，如不同，则进行城市数据的相关初始化
		// 如相同，则不处理
		if (StringUtil.isNotEmpty(SelectedCity)
				&& !SelectedCity.equals(Globals.sCurrentCity)) {
			// 初始化默认城市
			Globals.sCurrentCity = SelectedCity;

			// 获取城市中文名
			DBHelper db = new DBHelper(this);
			// If several rows match, the do-while loop keeps the `showName` of the last one. If
			// none match, the toast appears and `sCurrentCityShowName` keeps its previous value,
			// which is still saved below.
			Cursor c = db.query("selected_city",
					DBHelper.SELECTED_CITY_PROJECTION,
					"regionName=?",
					new String[] { Globals.sCurrentCity }, null);
			if(c.moveToFirst()){
				do {
					Globals.sCurrentCityShowName = c.getString(c.getColumnIndex("showName"));
				} while (c.moveToNext());
			} else{
				Toast.makeText(this, R.string.no_selected_city, Toast.LENGTH_SHORT).show();
			}
			c.close();
			db.close();

			// 存储新的当前城市的拼音和中文名
			SharedPreferences.Editor e = mPrefer.edit();
			// `commit` writes synchronously, so the new city pair is stored before the air data
			// query runs.
			e.putString("currentCity", Globals.sCurrentCity);
			e.putString("currentCityShowName", Globals.sCurrentCityShowName);
			e.commit();
		}

		// 从数据库中提取空气指数数据
		DBHelper db = null;
		Cursor c = null;
		try {
			db = new DBHelper(this);
			// 设置要返回的字段
			final String[] AirIndexProjection = {
					"publishTime", // 最新更新的时间
					"airAqi", // 空气质量指数
					"airQuality", // 空气质量
					"publishDateTime", // 更新时间
					"pm", // pm2.5
					"pm10", // pm10
					"airQualityDesc", // 空气质量描述
					"co", // CO
					"no2", // NO2
					"so2", // SO2
					"o3" }; // O3

			// 构建查询条件
			String condition = "regionName=?";
			// The city is bound as a selection argument, while the day is a fixed literal inside
			// the condition string.
			condition += " and day='" + "今天" + "'";

			c = db.query("weather", AirIndexProjection,
					condition, new String[] { Globals.sCurrentCity }, null);

			// 此时游标已经在-1位置
			if (c != null && c.moveToFirst()) {

				// 空气指数
				String airIndex = c.getString(c
						.getColumnIndex("airAqi"));
				// `Integer.parseInt` throws on a non-numeric AQI. A null column value makes the
				// following `replace` calls throw. Either exception jumps to the outer catch, and
				// later fields stay blank.
				mTvAqi.setText(airIndex);
				// 指示点移动到指定位置
				movePointTo(Integer.parseInt(airIndex));
				// 空气质量
				mTvQuality
						.setText(c.getString(c
								.getColumnIndex("airQuality")));
				// pm2.5
				mTvPM25.setText(c
						.getString(c
								.getColumnIndex("pm")).replace("μg/m³", ""));
				// pm10
				mTvPM10.setText(c
						.getString(c
								.getColumnIndex("pm10")).replace("μg/m³", ""));
				// NO2
				mTvNO2.setText(c.getString(
								c.getColumnIndex("no2")).replace("μg/m³", ""));
				// SO2
				mTvSO2.setText(c.getString(
								c.getColumnIndex("so2")).replace("μg/m³", ""));
				// O3
				mTvO3.setText(c
						.getString(c.getColumnIndex("o3")).replace("μg/m³", ""));
				// CO
				mTvCO.setText(c
						.getString(c.getColumnIndex("co")).replace("μg/m³", ""));

                // The localized publish label is appended to the formatted time, or to the raw
                // time if parsing fails.
                String mPublish = getString(R.string.publish);
				// 发布时间
				String mTimeStr = c.getString(c
						.getColumnIndex("publishDateTime"));
                LogUtil.e(TAG, "........time="+mTimeStr);
                try {
                    // For example, a stored time that parses to 15 March 08:30 is shown as "03.15
                    // 08:30 " followed by the publish label.
                    String sf = "MM.dd HH:mm " + mPublish;
                    mTimeStr = DateUtil.formatTime(DateUtil.StrToDate(mTimeStr), sf);
                    mTvTime.setText(mTimeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fallback: shows the unparsed stored string followed by the label.
                    mTvTime.setText(mTimeStr+" "+mPublish);
                }

				// 描述
				mTvDesc.setText(c.getString(c
						.getColumnIndex("airQualityDesc")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block releases the cursor and helper whether the query succeeded, found
			// nothing, or threw.
			if(c!=null) c.close();
			if (db != null) db.close();
		}
	}
	
	@Override
	public void finish() {
		// The back button (`ivBack_air_index`) also routes through here, so that exit uses the
		// same animation pair.
		super.finish();
		// 设置进入和退出activity动画
		overridePendingTransition(R.anim.activity_exit_alpha_anim,
				R.anim.activity_exit_trans_anim);
	}
}
