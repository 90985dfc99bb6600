/*
 * A ListView with a pull-down header and a tap-to-load footer, driven by its own touch handling.
 * While the first row is showing, finger moves resize the header by the distance divided by 1.8.
 * Releasing past the threshold sets mRefreshing, holds the header at the threshold height and
 * calls onRefresh; releasing short of it collapses the header. Tapping the footer sets mLoading
 * and calls onLoadMore. The flags block new refreshes and loads until the host calls stopRefresh
 * or stopLoadMore.
 */
package com.obvalin.mobileframe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalin.mobileframe.R;

/**
 * 下拉刷新、点击底部加载更多的 ListView。列表在顶部时下拉头部，拉过 PULL_REFRESH_DP 后松开即刷新
 * （IXListViewListener.onRefresh），刷新完成后调用 stopRefresh；加载更多完成后调用 stopLoadMore。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 触发刷新需要下拉的距离 (dp) */
	private static final int PULL_REFRESH_DP = 60;
	/** 手指移动距离与头部拉开距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private TextView mFooterView;

	/**
	 * Threshold in pixels, 60 dp times screen density (120 px at density 2.0); it is also the
	 * height the header holds while refreshing.
	 */
	private int mRefreshHeight;
	/**
	 * Current header height in pixels, never negative because setHeaderHeight clamps it.
	 */
	private int mHeaderHeight = 0;
	/**
	 * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
	 */
	private float mLastY = -1;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRefreshHeight = (int) (PULL_REFRESH_DP * context.getResources().getDisplayMetrics().density);

		// The list lets a header wrap its content, so the header's height is that of its content view;
		// the hint sits at the content's bottom, so only what is pulled down shows.
		LinearLayout header = new LinearLayout(context);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mHeaderHintView = new TextView(context);
		mHeaderHintView.setGravity(Gravity.CENTER);
		mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
		mHeaderTimeView = new TextView(context);
		mHeaderTimeView.setGravity(Gravity.CENTER);
		mHeaderView.addView(mHeaderHintView);
		mHeaderView.addView(mHeaderTimeView);
		// Starts at height 0, so the header is hidden until it is pulled.
		header.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable with no data object, so it does not act as a list item.
		addHeaderView(header, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		// A quarter of the threshold, for example 30 px above and below the text at density 2.0.
		int padding = mRefreshHeight / 4;
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable as a list item; taps reach it only through its own click listener.
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Turning pull refresh off also collapses any header that is currently open.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Hiding the footer removes the tap target, and startLoadMore checks the same flag.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新结束：收起头部，显示更新时间
	 */
	public void stopRefresh(String time) {
		mRefreshing = false;
		mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
		// The given time is appended directly to the label text.
		mHeaderTimeView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
		setHeaderHeight(0);
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		mLoading = false;
		mFooterView.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// A second tap while a load is running is ignored until stopLoadMore clears mLoading.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		// The footer reuses the header's loading text.
		mFooterView.setText(R.string.xlistview_header_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, for example when an upward move is larger than the open
		// header.
		mHeaderHeight = Math.max(height, 0);
		// The cast holds because the wrapper LinearLayout gave mHeaderView LinearLayout params
		// when it was added.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = mHeaderHeight;
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded start uses its own position, so its delta is 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, upward moves shrink it as well; while it is closed, only a
			// downward move opens it.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// Example: a 90 px finger move adds 50 px to the header, and the int cast drops
				// any fraction.
				setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				mHeaderHintView.setText(mHeaderHeight > mRefreshHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Pins the list at its top so the growing header stays in view.
				setSelection(0);
				// Consuming the move keeps the list from also scrolling on it.
				return true;
			}
			break;
		default:
			// Any action other than down or move ends the gesture.
			mLastY = -1;
			// While a refresh runs, the header stays at the threshold height and release is left
			// to the list.
			if (mHeaderHeight > 0 && !mRefreshing) {
				if (mEnablePullRefresh && mHeaderHeight > mRefreshHeight) {
					mRefreshing = true;
					mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
					// The header stays at the threshold height until stopRefresh collapses it.
					setHeaderHeight(mRefreshHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
