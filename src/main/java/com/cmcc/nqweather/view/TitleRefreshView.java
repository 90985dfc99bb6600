/*
 * Shows a label whose text follows one of three states, with a time text view below it, and
 * exposes its visible height as its layout height so a parent can grow and shrink it.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏下面的下拉刷新提示：提示语（下拉刷新/松开刷新/正在刷新...）和上次更新时间
 */
public class TitleRefreshView extends LinearLayout {

	/** 下拉松开后开始刷新 */
	public interface RefreshViewListener {
		void onRefresh();
	}

	/**
	 * State codes passed to setState by the owning pull view.
	 */
	public static final int STATE_PULL = 0;
	public static final int STATE_RELEASE = 1;
	public static final int STATE_REFRESHING = 2;

	private final TextView mLabel;
	private final TextView mTime;
	private int mState = STATE_PULL;

	public TitleRefreshView(Context context) {
		this(context, null);
	}

	public TitleRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.WHITE);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mLabel.setText("下拉刷新");
		addView(mLabel, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTime = new TextView(context);
		mTime.setTextColor(0xccffffff);
		mTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		addView(mTime, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** 显示上次更新时间的TextView */
	public TextView getRefreshTimeView() {
		return mTime;
	}

	public int getState() {
		return mState;
	}

	/**
	 * Only the label text changes; any value other than release or refreshing shows the pull text.
	 */
	public void setState(int state) {
		mState = state;
		if (state == STATE_RELEASE) {
			mLabel.setText("松开刷新");
		} else if (state == STATE_REFRESHING) {
			mLabel.setText("正在刷新...");
		} else {
			mLabel.setText("下拉刷新");
		}
	}

	/** 露出的高度，0为收起 */
	public void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Does nothing before the view has layout params, and skips an unchanged height to avoid a
		// needless layout pass.
		if (lp != null && lp.height != height) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	public int getVisibleHeight() {
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Returns 0 when no layout params are set.
		return lp == null ? 0 : lp.height;
	}
}
