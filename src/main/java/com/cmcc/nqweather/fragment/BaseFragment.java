package com.cmcc.nqweather.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.KeyEvent;

import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.util.PreferencesUtil;

/**
 * 首页各个标签页的基类
 */
public class BaseFragment extends Fragment {

	protected String TAG = getClass().getSimpleName();

	protected Activity mActivity;

	protected Context mContext;

	protected HttpRequest mRequest = new HttpRequest();

	protected PreferencesUtil mPreferUtil;

	/** 是否第一次创建 */
	protected boolean isFirstCreat = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mContext = activity;
		mPreferUtil = PreferencesUtil.getInstance(activity);
	}

	/**
	 * 宿主Activity把按键交给当前标签页
	 */
	public void onButtonPressed(int keyCode, KeyEvent event) {
	}
}
