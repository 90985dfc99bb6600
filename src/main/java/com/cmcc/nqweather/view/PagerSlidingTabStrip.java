/*
 * Horizontally scrolling row of text tabs bound to a ViewPager: setViewPager installs an internal
 * page listener and builds one TextView per page inside a single LinearLayout. Page scroll
 * callbacks record the current page and fraction, scroll the strip to keep the active tab near the
 * left edge, and redraw. onDraw paints a full-width underline plus an indicator placed between the
 * current and next tab. Selection updates each tab's text size and colour. Outside code gets page
 * events through setOnPageChangeListener, because the strip takes the pager's own listener.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.R;

/**
 * ViewPager 的标签栏：每页一个标签（取 PagerAdapter.getPageTitle），点标签翻到该页，
 * 当前页标签下画指示条，翻页时指示条随之滑动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;

	private ViewPager mPager;

	/**
	 * Receives every page event after this strip has handled it.
	 */
	private OnPageChangeListener mDelegatePageListener;

	/**
	 * Page count from the last notifyDataSetChanged; the loops and onDraw rely on it matching the
	 * container's child count.
	 */
	private int mTabCount;

	/**
	 * Page the indicator starts from during a swipe; it can differ from the selected page while a
	 * swipe is in progress.
	 */
	private int mCurrentPosition = 0;

	/**
	 * Fraction from 0 to 1 of the way from mCurrentPosition to the next page.
	 */
	private float mCurrentPositionOffset = 0f;

	/**
	 * Page whose tab gets the selected text size and colour.
	 */
	private int mSelectedPosition = 0;

	private final Paint mRectPaint;

	private int mIndicatorColor = 0xFFFFFFFF;

	/**
	 * Colours are ARGB; the underline default is white at about 20% alpha (0x33 of 0xFF).
	 */
	private int mUnderlineColor = 0x33FFFFFF;

	private int mIndicatorHeight;

	private int mUnderlineHeight;

	private int mTabPadding;

	/**
	 * Pixels kept to the left of the active tab when the strip scrolls to it.
	 */
	private int mScrollOffset;

	/**
	 * When true the tabs share the width equally; otherwise each tab is as wide as its text.
	 */
	private boolean mShouldExpand = true;

	private int mTabTextSize;

	private int mSelectedTabTextSize;

	private int mTabTextColor = 0xAAFFFFFF;

	private int mSelectedTabTextColor = 0xFFFFFFFF;

	/**
	 * Last x passed to scrollTo, used to skip repeated scrolls to the same position.
	 */
	private int mLastScrollX = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches the tab row to the view width when the tabs are narrower, which
		// the equal-weight layout needs.
		setFillViewport(true);
		// Ensures onDraw runs so that the underline and indicator are painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mTabsContainer);

		mIndicatorHeight = dp(3);
		mUnderlineHeight = dp(1);
		mTabPadding = dp(12);
		mScrollOffset = dp(52);
		mTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics());
		mSelectedTabTextSize = mTabTextSize;

		// Only the standard textColor attribute is read here, at index 0, and it overrides the
		// default unselected tab colour.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textColor });
		mTabTextColor = a.getColor(0, mTabTextColor);
		a.recycle();

		a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, mIndicatorColor);
		mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, mUnderlineColor);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, mIndicatorHeight);
		mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, mUnderlineHeight);
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, mTabPadding);
		mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, mScrollOffset);
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, mShouldExpand);
		mTabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_tabTextSize, mTabTextSize);
		// The selected size defaults to the normal size just read on the line above, so the order
		// of these two reads matters.
		mSelectedTabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_selectedTabTextSize, mTabTextSize);
		mSelectedTabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectedTabTextColor, mSelectedTabTextColor);
		a.recycle();

		mRectPaint = new Paint();
		mRectPaint.setAntiAlias(true);
		mRectPaint.setStyle(Paint.Style.FILL);
	}

	private int dp(int value) {
		// Truncates instead of rounding, e.g. 3dp at density 1.5 gives 4.5, stored as 4 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 绑定 ViewPager（其 adapter 须已设置），按页建标签
	 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// This replaces any listener already on the pager, which is why outside listeners go
		// through the delegate.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/**
	 * 翻页事件转给调用者（ViewPager 自己的监听已由本控件占用）
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	/**
	 * Rebuilds every tab from the adapter and resets the current and selected positions to the
	 * pager's current item; call it after the page count or titles change.
	 */
	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		// Needs setViewPager to have run first, since it reads the pager's adapter.
		mTabCount = mPager.getAdapter().getCount();
		for (int i = 0; i < mTabCount; i++) {
			CharSequence title = mPager.getAdapter().getPageTitle(i);
			addTab(i, title == null ? "" : title.toString());
		}
		mCurrentPosition = mPager.getCurrentItem();
		mSelectedPosition = mCurrentPosition;
		updateTabStyles();
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks go through the pager, so the tab styles update later in onPageSelected
				// and not here.
				mPager.setCurrentItem(position);
			}
		});
		// With expand on, width 0 and weight 1 give every tab an equal share of the row.
		LinearLayout.LayoutParams lp = mShouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabCount; i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			boolean selected = i == mSelectedPosition;
			// Sizes are already in pixels, so COMPLEX_UNIT_PX keeps TextView from scaling them a
			// second time.
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mSelectedTabTextSize : mTabTextSize);
			tab.setTextColor(selected ? mSelectedTabTextColor : mTabTextColor);
			tab.setSelected(selected);
		}
	}

	/**
	 * Scrolls so that the point offset pixels into the tab at position sits mScrollOffset from the
	 * left edge; the first tab with no offset scrolls to exactly 0. E.g. tab left 300, offset 40,
	 * mScrollOffset 78 gives scrollX 262.
	 */
	private void scrollToChild(int position, int offset) {
		// Returns when there are no tabs or the position has no tab, so early callbacks do
		// nothing.
		if (mTabCount == 0 || mTabsContainer.getChildAt(position) == null) {
			return;
		}
		int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= mScrollOffset;
		}
		if (newScrollX != mLastScrollX) {
			mLastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || mTabCount == 0) {
			return;
		}
		final int height = getHeight();

		mRectPaint.setColor(mUnderlineColor);
		// The underline spans the whole tab container, since onDraw works in content coordinates
		// and not just the visible part.
		canvas.drawRect(0, height - mUnderlineHeight, mTabsContainer.getWidth(), height, mRectPaint);

		View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
		if (currentTab == null) {
			return;
		}
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// Between pages the indicator edges move linearly, e.g. current tab 0..100, next tab
		// 100..220 and offset 0.25 give 25..130.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
			View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
			lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
			lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
		}
		mRectPaint.setColor(mIndicatorColor);
		canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mRectPaint);
	}

	/**
	 * Updates the strip's own state for each page callback, then forwards the same callback to the
	 * delegate.
	 */
	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			View tab = mTabsContainer.getChildAt(position);
			// The strip scroll follows the swipe fraction times the current tab's width.
			scrollToChild(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When a swipe settles, the strip snaps to the current page's tab with no offset.
				scrollToChild(mPager.getCurrentItem(), 0);
			}
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			mCurrentPosition = position;
			// Clears the fraction so the indicator sits fully under the new tab even before the
			// next scroll callback.
			mCurrentPositionOffset = 0f;
			updateTabStyles();
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}
	}
}
