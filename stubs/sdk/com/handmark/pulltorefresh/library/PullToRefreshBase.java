/*
 * Stand-in for the handmark pull-to-refresh library's PullToRefreshBase: a vertical LinearLayout
 * holding a loading header, the refreshable view T and a loading footer. A touch dragged down
 * while T is at its start (or up while T is at its end), as the Mode allows, shows the header (or
 * footer) growing with the pull (at half the finger's distance); let go past the loading height
 * (60dp) it starts refreshing: the header or footer stays shown with its refreshing label and the
 * OnRefreshListener2 is told onPullDownToRefresh (or onPullUpToRefresh) at once; less far, it
 * folds away. onRefreshComplete() ends the refresh and folds it away.
 *
 * A subclass gives createRefreshableView (called from the constructor, before the subclass's own
 * fields are set). isReadyForPullStart/End may be overridden; they know AbsListView (first or
 * last item fully shown, or no items) and otherwise ask View.canScrollVertically.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which edges may be pulled. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0f;
	private static final int LOADING_HEIGHT_DP = 60;

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mTouchSlop;
	private final int mLoadingHeight;

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mScrollingWhileRefreshingEnabled;
	private OnRefreshListener2<T> mOnRefreshListener;

	private boolean mRefreshing;
	private boolean mBeingDragged;
	/** Whether the pull or refresh under way is at the start (else at the end). */
	private boolean mFromStart;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) (LOADING_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
		mHeader = new LoadingLayout(context, "下拉刷新");
		mFooter = new LoadingLayout(context, "上拉加载更多");
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	/** Makes the view that scrolls and gets refreshed (attrs are this view's XML attributes). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshingEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			fold();
		}
	}

	/** The labels of the header (includeStart) and/or the footer (includeEnd). */
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();
		if (includeStart) {
			layouts.add(mHeader);
		}
		if (includeEnd) {
			layouts.add(mFooter);
		}
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				for (LoadingLayout layout : layouts) {
					layout.setPullLabel(label);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				for (LoadingLayout layout : layouts) {
					layout.setReleaseLabel(label);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				for (LoadingLayout layout : layouts) {
					layout.setRefreshingLabel(label);
				}
			}
		};
	}

	/** Whether the refreshable view shows its start, so that a pull down may begin. */
	protected boolean isReadyForPullStart() {
		if (mRefreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) mRefreshableView;
			if (list.getChildCount() == 0) {
				return true;
			}
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		return !mRefreshableView.canScrollVertically(-1);
	}

	/** Whether the refreshable view shows its end, so that a pull up may begin. */
	protected boolean isReadyForPullEnd() {
		if (mRefreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) mRefreshableView;
			int children = list.getChildCount();
			if (children == 0) {
				return true;
			}
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(children - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		return !mRefreshableView.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDragIfPulled(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		default:
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// No child took the touch: follow it if a pull could begin.
			mDownY = ev.getY();
			mBeingDragged = false;
			return (allowsStart() && isReadyForPullStart()) || (allowsEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDragIfPulled(ev.getY());
			}
			if (mBeingDragged) {
				showPull(pullDistance(ev.getY()));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (pullDistance(ev.getY()) >= mLoadingHeight) {
					startRefreshing();
				} else {
					fold();
				}
				return true;
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				fold();
				return true;
			}
			return false;
		default:
			return mBeingDragged;
		}
	}

	private boolean allowsStart() {
		return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
	}

	private boolean allowsEnd() {
		return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
	}

	private void startDragIfPulled(float y) {
		float dy = y - mDownY;
		if (dy > mTouchSlop && allowsStart() && isReadyForPullStart()) {
			mBeingDragged = true;
			mFromStart = true;
		} else if (dy < -mTouchSlop && allowsEnd() && isReadyForPullEnd()) {
			mBeingDragged = true;
			mFromStart = false;
		}
	}

	/** How far the header or footer is pulled out, in pixels. */
	private float pullDistance(float y) {
		float dy = mFromStart ? y - mDownY : mDownY - y;
		return Math.max(0f, dy / FRICTION);
	}

	private void showPull(float distance) {
		LoadingLayout layout = mFromStart ? mHeader : mFooter;
		if (distance >= mLoadingHeight) {
			layout.showRelease();
		} else {
			layout.showPull();
		}
		setLoadingHeight(layout, (int) distance);
	}

	private void startRefreshing() {
		mRefreshing = true;
		LoadingLayout layout = mFromStart ? mHeader : mFooter;
		layout.showRefreshing();
		setLoadingHeight(layout, mLoadingHeight);
		if (mOnRefreshListener != null) {
			if (mFromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void fold() {
		mHeader.showPull();
		mFooter.showPull();
		setLoadingHeight(mHeader, 0);
		setLoadingHeight(mFooter, 0);
	}

	private static void setLoadingHeight(View layout, int height) {
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			layout.setLayoutParams(params);
		}
	}

	/** The header or footer: one centred label. */
	private static class LoadingLayout extends FrameLayout {

		private final TextView mLabel;
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel = "松开刷新";
		private CharSequence mRefreshingLabel = "正在加载...";

		LoadingLayout(Context context, CharSequence pullLabel) {
			super(context);
			mPullLabel = pullLabel;
			mLabel = new TextView(context);
			mLabel.setText(pullLabel);
			addView(mLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}

		void setPullLabel(CharSequence label) {
			mPullLabel = label;
		}

		void setReleaseLabel(CharSequence label) {
			mReleaseLabel = label;
		}

		void setRefreshingLabel(CharSequence label) {
			mRefreshingLabel = label;
		}

		void showPull() {
			mLabel.setText(mPullLabel);
		}

		void showRelease() {
			mLabel.setText(mReleaseLabel);
		}

		void showRefreshing() {
			mLabel.setText(mRefreshingLabel);
		}
	}
}
