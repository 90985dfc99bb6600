/*
 * Builds one city page from the given title, show and hide views: the title on top, a pull header
 * that starts at zero height, and a scroll view holding show above hide. onInterceptTouchEvent
 * takes over a downward drag once the content is at its top. onTouchEvent turns that drag into
 * header height and state, and on a lift past the threshold enters refreshing and calls the
 * refresh listener. mRefreshing blocks new pulls until refreshComplete is called. Scroll changes
 * go to the scrolling listener together with the show view's height.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页一个城市的页面：上面是标题栏，下面是可以纵向滚动的内容（实况天气占满一屏，往上滚是详细天气）。
 * 内容滚到顶时往下拉，标题栏下露出刷新提示，拉过一定高度松开就开始刷新。
 */
public class RefreshScrollView extends LinearLayout {

	/** 内容滚动：scrollY为滚动距离，cx为实况天气一屏的高度 */
	public interface OnScrollingListener {
		void onScrolling(int scrollY, float cx);
	}

	/** 拉动距离与手指移动距离之比 */
	private static final float FRICTION = 2.0f;
	/**
	 * Pull distance in dp that switches the header to the release state; it is converted to pixels
	 * once in the constructor.
	 */
	private static final int REFRESH_HEIGHT_DP = 60;

	private final View mTitleLayout;
	private final View mShowLayout;
	private final View mHideLayout;
	private final TitleRefreshView mRefreshView;
	private final ContentScrollView mScrollView;

	private OnScrollingListener mOnScrollingListener;
	private TitleRefreshView.RefreshViewListener mRefreshListener;

	private final int mTouchSlop;
	private final int mRefreshHeight;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownX;
	private float mDownY;

	public RefreshScrollView(Context context, View title, View show, View hide) {
		super(context);
		setOrientation(VERTICAL);
		mTitleLayout = title;
		mShowLayout = show;
		mHideLayout = hide;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Rounds dp to pixels. For example, density 3.0 gives 180, so with FRICTION 2 the finger
		// must travel 360 pixels after the pull starts.
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);

		addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRefreshView = new TitleRefreshView(context);
		// The header starts at height 0 and stays hidden until a pull sets its layout height
		// through setVisibleHeight.
		addView(mRefreshView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		mScrollView = new ContentScrollView(context);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setFillViewport(true);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		content.addView(show, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		content.addView(hide, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mScrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the scroll view all the height left after the title and
		// header, so it shrinks as the header grows.
		addView(mScrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		mScrollView.setOnScrollChangedListener(new ContentScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int scrollY) {
				if (mOnScrollingListener != null) {
					// The show view height is passed as cx so listeners can relate the scroll
					// offset to the first screen.
					mOnScrollingListener.onScrolling(scrollY, mShowLayout.getHeight());
				}
			}
		});
	}

	public View getTitleLayout() {
		return mTitleLayout;
	}

	public View getShowLayout() {
		return mShowLayout;
	}

	public View getHideLayout() {
		return mHideLayout;
	}

	public ContentScrollView getScrollView() {
		return mScrollView;
	}

	/** 下拉提示里显示“更新于 ...”的TextView */
	public TextView getRefreshTimeView() {
		return mRefreshView.getRefreshTimeView();
	}

	public void setOnScrollingListener(OnScrollingListener listener) {
		mOnScrollingListener = listener;
	}

	public void setRefreshListener(TitleRefreshView.RefreshViewListener listener) {
		mRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** 进入刷新状态（不通知监听者） */
	public void refreshing() {
		mRefreshing = true;
		mRefreshView.setState(TitleRefreshView.STATE_REFRESHING);
		mRefreshView.setVisibleHeight(mRefreshHeight);
	}

	/** 刷新结束，收起提示 */
	public void refreshComplete() {
		mRefreshing = false;
		mPulling = false;
		mRefreshView.setState(TitleRefreshView.STATE_PULL);
		mRefreshView.setVisibleHeight(0);
	}

	/** 内容滚到给定位置（左右翻页时各城市页停在同一高度） */
	public void setScrollViewY(int y) {
		mScrollView.scrollTo(0, y);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 实况天气占满标题栏以下的一屏
		int screen = mScrollView.getMeasuredHeight() + mRefreshView.getMeasuredHeight();
		ViewGroup.LayoutParams lp = mShowLayout.getLayoutParams();
		if (screen > 0 && lp != null && lp.height != screen) {
			lp.height = screen;
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private boolean canPull() {
		// A pull may start only when no refresh is running and the content is scrolled to its top.
		return !mRefreshing && mScrollView.getScrollY() <= 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			float dx = ev.getX() - mDownX;
			if (!mPulling && dy > mTouchSlop && dy > Math.abs(dx) && canPull()) {
				mPulling = true;
				// Resetting the origin here makes the header height count from where the pull
				// began, so it does not jump by the slop distance.
				mDownY = ev.getY();
			}
			break;
		default:
			break;
		}
		// Once true, the rest of the gesture is taken from the children and delivered to
		// onTouchEvent.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Claiming the down only when a pull is possible keeps later move events coming here
			// when no child took the touch.
			return canPull();
		case MotionEvent.ACTION_MOVE:
			if (!mPulling) {
				float dy = ev.getY() - mDownY;
				if (dy > mTouchSlop && canPull()) {
					mPulling = true;
					mDownY = ev.getY();
				}
			}
			if (mPulling) {
				// The header height is half the finger travel, floored at 0. For example, a 300
				// pixel drag gives 150, which is below the 180 pixel threshold at density 3, so
				// the state stays pull.
				int height = (int) Math.max(0, (ev.getY() - mDownY) / FRICTION);
				mRefreshView.setState(height >= mRefreshHeight ? TitleRefreshView.STATE_RELEASE
						: TitleRefreshView.STATE_PULL);
				mRefreshView.setVisibleHeight(height);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				// Only a lift past the threshold starts a refresh; a cancel, or a lift short of
				// it, collapses the header.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& mRefreshView.getVisibleHeight() >= mRefreshHeight) {
					refreshing();
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					refreshComplete();
				}
				return true;
			}
			return false;
		default:
			return mPulling;
		}
	}
}
