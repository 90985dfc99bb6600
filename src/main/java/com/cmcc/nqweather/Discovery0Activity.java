/*
 * Shows the discovery menu, opens the weather ranking, weather report and guess screens, and shows
 * a red-dot badge on the report and guess entries while their first-visit preference flag is set.
 * Tapping a badged entry clears its flag in preferences and hides the dot before the screen is
 * launched, so the badge never returns.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

public class Discovery0Activity extends BaseActivity implements OnClickListener{

	private boolean isFirstGuess;
	private boolean isFirstReport;
	private ImageView imgReadPoint;
	private ImageView imgRedPoint3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery0);
		initView();
	}

	private void initView() {
		imgReadPoint = (ImageView) findViewById(R.id.img_red_point);
		// The guess flag defaults to false, so its dot only shows if "is_first_guess" has been
		// stored as true; the report flag below defaults to true and shows on first run.
		isFirstGuess = mPreferUtil.getBoolean("is_first_guess", false);
		if(isFirstGuess){
			imgReadPoint.setVisibility(View.VISIBLE);
		}
		imgRedPoint3 = (ImageView) findViewById(R.id.img_red_point3);
		isFirstReport = mPreferUtil.getBoolean("is_first_report", true);
		if(isFirstReport){
			imgRedPoint3.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.rl_weather_sort).setOnClickListener(this);
		findViewById(R.id.rl_guess).setOnClickListener(this);
		findViewById(R.id.discovery_top_back).setOnClickListener(this);
		findViewById(R.id.rl_weather_report).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discovery_top_back:
			finish();
			break;
		case R.id.rl_weather_sort:
			startActivity(new Intent(this,DiscoveryActivity.class));
			break;
		case R.id.rl_weather_report:
			// The in-memory flag is cleared together with the stored one, so repeated taps skip
			// the preference write.
			if(isFirstReport){
				isFirstReport = false;
				imgRedPoint3.setVisibility(View.GONE);
				mPreferUtil.putBoolean("is_first_report", false);
			}
			startActivity(new Intent(this,WeatherforcastMainActivity.class));
			break;
		case R.id.rl_guess:
			if(isFirstGuess){
				isFirstGuess = false;
				mPreferUtil.putBoolean("is_first_guess", false);
				imgReadPoint.setVisibility(View.GONE);
			}
			startActivity(new Intent(this,GuessH5Activity.class));
			break;
		default:
			break;
		}
	}
}
