/*
 * Shows a list of SimpleText items passed in the starting intent, under a header reading 宜 or 忌
 * that the "type" extra picks, over a background bitmap decoded from a raw resource. The bitmap is
 * kept in drawBitmap so onDestroy can recycle it, and the back button just finishes the activity.
 */
package com.cmcc.nqweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.adapter.YijiDesAdapter;
import com.cmcc.nqweather.model.SimpleText;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class YijiActivity extends BaseActivity implements View.OnClickListener{
	private TextView tvType;
	private ArrayList<SimpleText> sTexts;
	private ListView listView;
	private Bitmap drawBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yiji);
		initViews();
		// The intent must carry extras; a missing "type" reads as 0 and gives the 宜 header, and
		// any value other than 0 gives 忌.
		int type = getIntent().getExtras().getInt("type");
		sTexts = (ArrayList<SimpleText>) getIntent().getExtras().getSerializable("data");
		if (type == 0) {
			tvType.setBackgroundColor(getResources().getColor(R.color.bgcolor_yi));
			tvType.setText("宜");
		}else {
			tvType.setBackgroundColor(getResources().getColor(R.color.bgcolor_ji));
			tvType.setText("忌");
		}
		
		// Without the "data" list there is nothing to show, so the activity closes at once.
		if (sTexts != null) {
			listView.setAdapter(new YijiDesAdapter(this, sTexts, type));
		}else {
			finish();
		}
	}

	private void initViews() {
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.yiji_root_layout);
		tvType = (TextView) findViewById(R.id.tv_type_yiji);
		listView = (ListView) findViewById(R.id.yiji_listview);
		findViewById(R.id.back_iv).setOnClickListener(this);
		setBackground(this, R.drawable.lunar_background, rootLayout);
	}

	void setBackground(Context context, int resId, View mView) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving the
		// bitmap's memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		InputStream is = context.getResources().openRawResource(resId);
		drawBitmap = BitmapFactory.decodeStream(is, null, opt);

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), drawBitmap));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The checks cover a decode that returned null and a bitmap already recycled.
		if (drawBitmap != null && !drawBitmap.isRecycled()) {
			drawBitmap.recycle();
			drawBitmap = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_iv) {
			finish();
		}
	}

}
