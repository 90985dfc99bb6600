/*
 * Inflates navigation_bar_layout into this RelativeLayout and forwards clicks from four tab views
 * to the single listener given by setListener. A red dot on the discovery tab stays visible until
 * the first click on that tab, and that choice is stored in the "nqweather" preferences. The view
 * can also prepare a timestamped JPEG path under a screenshots folder and swap the top drawable of
 * the weather tab.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.util.PreferencesUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.WeatherFormartUtil;

import java.io.File;

public class NavigationBarView extends RelativeLayout
{

    private TextView fragWeatherTexView;
	private LayoutInflater inflater;
	private LinearLayout barLayout;
	private OnClickListener mListener;
	//监听布局点击事件
	private ImageView redPoint;
	PreferencesUtil preferencesUtil = null;
	private Context context;

	public NavigationBarView(Context context)
	{
		super(context);
		this.context = context;
		// The preferences must be loaded before initView, because initView reads the first-visit
		// flag from them.
		preferencesUtil = PreferencesUtil.getInstance(context, "nqweather");
		initView();
	}

	public NavigationBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		preferencesUtil = PreferencesUtil.getInstance(context, "nqweather");
		initView();
	}

	public void setListener(OnClickListener listener) {
		mListener = listener;
	}
	
	private void initView()
	{
		// A missing key counts as a first visit, so the red dot shows until the flag is stored as
		// false.
		final boolean isFirstDiscovery = preferencesUtil.getBoolean("is_first_enter_discovery", true);

		inflater = LayoutInflater.from(context);
		// Inflating with a null root drops the XML root's layout params, so they are set
		// explicitly at the end of initView.
		barLayout = (LinearLayout) inflater.inflate(R.layout.navigation_bar_layout, null);
		redPoint = (ImageView) barLayout.findViewById(R.id.img_red_point);

		if (isFirstDiscovery)
		{
			redPoint.setVisibility(View.VISIBLE);
		}
		else
		{
			redPoint.setVisibility(View.GONE);
		}

		fragWeatherTexView= (TextView) barLayout.findViewById(R.id.fragment_weather_tv);
		// The clicked view is passed on, so one listener can tell the tabs apart by id; clicks
		// made before setListener are dropped.
		fragWeatherTexView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(v);
				}
			}
		});
		//当前天气
		barLayout.findViewById(R.id.fragment_weatherdata_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(v);
				}
			}
		});

		//图图喜欢
		barLayout.findViewById(R.id.fragment_meitu_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClick(v);
				}
			}
		});

		//发现
		barLayout.findViewById(R.id.fragment_discovery_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFirstDiscovery is captured once at construction, so later clicks on the same
				// instance repeat the write and the hide, which leaves the state unchanged.
				if (isFirstDiscovery)
				{
					preferencesUtil.putBoolean("is_first_enter_discovery", false);

					redPoint.setVisibility(View.GONE);
				}
				if (mListener != null) {
					mListener.onClick(v);
				}
			}
		});
		addView(barLayout);

		// The same params object gives both the bar and this view a match-parent width and a
		// wrap-content height.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barLayout.setLayoutParams(layoutParams);
		setLayoutParams(layoutParams);
	}

	private boolean checkData() {
		// Returns true only when the current city's weather exists and has a non-empty
		// temperature.
		WeatherObject weatherObject = WeatherFormartUtil.getSelectedCityCurrWeather(Globals.sCurrentCity, context);
		if (weatherObject != null && StringUtil.isNotEmpty(weatherObject.temperature)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	private File mWatermarkFile = null;

	public File getmWatermarkFile() {
		return mWatermarkFile;
	}

	/**
	 * Uses external storage when it is mounted and the app cache directory otherwise, creating the
	 * folder if needed.
	 */
	public void createWatermarkFile()
	{
		boolean sd_exist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		File dir;
		if(sd_exist){
			dir = new File(Environment.getExternalStorageDirectory().getPath()
					+ "/nqweather/screenshots/");
		}
		else{
			dir = new File(context.getCacheDir() + "/screenshots/");
		}
		if (!dir.exists())
		{
			dir.mkdirs();
		}

		// Only a path such as cmweather<millis>.jpg is built here; the file itself is not created.
		// getmWatermarkFile returns null until this method runs.
		mWatermarkFile = new File(dir,  "cmweather" + System.currentTimeMillis() + ".jpg");

		if (mWatermarkFile.exists())
		{
			mWatermarkFile.delete();
		}

	}
	
	/**
	 * Picks one of two selectors by the flag and shows it above the text of fragment_weather_tv.
	 */
	public void setDrawalbleTop(boolean hasAcitivity){
		Drawable drawabletop;
		if (hasAcitivity) {
			drawabletop= getResources().getDrawable(R.drawable.activity_had_selector);
		} else {
			drawabletop= getResources().getDrawable(R.drawable.activity_not_selector);
		}
		// 这一步必须要做,否则不会显示.  
		drawabletop.setBounds(0, 0, drawabletop.getMinimumWidth(), drawabletop.getMinimumHeight());  
		fragWeatherTexView.setCompoundDrawables(null,drawabletop, null, null);
	}
	
}
