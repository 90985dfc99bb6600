/*
 * Lists weather reports fetched from the server and opens a tapped report in CommonH5Activity with
 * its url. onCreate finds the list view, builds the adapter over mWeatherforcasts and then starts
 * the request. The adapter must exist first, because the response callback calls refresh on it.
 * Parsed reports are appended to the same list the adapter holds, and item clicks read that list
 * by position. getInfoFromFile instead replaces the list with one parsed from a saved file.
 */
package com.cmcc.nqweather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.Weatherforcast;
import com.cmcc.nqweather.parser.WeatherforcastParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.WeatherforcastManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史天气报告界面
 * 
 * 
 */
public class WeatherforcastMainActivity extends BaseActivity {

	private ImageView mIvHeaderBack;
	private ListView mLv;
	private String mPath;
	private WeatherforcastManager mWeatherforcastManager;
	/**
	 * Created up front, so the adapter and the click listener start with an empty list rather than
	 * null.
	 */
	private ArrayList<Weatherforcast> mWeatherforcasts = new ArrayList<Weatherforcast>();
	MyWeatherforcastAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_weatherforcast_main);

		initView();
		
		setAdapterForListview();
		
		getInfoFromHttp();
		
	}

	/**
	 * Sends the device IMEI to the server, then reads the mobileRespBody.data.data array into the
	 * list. A missing level is skipped silently. A parse error is printed: items added before
	 * it stay in the list, and refresh is still called.
	 */
	private void getInfoFromHttp() {
		AQueryUtil aQueryUtil = new AQueryUtil(this);
		WeatherforcastParser.MyRequestBody myRequestBody = new WeatherforcastParser.MyRequestBody();
		myRequestBody.setParameter(AppUtil.getIMEI(mContext));
		mRequest.excuteJson(AppConstants.SERVER_URL, myRequestBody, aQueryUtil,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus status) {
						// A null response object is ignored and the list stays as it was. Each
						// successful response appends items without clearing earlier ones.
						if (object != null) {
							Log.e("getInfoFromHttp", object == null ? "null" : object
									.toString());
							try {
								if (!object.isNull("mobileRespBody")) {
									JSONObject mobileRespBody = object
											.getJSONObject("mobileRespBody");
									if (!mobileRespBody.isNull("data")) {
										JSONObject jsonObject2 = mobileRespBody
												.getJSONObject("data");
										if (!jsonObject2.isNull("data")) {
											JSONArray jsonArray = jsonObject2
													.getJSONArray("data");
											// getInt and getString throw when a key is absent,
											// which ends the loop at that item.
											int size = jsonArray.length();
											for (int i = 0; i < size; i++){
												Weatherforcast forcast = new Weatherforcast();
												JSONObject json = jsonArray
														.getJSONObject(i);
												forcast.id = json.getInt("id");
												forcast.count = json.getInt("count");
												forcast.name = json.getString("name");
												forcast.introduce = json
														.getString("introduce");
												forcast.createtime = json
														.getString("createtime");
												forcast.url = json.getString("url");
												mWeatherforcasts.add(forcast);
											}
											// The same list reference is passed back, so refresh
											// swaps in the identical list and redraws it.
											adapter.refresh(mWeatherforcasts);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								adapter.refresh(mWeatherforcasts);
							}
						}
					}

				});
	}

	private void getInfoFromFile() {
		// 读取数据
		if (Environment.isExternalStorageEmulated()) {
			// On emulated external storage the file sits under the nqweather folder of external
			// storage; otherwise it sits under the app's own data directory.
			mPath = Environment.getExternalStorageDirectory().getPath()
					+ "/nqweather/" + "weatherforcast_info";
		} else {
			mPath = "/data/data/" + getPackageName() + "/weatherforcast_info";
		}
		mWeatherforcastManager = WeatherforcastManager.getInstance();
		try {
			mWeatherforcasts = mWeatherforcastManager.parseFromFile(mPath);
		} catch (Exception e) {
			// A failed parse leaves mWeatherforcasts as it was.
			e.printStackTrace();
		}
	}

	private void setAdapterForListview() {
		adapter = new MyWeatherforcastAdapter(this, mWeatherforcasts);
		mLv.setAdapter(adapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(WeatherforcastMainActivity.this,
						CommonH5Activity.class);
				// The position indexes mWeatherforcasts directly, matching the adapter's rows.
				intent.putExtra("url", mWeatherforcasts.get(position).url);
				intent.putExtra("shareContent", mWeatherforcasts.get(position).name);
				intent.putExtra("title", "和天气-天气报告");
				startActivity(intent);
			}
		});
	}

	private void initView() {
		mIvHeaderBack = (ImageView) findViewById(R.id.iv_weatherforcast_header_back);
		mLv = (ListView) findViewById(R.id.lv_weatherforcast);
		// A transparent selector removes the default highlight on pressed rows.
		mLv.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 点击事件process
	 * 
	 * @param v
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.iv_weatherforcast_header_back:
			finish();
			break;
		default:
			break;
		}
	}

	class MyWeatherforcastAdapter extends BaseAdapter {
		private ArrayList<Weatherforcast> lists;
		private Context context;

		public MyWeatherforcastAdapter(Context context,
				ArrayList<Weatherforcast> lists) {
			this.context = context;
			this.lists = lists;
		}

		/**
		 * Replaces the backing list and asks the ListView to redraw.
		 */
		public void refresh(ArrayList<Weatherforcast> newLists) {
			lists = newLists;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so no rows are shown.
			return lists != null && lists.size() > 0 ? lists.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of indexing when the list is null or empty.
			return lists != null && lists.size() > 0 ? lists.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// A fresh row is inflated only when no recycled view is offered. Its holder is stored
			// in the tag, so reused rows skip the findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.lv_item_weatherforcast_layout, null);
				holderView = new HolderView();
				holderView.tvTitle = (TextView) convertView
						.findViewById(R.id.tv_title);
				holderView.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				holderView.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				holderView.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			Weatherforcast weatherforcast = mWeatherforcasts.get(position);
			holderView.tvTitle.setText(weatherforcast.name);
			holderView.tvContent.setText(weatherforcast.introduce);
			// Concatenated to a string because setText with a bare int would be read as a string
			// resource id.
			holderView.tvNumber.setText(weatherforcast.count + "");
			holderView.tvTime.setText(weatherforcast.createtime);
			return convertView;
		}

		class HolderView {
			public TextView tvTitle;
			public TextView tvContent;
			public TextView tvTime;
			public TextView tvNumber;
			public ImageView ivEye;
		}
	}
}
