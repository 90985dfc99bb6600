/*
 * Stand-in for the fortysevendeg SwipeListView library's SwipeListView: a ListView whose rows
 * each hold a front view over a back view. Opening a row slides its front sideways to show one
 * end of the back view: open on the left (front slides right) shows the back view's first child,
 * open on the right (front slides left) shows its last child (a back view without children is
 * shown whole). A horizontal drag on a row moves its front; let go past half the way it opens on
 * that side (a drag to the right opens it on the left), else it slides back. openAnimate,
 * closeAnimate and closeOpenedItems do the same from code. The slides take the animation time;
 * onOpened and onClosed come at their end. Open rows are kept by position, so recycled row views
 * show the state of the row they now hold.
 *
 * The front and back views are found in each row by id: the ids given in the list's XML as the
 * attributes swipeFrontView and swipeBackView, else the app's ids named "front" and "back".
 */
package com.fortysevendeg.swipelistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

public class SwipeListView extends ListView {

	private static final int CLOSED = 0;
	private static final int OPEN_LEFT = 1;
	private static final int OPEN_RIGHT = 2;

	private final int mTouchSlop;
	private final int mFrontViewId;
	private final int mBackViewId;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** Open rows by position: OPEN_LEFT or OPEN_RIGHT; absent means closed. */
	private SparseIntArray mStates = new SparseIntArray();
	/** Fronts being slid, with their slide and where it ends. */
	private final Map<View, ObjectAnimator> mAnimators = new HashMap<View, ObjectAnimator>();
	private final Map<View, Float> mTargets = new HashMap<View, Float>();

	private SwipeListViewListener mListener;
	private long mAnimationTime;
	private int mSwipeActionLeft;
	private int mSwipeActionRight;

	private float mDownX;
	private float mDownY;
	private int mDownPosition = INVALID_POSITION;
	private boolean mSwiping;
	private float mStartTranslation;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		mFrontViewId = idFrom(attrs, "swipeFrontView", "front");
		mBackViewId = idFrom(attrs, "swipeBackView", "back");
	}

	private int idFrom(AttributeSet attrs, String attribute, String idName) {
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if (attribute.equals(attrs.getAttributeName(i))) {
					int id = attrs.getAttributeResourceValue(i, 0);
					if (id != 0) {
						return id;
					}
				}
			}
		}
		return getResources().getIdentifier(idName, "id", getContext().getPackageName());
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	/** The action a drag to the left starts, told in onStartOpen; every action reveals. */
	public void setSwipeActionLeft(int action) {
		mSwipeActionLeft = action;
	}

	/** The action a drag to the right starts, told in onStartOpen; every action reveals. */
	public void setSwipeActionRight(int action) {
		mSwipeActionRight = action;
	}

	public void setAnimationTime(long animationTime) {
		mAnimationTime = animationTime;
	}

	/** The stand-in opens no row on a long press, whatever this says. */
	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
	}

	/** A new adapter starts with every row closed. */
	@Override
	public void setAdapter(ListAdapter adapter) {
		mStates.clear();
		super.setAdapter(adapter);
	}

	/** Opens the row on the left. */
	public void openAnimate(int position) {
		openAnimate(position, false);
	}

	/** Opens the row on the right (right true) or on the left. */
	public void openAnimate(int position, boolean right) {
		mStates.put(position, right ? OPEN_RIGHT : OPEN_LEFT);
		if (mListener != null) {
			mListener.onStartOpen(position, right ? mSwipeActionLeft : mSwipeActionRight, right);
		}
		slideRow(position, right, true);
	}

	/** Closes the row if it is open. */
	public void closeAnimate(int position) {
		int state = mStates.get(position, CLOSED);
		if (state == CLOSED) {
			return;
		}
		mStates.delete(position);
		boolean right = state == OPEN_RIGHT;
		if (mListener != null) {
			mListener.onStartClose(position, right);
		}
		slideRow(position, right, false);
	}

	public void closeOpenedItems() {
		int[] open = new int[mStates.size()];
		for (int i = 0; i < open.length; i++) {
			open[i] = mStates.keyAt(i);
		}
		for (int position : open) {
			closeAnimate(position);
		}
	}

	/**
	 * The row at position has been taken out of the data: the rows after it move up one place,
	 * their open state with them, and the listener hears onDismiss and onListChanged.
	 */
	public void dismiss(int position) {
		SparseIntArray moved = new SparseIntArray();
		for (int i = 0; i < mStates.size(); i++) {
			int key = mStates.keyAt(i);
			if (key < position) {
				moved.put(key, mStates.valueAt(i));
			} else if (key > position) {
				moved.put(key - 1, mStates.valueAt(i));
			}
		}
		mStates = moved;
		if (mListener != null) {
			mListener.onDismiss(new int[] { position });
			mListener.onListChanged();
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = frontOf(row);
			if (front == null || (mSwiping && first + i == mDownPosition)) {
				continue;
			}
			float target = targetOf(row, mStates.get(first + i, CLOSED));
			Float sliding = mTargets.get(front);
			if (sliding != null && sliding.floatValue() == target) {
				continue;
			}
			stopSlide(front);
			front.setTranslationX(target);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && startSwipeIfDragged(ev)) {
				return true;
			}
			break;
		default:
			break;
		}
		return mSwiping || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipeIfDragged(ev)) {
			// The list had the touch itself: end its tap, long press or scroll.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		View row = rowAt(mDownPosition);
		View front = frontOf(row);
		float x = mStartTranslation + ev.getX() - mDownX;
		if (row != null) {
			x = Math.max(-revealWidth(row, true), Math.min(revealWidth(row, false), x));
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (front != null) {
				front.setTranslationX(x);
				if (mListener != null) {
					mListener.onMove(mDownPosition, x);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			if (front != null) {
				settle(mDownPosition, row, front, x);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean startSwipeIfDragged(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		View front = frontOf(rowAt(mDownPosition));
		if (front == null || Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		stopSlide(front);
		mStartTranslation = front.getTranslationX();
		mSwiping = true;
		return true;
	}

	/** Where a let-go front goes: open on the side it was dragged past half, else closed. */
	private void settle(int position, View row, View front, float x) {
		int target = CLOSED;
		if (x > 0 && x >= revealWidth(row, false) / 2f) {
			target = OPEN_LEFT;
		} else if (x < 0 && -x >= revealWidth(row, true) / 2f) {
			target = OPEN_RIGHT;
		}
		int state = mStates.get(position, CLOSED);
		if (target == state) {
			slide(front, targetOf(row, state), null);
		} else if (target == CLOSED) {
			closeAnimate(position);
		} else {
			openAnimate(position, target == OPEN_RIGHT);
		}
	}

	private void slideRow(final int position, final boolean right, final boolean open) {
		Runnable done = new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (open) {
					mListener.onOpened(position, right);
				} else {
					mListener.onClosed(position, right);
				}
			}
		};
		View row = rowAt(position);
		View front = frontOf(row);
		if (front == null) {
			mMainHandler.post(done);
			return;
		}
		slide(front, open ? targetOf(row, right ? OPEN_RIGHT : OPEN_LEFT) : 0f, done);
	}

	private void slide(final View front, float to, final Runnable done) {
		stopSlide(front);
		final ObjectAnimator animator = ObjectAnimator.ofFloat(front, View.TRANSLATION_X, to);
		animator.setDuration(mAnimationTime);
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimators.get(front) == animator) {
					mAnimators.remove(front);
					mTargets.remove(front);
				}
				if (!mCanceled && done != null) {
					done.run();
				}
			}
		});
		mAnimators.put(front, animator);
		mTargets.put(front, to);
		animator.start();
	}

	private void stopSlide(View front) {
		ObjectAnimator animator = mAnimators.remove(front);
		mTargets.remove(front);
		if (animator != null) {
			animator.cancel();
		}
	}

	private View rowAt(int position) {
		int index = position - getFirstVisiblePosition();
		return position == INVALID_POSITION || index < 0 || index >= getChildCount() ? null : getChildAt(index);
	}

	private View frontOf(View row) {
		return row == null || mFrontViewId == 0 ? null : row.findViewById(mFrontViewId);
	}

	/** The front's place for a state of the row. */
	private float targetOf(View row, int state) {
		if (state == OPEN_LEFT) {
			return revealWidth(row, false);
		}
		if (state == OPEN_RIGHT) {
			return -revealWidth(row, true);
		}
		return 0f;
	}

	/** How far the front slides to show the back view's last child (right) or first child. */
	private int revealWidth(View row, boolean right) {
		View back = mBackViewId == 0 ? null : row.findViewById(mBackViewId);
		if (back == null) {
			return 0;
		}
		if (back instanceof ViewGroup && ((ViewGroup) back).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) back;
			return right ? back.getWidth() - group.getChildAt(group.getChildCount() - 1).getLeft()
					: group.getChildAt(0).getRight();
		}
		return back.getWidth();
	}
}
