/*
 * Help menu screen: each of four rows logs its event key to both analytics services, then opens
 * ActivityActivity with a title string and a help page URL built from AppConstants.PAGES_URL plus
 * a page path. The top bar and the rows share one onClick. The top bar's left image, recognised by
 * its "LeftImageView" tag, closes the current activity through AppManager instead of opening a
 * page.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.view.TopBarView;
import com.umeng.analytics.MobclickAgent;

public class MoreHelpActivity extends BaseActivity implements
		View.OnClickListener, TopBarView.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title window feature has to be requested before any content view is set, which is
		// why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_helpactivity);
		((TopBarView)findViewById(R.id.top_bar_view)).setListener(this);
		findViewById(R.id.desktop_plugin_tv).setOnClickListener(this);
		findViewById(R.id.watermark_tv).setOnClickListener(this);
		findViewById(R.id.city_card_tv).setOnClickListener(this);
		findViewById(R.id.question_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tag check runs first, so a view tagged this way never reaches the id switch and
		// starts no activity.
		if (v.getTag() != null && v.getTag().equals("LeftImageView")) {
			AppManager.getInstance().finishActivity();
		} else {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.desktop_plugin_tv:
				MobclickAgent.onEvent(mContext, "course_widget");
				EventStatisticsUtil.onEvent("course_widget");
				intent.setClass(this, ActivityActivity.class);
				intent.putExtra("title",
						getString(R.string.more_help_widget));
				intent.putExtra("url",
						AppConstants.PAGES_URL + "man/helpOne.jsp");
				break;
			case R.id.watermark_tv:
				MobclickAgent.onEvent(mContext, "course_camera");
				EventStatisticsUtil.onEvent("course_camera");
				intent.setClass(this, ActivityActivity.class);
				intent.putExtra("title",
						getString(R.string.watermark_camera));
				intent.putExtra("url",
						AppConstants.PAGES_URL + "manual/helpThree.jsp");
				break;
			case R.id.city_card_tv:
				MobclickAgent.onEvent(mContext, "course_citycard");
				EventStatisticsUtil.onEvent("course_citycard");
				intent.setClass(this, ActivityActivity.class);
				intent.putExtra("title",
						getString(R.string.city_card));
				intent.putExtra("url",
						AppConstants.PAGES_URL + "manual/helpCityCard.jsp");
				break;
			case R.id.question_tv:

				MobclickAgent.onEvent(mContext, "course_problem");
				EventStatisticsUtil.onEvent("course_problem");

				intent.setClass(this, ActivityActivity.class);
				intent.putExtra("title",
						getString(R.string.more_help_question));
				intent.putExtra("url",
						AppConstants.PAGES_URL + "manual/helpTwo.jsp");
				break;
			default:
				break;
			}
			startActivity(intent);
		}

	}

}
