/*
 * Stacks two children, child 0 as the lunar view and child 1 as the front view, and slides them
 * vertically between a lower and an upper position. In the default mode (mRealTime false), a
 * GestureDetector watches every touch, and a vertical fling of more than 50 px starts 500 ms
 * translate animations on both children. Each touch event is then forwarded to only one child,
 * chosen by isUp. When mRealTime is true, drags change the children's top margins directly through
 * move, and the view snaps to one end on release. onMeasure caches the child heights and the drag
 * ratio once.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.LogUtil;

/**
 * Description: 缩放拖动界面<br>
 */
public class SlidingRelativeLayout extends RelativeLayout implements
		View.OnClickListener {

	private static final String TAG = "SlidingLinearLayout";

	/**
	 * Ratio of the lunar view's initial top margin to the front view's height, set once in
	 * onMeasure (zero means not yet set). In move the lunar margin shifts by mRate times each
	 * finger delta.
	 */
	private float mRate;
	
	/**
	 * Real-time mode only: raw-Y distance since ACTION_DOWN, used on ACTION_UP to tell a drag from
	 * a tap.
	 */
	private float mDetalY;
	private float mDownY;

	private GestureDetector gestureDetector;

	// 屏幕真实高度，初始以800代替
	private int screenHeight = 800;
	/**
	 * Latched from the first non-zero measurement and never updated afterwards.
	 */
	private int vFrondHeight;
	private int vLunarHeight;

	/**
	 * Reassigned from the child order on every onMeasure; onFinishInflate first sets vFrond by id.
	 */
	private View vFrond;
	private View vLunar;

	/** 使用按比例拖动的方式 */
	private boolean mRealTime = false;

	/**
	 * Shared, mutated in place by move and re-applied with setLayoutParams.
	 */
	private RelativeLayout.LayoutParams paramsLunar;
	private RelativeLayout.LayoutParams paramsFrond;

	/**
	 * Raw Y of the previous event, so move always receives the increment since the last MOVE, not
	 * the total drag.
	 */
	private float startY = 0;
	/**
	 * Clamp limits in move: the front view's starting margin, and the lunar margin read from a
	 * dimension resource in init.
	 */
	private int mInitMarginTopF;
	private int mInitMarginTopB;

	/**
	 * A fling up acts only when this is 0 and sets it to 1; a fling down acts only when it is 1
	 * and sets it to 0.
	 */
	private int mOrientation;
	// 用来记录是哪个视图在展示
	private boolean isUp = false;
	
	// 用来记录当前是手势响应事件（true）还是viewTouch事件（false）
	private boolean mIsGestureClickCancle;
	
	@Override
	public void onClick(View v) {
		
	}

	public SlidingRelativeLayout(Context context) {
		super(context);
		init();
	}

	public SlidingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Field initializers run before a constructor body calls init, so gestureListener already
	 * exists when the detector is built here.
	 */
	private void init() {
		
		if (!mRealTime) {
			gestureDetector = new GestureDetector(gestureListener);
		}
		mInitMarginTopB = getResources().getDimensionPixelOffset(R.dimen.lunaractivity_backv_margin_top);
		// Keeps the 800 px fallback if the display reports a height of 0.
		int height = getResources().getDisplayMetrics().heightPixels;
		if (height != 0) {
			screenHeight = height;
		}
	}

	/**
	 * 
	 * Description: 需要传递较精确的方向 <br>
	 */
	public void setOrientation(int orientation) {
		// Stores the argument, then flips it: 0 becomes 1 and both views jump up with duration 0;
		// 1 becomes 0 and both slide down over 500 ms. Any other value is stored unchanged and
		// nothing moves.
		mOrientation = orientation;
		if (mOrientation == 0) {
			mOrientation = 1;
			transToDetalY(vFrond, -vFrondHeight, 0);
			transToDetalY(vLunar, -vLunarHeight, 0);
		} else if (mOrientation == 1) {
			mOrientation = 0;
			transByDetalY(vFrond, vFrondHeight);
			transByDetalY(vLunar, vLunarHeight);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Real-time mode: onTouchEvent sees the event first, so margins update before any child
		// gets it.
		if (mRealTime) {
			onTouchEvent(ev);
			
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getRawY();
				mDetalY = 0;
				break;
			case MotionEvent.ACTION_UP:
				// A release after more than 15 px of movement is turned into CANCEL, so children
				// drop their pressed state instead of handling a click.
				if (Math.abs(mDetalY) > 15) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 拖动过程中不分发给子视图
				mDetalY = ev.getRawY() - mDownY;
				// MOVE events are consumed here and never reach the children.
				return true;
			}
			return super.dispatchTouchEvent(ev);
		} else {
			// Gesture mode: the detector sees the event before any rewrite. The event then goes
			// straight to one child, bypassing RelativeLayout dispatch, and true keeps the whole
			// gesture in this view.
			gestureDetector.onTouchEvent(ev);
			// mIsGestureClickCancle is set by onScroll, so a scrolled gesture ends with CANCEL
			// rather than UP.
			if (mIsGestureClickCancle && ev.getAction() == MotionEvent.ACTION_UP) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			if (isUp) {
				vFrond.dispatchTouchEvent(ev);
			} else {
				vLunar.dispatchTouchEvent(ev);
			}
			return true;
		}
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Needs at least two children; the order decides which view is which.
		vLunar = this.getChildAt(0);
		vFrond = this.getChildAt(1);
		
		if (vLunarHeight == 0) {
			vLunarHeight = vLunar.getMeasuredHeight();
		}
		if (vFrondHeight == 0) {
			vFrondHeight = vFrond.getMeasuredHeight();
		}
		// Example: margin 200 and front height 400 give mRate 0.5.
		if (mRate == 0) {
			paramsLunar = (android.widget.RelativeLayout.LayoutParams) vLunar
					.getLayoutParams();
			paramsFrond = (android.widget.RelativeLayout.LayoutParams) vFrond
					.getLayoutParams();

			
			mInitMarginTopF = paramsFrond.topMargin;
			mRate = mInitMarginTopB / 1f / vFrondHeight;
			LogUtil.i(TAG, String.format("比率：%d/%d=%f", mInitMarginTopB,
					 vFrondHeight, (mInitMarginTopB / 1f / vFrondHeight)));
		}
		
		LogUtil.i(
				TAG,
				"\n vLunarHeight=" + vLunarHeight
						+ "\n vFrondHeight=" + vFrondHeight);
	}

	@Override
	protected void onFinishInflate() {
		
		 // vFrondHeight is still 0 here because no measure has run, so both translation ends equal
		 // screenHeight; fill-after keeps the front view offset by that amount.
		 vFrond = findViewById(R.id.calendar_lunaractivity);
		
		if (vFrond != null) {
			TranslateAnimation ta = new TranslateAnimation(0f, 0f,
					screenHeight-vFrondHeight,screenHeight-vFrondHeight+vFrondHeight/5);
			ta.setFillEnabled(true);
			ta.setFillAfter(true);
			vFrond.startAnimation(ta);
		}
		super.onFinishInflate();
	}

	private void transByDetalY(View v, int detalY) {
		// 使用500毫秒时间移动图层
		transToDetalY(v, detalY, 500);
	}

	/**
	 * The sign of detalY picks the direction and sets isUp. The front view animates in
	 * screen-height coordinates, while the lunar view animates relative to 0. Fill-after keeps the
	 * end position, since a TranslateAnimation does not move the layout.
	 */
	void transToDetalY(View v, int detalY, int duration) {
		TranslateAnimation anima = null;
		if (detalY < 0) {
			isUp = true;
			if (v == vFrond) {

				// Example: screenHeight 800 and detalY -300 move the front view from 800 to 500.
				int slideUpOffset = screenHeight + detalY;
				LogUtil.i(TAG, "向上---- slideUpOffset=" + slideUpOffset);
				anima = new TranslateAnimation(0f, 0f, screenHeight,
						slideUpOffset);
			} else {
				int offsetY = detalY;
				LogUtil.i(TAG, "up offsetY: " + offsetY + "detalY:" + detalY);
				anima = new TranslateAnimation(0f, 0f, 0f, offsetY);
			}
		} else if (detalY > 0) {
			isUp = false;
			if (v == vFrond) {
				int downOffset = screenHeight - detalY;
				LogUtil.i(TAG, "down --- downSlideOffset = " + downOffset);
				anima = new TranslateAnimation(0f, 0f, downOffset, screenHeight);

			} else {
				int offsetY = -detalY;
				LogUtil.i(TAG, "down ---- offsetY: " + offsetY);
				anima = new TranslateAnimation(0f, 0f, offsetY, 0f);
			}
		}
		anima.setFillEnabled(true);
		anima.setFillAfter(true);
		anima.setDuration(duration);
		v.startAnimation(anima);
	}

	/*
	 * 
	 * 上划效果描述： 上划拖动时，齿轮部分按mRate比率移动，顶部图随手指整体移动
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Params are re-read on each event because move mutates them. The method always returns
		// true to stay the touch target.
		if (mRealTime) {
			paramsLunar = (android.widget.RelativeLayout.LayoutParams) vLunar
					.getLayoutParams();
			paramsFrond = (android.widget.RelativeLayout.LayoutParams) vFrond
					.getLayoutParams();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getRawY();
				LogUtil.i(TAG, "down.startY=" + startY);
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - startY;
				LogUtil.i(TAG, "move.Y=" + ev.getRawY() + ", deltaY=" + deltaY);
				LogUtil.i(
						TAG,
						"top=" + paramsFrond.topMargin + "{-"
								+ vFrondHeight + "}");
				// The delta is applied, then startY is reset so the next MOVE is incremental.
				move(deltaY);
				startY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Snap rule: with front height 400, a margin of -150 is above -200, so it moves
				// +400 (clamped back to the initial margins); otherwise it moves -400 (clamped
				// fully up).
				if (paramsFrond.topMargin > -vFrondHeight / 2f) {
					this.move(vFrondHeight);
				} else {
					this.move(-vFrondHeight);
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Upward (negative) deltas apply only while either view can still rise. The int += float
	 * assignments truncate: with mRate 0.5 and delta -40, the front margin drops 40 and the lunar
	 * margin 20. The lunar margin is then clamped at 0 and the front margin at -vFrondHeight.
	 */
	void move(float deltaY) {
		if (deltaY < 0
				&& (paramsFrond.topMargin > -vFrondHeight || paramsLunar.topMargin > 0)) {
			paramsLunar.topMargin += mRate * deltaY;
			paramsFrond.topMargin += deltaY;

			paramsLunar.topMargin = paramsLunar.topMargin < 0 ? 0
					: paramsLunar.topMargin;
			paramsFrond.topMargin = (paramsFrond.topMargin < -vFrondHeight ? -vFrondHeight
					: paramsFrond.topMargin);

			vLunar.setLayoutParams(paramsLunar);
			vFrond.setLayoutParams(paramsFrond);

		} else if (deltaY > 0
				&& (paramsFrond.topMargin < mInitMarginTopF || paramsFrond.topMargin < mInitMarginTopB)) {
			// Downward deltas are clamped at the initial margins, mInitMarginTopB for the lunar
			// view and mInitMarginTopF for the front view.
			paramsLunar.topMargin += mRate * deltaY;
			paramsFrond.topMargin += deltaY;

			paramsLunar.topMargin = paramsLunar.topMargin > mInitMarginTopB ? mInitMarginTopB
					: paramsLunar.topMargin;
			paramsFrond.topMargin = paramsFrond.topMargin > mInitMarginTopF ? mInitMarginTopF
					: paramsFrond.topMargin;

			vLunar.setLayoutParams(paramsLunar);
			vFrond.setLayoutParams(paramsFrond);
		}

	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			LogUtil.i(TAG, "gestureListener.onSingleTapUp");
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {
			LogUtil.i(TAG, "gestureListener.onShowPress");
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			LogUtil.i(TAG, "gestureListener.onScroll");
			// Marks this gesture as a drag so its final UP is rewritten to CANCEL.
			mIsGestureClickCancle = true;
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			LogUtil.i(TAG, "gestureListener.onLongPress");
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			LogUtil.i(TAG, "gestureListener.onFling");
			// Needs more than 50 px upward travel between the down and up events; the velocity
			// test only rules out zero.
			if (e1.getY() - e2.getY() > 50 && Math.abs(velocityY) > 0) {
				if (mOrientation == 0) {
					mOrientation = 1;
					int offset = screenHeight-vLunarHeight;
					LogUtil.i(TAG, " offset==" + offset);
					// This works out to -screenHeight, so the front view animates from
					// screenHeight to 0.
					int detalY = -vLunarHeight-offset;
					transByDetalY(vFrond, detalY);
					
					transByDetalY(vLunar, -vLunarHeight);
				}

			} else if (e2.getY() - e1.getY() > 50 && Math.abs(velocityY) > 0) {
				// Mirror of the upward case: the front view moves by screenHeight back down, and
				// the lunar view by its own height.
				if (mOrientation == 1) {
					mOrientation = 0;
					int offset = screenHeight - vLunarHeight;
					transByDetalY(vFrond, vLunarHeight+offset);
					
					transByDetalY(vLunar, vLunarHeight);
				}

			}
			return false;
		}
		
		// Resets the drag mark at the start of every gesture.
		@Override
		public boolean onDown(MotionEvent e) {
			LogUtil.i(TAG, "gestureListener.onDown");
			mIsGestureClickCancle = false;
			return false;
		}
	};
}
