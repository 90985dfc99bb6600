package com.cmcc.nqweather.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmcc.nqweather.DiscoveryActivity;
import com.cmcc.nqweather.GuessH5Activity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.WeatherforcastMainActivity;

/**
 * 发现：天气排行、天气播报、猜天气三个入口（与Discovery0Activity同一界面，作为首页的标签页）
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {

	private View mRootView;
	private boolean isFirstGuess;
	private boolean isFirstReport;
	private ImageView imgRedPoint;
	private ImageView imgRedPoint3;

	private OnFragmentInteractionListener mListener;

	/** The two parameters of the home tabs' factory are not used by this tab. */
	public static DiscoveryFragment newInstance(String param1, String param2) {
		return new DiscoveryFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (isFirstCreat) {
			mRootView = inflater.inflate(R.layout.activity_discovery0, null);
			initView();
			isFirstCreat = false;
		}
		return mRootView;
	}

	private void initView() {
		// 作为标签页时没有返回按钮
		mRootView.findViewById(R.id.discovery_top_back).setVisibility(View.GONE);
		imgRedPoint = (ImageView) mRootView.findViewById(R.id.img_red_point);
		isFirstGuess = mPreferUtil.getBoolean("is_first_guess", false);
		if (isFirstGuess) {
			imgRedPoint.setVisibility(View.VISIBLE);
		}
		imgRedPoint3 = (ImageView) mRootView.findViewById(R.id.img_red_point3);
		isFirstReport = mPreferUtil.getBoolean("is_first_report", true);
		if (isFirstReport) {
			imgRedPoint3.setVisibility(View.VISIBLE);
		}
		mRootView.findViewById(R.id.rl_weather_sort).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_guess).setOnClickListener(this);
		mRootView.findViewById(R.id.rl_weather_report).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_weather_sort:
			startActivity(new Intent(mActivity, DiscoveryActivity.class));
			break;
		case R.id.rl_weather_report:
			if (isFirstReport) {
				isFirstReport = false;
				imgRedPoint3.setVisibility(View.GONE);
				mPreferUtil.putBoolean("is_first_report", false);
			}
			startActivity(new Intent(mActivity, WeatherforcastMainActivity.class));
			break;
		case R.id.rl_guess:
			if (isFirstGuess) {
				isFirstGuess = false;
				mPreferUtil.putBoolean("is_first_guess", false);
				imgRedPoint.setVisibility(View.GONE);
			}
			startActivity(new Intent(mActivity, GuessH5Activity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onButtonPressed(int keyCode, KeyEvent event) {
		if (mListener != null) {
			mListener.onFragmentInteraction(null);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
}
