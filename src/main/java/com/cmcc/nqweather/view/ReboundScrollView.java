/*
 * ScrollView whose single child can be pulled past the top or bottom edge. On touch down it notes
 * whether the content is already at the top or at the bottom. While moving in an allowed direction
 * it lays the child out again, shifted by half the finger travel from originalRect, the resting
 * position recorded at the last layout. On release it puts the child back and plays a translate
 * animation from the pulled position.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可回弹的 ScrollView：拉过顶部或底部时子 View 随手指（阻尼一半）移动，松手后动画回到原位
 */
public class ReboundScrollView extends ScrollView {
	private static final int ANIM_TIME = 300;
	/** 阻尼系数：手指移动 200 像素，内容移动 100 像素 */
	private static final float MOVE_FACTOR = 0.5f;

	// 子View
	private View contentView;
	// 手指按下时的Y值
	private float startY;
	// ContentView(子View)的原始位置
	private Rect originalRect = new Rect();
	// 是否可以向下拉伸
	private boolean canPullDown = false;
	// 是否可以向上拉伸
	private boolean canPullUp = false;
	// 是否执行移动动画
	private boolean isMoved = false;

	public ReboundScrollView(Context context) {
		super(context);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child is tracked; with no child at inflate time the view acts as a plain
		// ScrollView.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView != null) {
			// Records the resting position, and every pull offset is measured from here, not from
			// the child's current, possibly shifted, position.
			originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
					contentView.getBottom());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			canPullDown = isCanPullDown();
			canPullUp = isCanPullUp();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松手后回到原来的位置
			if (isMoved) {
				// The animation is built from the pulled top before the child is laid back at
				// rest, so these steps must stay in this order.
				TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
				anim.setDuration(ANIM_TIME);
				contentView.startAnimation(anim);
				contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
				canPullDown = false;
				canPullUp = false;
				isMoved = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the gesture began mid-content, re-check and re-base startY on each move, so a
			// pull starts from the moment the edge is reached.
			if (!canPullDown && !canPullUp) {
				startY = ev.getY();
				canPullDown = isCanPullDown();
				canPullUp = isCanPullUp();
				break;
			}
			int deltaY = (int) (ev.getY() - startY);
			// When the content fits inside the view both flags are true and either direction
			// pulls.
			boolean shouldMove = (canPullDown && deltaY > 0) || (canPullUp && deltaY < 0)
					|| (canPullUp && canPullDown);
			if (shouldMove) {
				// E.g. a 120 px drag down moves the child 60 px.
				int offset = (int) (deltaY * MOVE_FACTOR);
				contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right,
						originalRect.bottom + offset);
				isMoved = true;
			}
			break;
		default:
			break;
		}
		// The event still reaches the normal ScrollView handling, so scrolling and the children's
		// touches keep working alongside the pull.
		return super.dispatchTouchEvent(ev);
	}

	/** 已在顶部 */
	private boolean isCanPullDown() {
		return getScrollY() <= 0;
	}

	/** 已在底部 */
	private boolean isCanPullUp() {
		// True once the visible bottom reaches the child's bottom, e.g. child 1000 tall, view 600
		// and scrollY 400.
		return contentView.getHeight() <= getHeight() + getScrollY();
	}
}
