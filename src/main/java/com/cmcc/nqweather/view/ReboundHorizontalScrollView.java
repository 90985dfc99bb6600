/*
 * Horizontal scroll view that, once setScrollable enables it, lets its child be dragged past
 * either scroll edge at half the finger's movement and snaps it back on release. onLayout records
 * the child's rest position. A touch down or move checks whether the scroll is at an edge, and a
 * release restores the recorded rect. On every intercepted event it also switches paging on a
 * ScrollableViewPager according to weatherDatas and posts a delayed message to an optional
 * Handler.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class ReboundHorizontalScrollView extends HorizontalScrollView {
	private static final int ANIM_TIME = 300;
	/**
	 * Damping factor: a 160 px drag moves the child 80 px.
	 */
	private static final float MOVE_FACTOR = 0.5f;

	// 子View
	private View contentView;
	// 手指按下时的X值
	private float startX;
	// ContentView(子View)的原始位置
	private Rect originalRect = new Rect();
	// 是否可以向右拉伸
	private boolean canPullRight = false;
	// 是否可以向左拉伸
	private boolean canPullLeft = false;
	// 是否执行移动动画
	private boolean isMoved = false;
	
	private boolean scrollable = false;
	
	/**
	 * Item count; above 6, the pager's paging is turned off while a touch goes down or moves here.
	 */
	private int weatherDatas = 0;
	
	private ScrollableViewPager mPager = null;
	private Handler mHandler = null;


	public ReboundHorizontalScrollView(Context context) {
		super(context);
	}

	public ReboundHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Only the first child is dragged; without a child the custom touch handling is skipped.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 当前视图的布局初始化完成后，记录当前View(ContentView)的位置
		if (contentView != null) {
			// The rest position is re-recorded on every layout pass, so a release returns the
			// child to the current layout.
			originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
		}
	}
	
	@Override
	public void fling(int velocityX) {
		// Flings 20 percent faster than the gesture; a velocity of 1000 becomes 1200.
		super.fling((int)(velocityX*1.2));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}
		if(!scrollable){
			return super.dispatchTouchEvent(ev);
		}
		// 手指处理的事件
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			canPullLeft = isCanPullLeft();
			canPullRight = isCanPullRight();
			break;
		case MotionEvent.ACTION_UP:
			// 手指松开后，都需要动画执行回原的位置
			if (isMoved) {

				// The animation is built from the child's current left and its recorded left. The
				// child is then laid out at its rest rect right away, and the flags are cleared so
				// the next gesture starts fresh.
				TranslateAnimation anim = new TranslateAnimation(contentView.getLeft(), originalRect.left, 0, 0);
				anim.setDuration(ANIM_TIME);
				contentView.startAnimation(anim);

				contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

				// 重置(重要)
				canPullRight = false;
				canPullLeft = false;
				isMoved = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:

			// 如果不需要右拉，并且不需要左拉->重设标识初始值(当前状态不符移动条件)
			if (!canPullRight && !canPullLeft) {
				// Re-anchors startX while no edge is reached, so the drag distance counts from the
				// event where an edge first became true.
				startX = ev.getX();
				canPullRight = isCanPullRight();
				canPullLeft = isCanPullLeft();
				break;
			}
			float nowX = ev.getX();
			int deltaX = (int) (nowX - startX);

			// 是否右移或者符合左拉条件
			boolean shouldMove = (canPullRight && deltaX < -100) || (canPullLeft && deltaX > 100) || (canPullLeft && canPullRight);

			if (shouldMove) {
				// 阻尼系数，以达到橡皮筋回弹效果
				int offset = (int) (deltaX * MOVE_FACTOR);
				// 随着手指的移动而移动ContentView
				contentView.layout(originalRect.left + offset, originalRect.top, originalRect.right + offset, originalRect.bottom);
				isMoved = true;
			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(weatherDatas>6){
				mPager.setScrollable(false);
			}else{
				mPager.setScrollable(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if(weatherDatas>6){
				mPager.setScrollable(false);
			}else{
				mPager.setScrollable(true);
			}
			break;
		default:
			mPager.setScrollable(true);
			break;
		}
		 if(mHandler != null){
			mHandler.sendEmptyMessageDelayed(2, 60);
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isCanPullRight() {
		// The view is at the right edge when scrollX reaches the content width minus the view
		// width; for 1500 and 720 that means 780 or more.
		return getScrollX() >= contentView.getWidth() - getWidth();
	}

	private boolean isCanPullLeft() {
		return getScrollX() <= 0;
	}

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public int getWeatherDatas() {
		return weatherDatas;
	}

	public void setWeatherDatas(int weatherDatas) {
		this.weatherDatas = weatherDatas;
	}

	public ViewPager getPager() {
		return mPager;
	}

	public void setPager(ScrollableViewPager pager) {
		this.mPager = pager;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
}
