/*
 * Demo screen that sets AQuery's image cache limits, sends one JSON request and shows a
 * pull-to-refresh list of fixed strings. It overrides the BasicActivity hooks: initAquery creates
 * the AQueryUtil that prepareData passes to HttpRequest.excuteJson, and initLayout builds the
 * list. A reply is turned into a ResponseObject with Gson, and a missing reply shows a toast.
 */
package com.mf.example;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.ResponseObject;
import com.obvalin.mobileframe.R;
import com.obvalin.mobileframe.activity.BasicActivity;
import com.obvalin.mobileframe.common.HttpRequest;
import com.obvalin.mobileframe.util.AQueryUtil;
import com.obvalin.mobileframe.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class DemoActivity extends BasicActivity {

	private AQueryUtil mAq;
	private XListView mListview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initAquery() {
		mAq = new AQueryUtil(this);
		// The limits are products: 3000 * 10000 is 30,000,000 and 600 * 10000 is 6,000,000. They
		// go to AQuery's static BitmapAjaxCallback setters, so they apply to every AQuery instance
		// and not only to mAq.
		BitmapAjaxCallback.setMaxPixelLimit(3000 * 10000);
		// 设置图片缓存在内存当中的，单位是个数
		BitmapAjaxCallback.setCacheLimit(80);
		BitmapAjaxCallback.setIconCacheLimit(80);
		BitmapAjaxCallback.setPixelLimit(600 * 10000);
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	@SuppressWarnings("unused")
	protected void prepareData() {
		HttpRequest httpRequest = new HttpRequest();
		TestObject obj = new TestObject();
		httpRequest.excuteJson(AppConstants.SERVER_URL, obj, mAq,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus error) {
						// A null object means no JSON came back, and the user gets a short toast
						// asking them to retry later.
						if (object != null) {
							Gson gson = new Gson();
							ResponseObject json = gson.fromJson(
									object.toString(),
									new TypeToken<ResponseObject>() {
									}.getType());
						} else {
							Toast.makeText(DemoActivity.this,
									"网络连接失败,请稍候重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_main);
		mListview = (XListView) findViewById(R.id.listview);
		mListview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				Toast.makeText(getApplicationContext(), "下拉刷新",
						Toast.LENGTH_SHORT).show();
				// Refresh ends at once with a fixed string argument; nothing is reloaded, so the
				// toast is the only visible effect.
				mListview.stopRefresh("11:30");
			}

			@Override
			public void onLoadMore() {
				Toast.makeText(getApplicationContext(), "加载更多",
						Toast.LENGTH_SHORT).show();
				mListview.stopLoadMore();
			}
		});

		mListview.setPullRefreshEnable(true);
		// Only pull-down refresh is enabled; onLoadMore is wired, but loading more is switched
		// off.
		mListview.setPullLoadEnable(false);
		// The adapter holds fixed sample strings shown with the platform's one-line item layout.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1);
		adapter.add("aaaaaaaaaaaaa");
		adapter.add("bbbbbbbbbb");
		adapter.add("cccccccccccccccc");
		adapter.add("dddd");
		adapter.add("eeeeeee");
		adapter.add("ffffffffffffffffffffffff");
		adapter.add("gggggggggg");
		adapter.add("hhhhhh");
		adapter.add("ii");
		adapter.add("jjjjjjjjjjjjjjj");
		adapter.add("kkkkkkkkkkkkk");

		mListview.setAdapter(adapter);
	}
}
