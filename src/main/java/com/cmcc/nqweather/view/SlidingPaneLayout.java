/*
 * Slides the second child sideways by a fraction of the first child's width, kept in mSlideOffset
 * from 0 (closed) to 1 (open), and shows the first child only while that fraction is above 0.
 * openPane and closePane animate the fraction and report through the listener. Drags set the
 * fraction directly and, on release, snap to whichever end is nearer. mOpen records the target of
 * the last open or close, not the current position, and both touch methods share the down position
 * and the drag flag.
 */
package com.cmcc.nqweather.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单布局：第一个子View是左边的菜单，第二个是内容。打开时内容向右滑开，露出菜单。
 * 触摸模式1：内容可以向右拖开菜单（首页第一个城市时）；模式0：不能拖开，只能拖回或点内容关闭。
 */
public class SlidingPaneLayout extends FrameLayout {

	/** 菜单滑动、打开、关闭 */
	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelOpened(View panel);

		void onPanelClosed(View panel);
	}

	private static final int ANIM_DURATION = 250;

	private PanelSlideListener mListener;
	/**
	 * Starts at 1, so dragging the menu open is allowed until setTouchMode changes it.
	 */
	private int mTouchMode = 1;
	/** 0关闭 ~ 1打开 */
	private float mSlideOffset = 0f;
	private boolean mOpen = false;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mDownOffset;
	private boolean mDragging;

	public SlidingPaneLayout(Context context) {
		this(context, null);
	}

	public SlidingPaneLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	/** 1：可以拖开菜单；0：不能拖开 */
	public void setTouchMode(int touchMode) {
		mTouchMode = touchMode;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void openPane() {
		mOpen = true;
		animateTo(1f);
	}

	public void closePane() {
		mOpen = false;
		animateTo(0f);
	}

	private View getMenu() {
		return getChildAt(0);
	}

	private View getContent() {
		return getChildAt(1);
	}

	private int getMenuWidth() {
		View menu = getMenu();
		int w = menu == null ? 0 : menu.getWidth();
		// Falls back to 70% of this layout's width while the menu has no width yet, for example
		// 700 for a 1000 pixel wide layout.
		return w > 0 ? w : (int) (getWidth() * 0.7f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Re-applies the offset after layout, since the menu width used for the translation may
		// have changed.
		applyOffset(mSlideOffset);
	}

	private void applyOffset(float offset) {
		mSlideOffset = offset;
		View content = getContent();
		if (content != null) {
			content.setTranslationX(offset * getMenuWidth());
		}
		View menu = getMenu();
		if (menu != null) {
			menu.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void slideTo(float offset) {
		// Clamps to 0..1 so a drag past either end stops there.
		offset = Math.max(0f, Math.min(1f, offset));
		applyOffset(offset);
		if (mListener != null && getContent() != null) {
			mListener.onPanelSlide(getContent(), offset);
		}
	}

	private void animateTo(final float target) {
		if (mAnimator != null) {
			// Cancelling first stops an older animation from still driving the offset in the other
			// direction.
			mAnimator.cancel();
		}
		final boolean open = target > 0;
		mAnimator = ValueAnimator.ofFloat(mSlideOffset, target);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				slideTo((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Set on cancel so that the end callback, which follows a cancel, skips the final
			// offset and the open or close report.
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCanceled) {
					return;
				}
				slideTo(target);
				if (mListener != null && getContent() != null) {
					if (open) {
						mListener.onPanelOpened(getContent());
					} else {
						mListener.onPanelClosed(getContent());
					}
				}
			}
		});
		mAnimator.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mSlideOffset;
			mDragging = false;
			// 菜单打开时，点在内容上就由这里处理（关闭菜单）
			return mOpen && mDownX > getMenuWidth();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				// Only a rightward drag while closed in mode 1, or a leftward drag while open,
				// counts; other horizontal moves stay with the children.
				if ((!mOpen && mTouchMode == 1 && dx > 0) || (mOpen && dx < 0)) {
					mDragging = true;
				}
			}
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mSlideOffset;
			mDragging = false;
			return mOpen || mTouchMode == 1;
		case MotionEvent.ACTION_MOVE: {
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				// When the pane is open, a drag in either direction moves it.
				mDragging = (!mOpen && mTouchMode == 1 && dx > 0) || mOpen;
			}
			if (mDragging) {
				// The offset follows the finger from where it was at the down. For example, open
				// at 1 with a 700 pixel menu and a dx of -350 gives 0.5.
				slideTo(mDownOffset + dx / getMenuWidth());
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// An offset of exactly 0.5 closes the pane.
				if (mSlideOffset > 0.5f) {
					openPane();
				} else {
					closePane();
				}
			} else if (mOpen && ev.getX() > getMenuWidth()) {
				closePane();
			}
			return true;
		default:
			return true;
		}
	}
}
