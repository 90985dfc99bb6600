/*
 * Draws a horizontal time seek bar with the current time string on the left, the total time on the
 * right, and a track between them that is filled up to a thumb drawn as a bitmap or a plain
 * circle. onMeasure sizes the view from the measured width of "00:00", places the track ends, and
 * turns mOriginalPercent into mPosition, the thumb's x in pixels. onDraw, getPercent and
 * getProgress all read that same mPosition. Outside code moves the thumb with
 * updatePositionFromPercent or updatePositionFromProgress. When enableDragOrTap allows it,
 * onTouchEvent moves the thumb on finger lift and reports the new fraction to an
 * OnGestureCompleteListener. A touch that starts on the thumb or the track blocks those outside
 * updates until the gesture ends.
 */
package com.cmcc.nqweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cmcc.nqweather.R;

public class MySeekBar extends View
{
	// the distance between View and Bitmap of circle
	private int mPadding = 20;
	/**
	 * Radius of the fallback circle, and the half-size of the thumb hit box when hasCirclePic is
	 * false.
	 */
	private int mRadius = 16;
	/**
	 * Set in onMeasure: the top edge of the thumb bitmap when one exists, else mViewHeight / 2 -
	 * mRadius; used as the y by both onDraw and judgeWhereClicked.
	 */
	private int mCircleY = 0;

	private Context mContext = null;
	private Paint mPaint = null;
	/**
	 * Bounds of the sample "00:00" at the current text size; every horizontal layout value in
	 * onMeasure is derived from these.
	 */
	private int mTvHeight = 0;
	private int mTvWidth = 0;
	private int mViewWidth = 0;
	private int mViewHeight = 0;

	private int mBarHeight = 6;
	/**
	 * Thumb x in view coordinates; every writer clamps it to [mBottomBarLeft, mBottomBarRight].
	 */
	private int mPosition = 0;
	private int mBottomBarLeft = 0;
	private int mBottomBarRight = 0;
	/**
	 * Equals mBottomBarRight - mBottomBarLeft by construction in onMeasure.
	 */
	private int mBottomBarWidth = 0;
	private int mTopBarRight = 0;
	private int mCircleX;
	//底部bar的y坐标
	private int mBottomBarBottom = 0;
	private int mBottomBarTop = 0;

	private Bitmap mBitmapOfCirlcle = null;
	private int mBitmapAlpha = 255;//透明度bitmapalpha
	private int mBitmapWidth = 30;//圆圈的宽度
	private int mBitmapHeight = 30;//圆圈的高度

	private boolean hasCirclePic = false;//判断是否有圆圈图片
	private float mTextSize = 35;
	private int mTextColor = Color.WHITE;
	private int mBottomBarColor = Color.WHITE;
	private int mTopBarColor = Color.parseColor("#FFB900");
	private int mCircleColor = Color.WHITE;

	// where clicked?
	private final int WHERR_CLICKED_CIRCLE = 0;//点击圆圈
	private final int WHERR_CLICKED_BAR = 1;//点击进度条
	private final int WHERR_CLICKED_VIEW = 2;//点击了进度区域外部
	/**
	 * Written on ACTION_DOWN and read on ACTION_UP, so the region where the finger went down
	 * decides whether the lift moves the thumb.
	 */
	private int mWhereClickedState;

	private OnGestureCompleteListener mGestureListener;

	//起始时间，即00：00
	private String mCurrentTimeString = "00:00";

	//总时间
	private String mTotalTimeString = "00:00";

	/**
	 * Read only in onMeasure, so it positions the thumb at the next measure pass.
	 */
	private float mOriginalPercent = 0f;
	/**
	 * Volatile so a flag written on one thread is seen by a thread calling the update methods.
	 */
	private volatile boolean allowDragOrTap = false;
	private volatile boolean allowUpdatePositionInternal = true;

	private float lastX;//上一次点击的x坐标值

	public void init(Context context)
	{
		//初始化操作
		mContext = context;
		// One Paint is shared for text, track and thumb, so each drawing step sets its color
		// first.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (mBitmapOfCirlcle == null)
		{
			// The field starts null, so every constructor decodes this drawable; setThumbBitmap
			// can replace it later.
			mBitmapOfCirlcle = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_pb_indicator);
		}
	}

	private void initTvWidthAndHeight()
	{
		Rect mRect = new Rect();
		//测量给定字符串的范围。调用此方法来代替计算由一组字符串创建的边界,因此可以避免为所有的字符分配一个数组。
		// text - 要测量的文本。
		//start - 在文本中起始的索引。
		//end - 在文本中继续的索引。
		//bounds - 返回边界。
		mPaint.getTextBounds("00:00", 0, "00:00".length(), mRect);
		mTvWidth = mRect.width();
		mTvHeight = mRect.height();

	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		Log.i("tag", "onDraw");

		// The fill end and the thumb are rebuilt from mPosition on each draw.
		mTopBarRight = mPosition;
		mCircleX = mTopBarRight;
		lastX = mPosition;

		// draw text 文本
		mPaint.setColor(mTextColor);//设置位置文字颜色
		//开始的时间的位置，比如说00：00左边的文字
		canvas.drawText(mCurrentTimeString, mPadding, (mViewHeight - mTvHeight) / 2 + mTvHeight, mPaint);
		//总时间在视频最右边的位置：
		canvas.drawText(mTotalTimeString, mViewWidth - mTvWidth - mPadding, (mViewHeight - mTvHeight) / 2 + mTvHeight, mPaint);

		// draw bottom bar:底部的bar横条
		mPaint.setColor(mBottomBarColor);
		// The track is mBarHeight tall and centred vertically: with a height of 106 it spans y 50
		// to 56.
		canvas.drawRect(mBottomBarLeft, (mViewHeight - mBarHeight) / 2, mBottomBarRight, (mViewHeight - mBarHeight) / 2 + mBarHeight, mPaint);

		// draw top bar:上部的bar横条
		mPaint.setColor(mTopBarColor);
		// The filled part runs from the left end to the thumb and is painted over the track.
		canvas.drawRect(mBottomBarLeft, (mViewHeight - mBarHeight) / 2, mTopBarRight, (mViewHeight - mBarHeight) / 2 + mBarHeight, mPaint);

		// draw circle ：绘制圆圈
		if (mBitmapOfCirlcle != null)
		{
			// The alpha only affects the bitmap, because the next setColor call replaces it with
			// the alpha held in the new color.
			mPaint.setAlpha(mBitmapAlpha);
			// The bitmap is centred on mCircleX using mBitmapWidth rather than the bitmap's own
			// width.
			canvas.drawBitmap(mBitmapOfCirlcle, mCircleX - mBitmapWidth / 2, mCircleY, mPaint);
		}
		// 使用默认的圆圈图片的时候：
		else
		{
			mPaint.setColor(mCircleColor);
			canvas.drawCircle(mCircleX, mCircleY, mRadius, mPaint);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The text size is applied here, so setTextSize only takes effect on the next measure.
		mPaint.setTextSize(mTextSize);//设置文字大小
		initTvWidthAndHeight();// 先测量出文字的宽度和高度

		// measure width 测量宽度:
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);//得到大小
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);//得到模式：

		// measure height:
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// specify width and height ;设置宽度和高度的大小
		if (widthMode == MeasureSpec.AT_MOST)//计算出在最大范围内的宽度大小：AT_MOST是计算的时候选用
		{
			// AT_MOST ignores widthSize and uses four label widths: a label width of 80 gives 320.
			mViewWidth = mTvWidth * 4;
		}
		else if (widthMode == MeasureSpec.EXACTLY)//表示设置的精确值
		{
			// An exact width is used only when it exceeds four label widths.
			if (mTvWidth * 4 < widthSize)
			{
				mViewWidth = widthSize;
			}
			else
			{
				mViewWidth = mTvWidth * 4;
			}
		}
		else
		{
			mViewWidth = mTvWidth * 4;
		}
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(mViewWidth, MeasureSpec.EXACTLY);

		// calculate mViewHeight:
		if (heightMode == MeasureSpec.AT_MOST)//表示子布局限制在一个最大值内
		{
			// The height is the label height plus four paddings: 26 + 80 = 106.
			mViewHeight = mTvHeight + mPadding * 4;
		}
		else if (heightMode == MeasureSpec.EXACTLY)//表示设置的精确值
		{
			if (heightSize <= mTvHeight + mPadding * 4)
			{
				mViewHeight = mTvHeight + mPadding * 4;
			}
			else
			{
				mViewHeight = heightSize;
			}
		}
		else
		{
			mViewHeight = mTvHeight + mPadding * 4;
		}
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(mViewHeight, MeasureSpec.EXACTLY);

		// calculate bottom bar's postion and width:
		mBottomBarWidth = mViewWidth - 2 * mTvWidth - mPadding * 6;
		mBottomBarLeft = mTvWidth + 3 * mPadding;
		mBottomBarRight = mViewWidth - mTvWidth - 3 * mPadding;

		// The bottom sits on the text baseline. Only judgeWhereClicked reads these two values;
		// onDraw computes its own track position.
		mBottomBarBottom = (mViewHeight - mTvHeight) / 2 + mTvHeight;
		mBottomBarTop = mBottomBarBottom - mBarHeight;

		//设置圆圈的Y坐标
		if (mBitmapOfCirlcle != null)
		{
			mCircleY = (mViewHeight - mBitmapOfCirlcle.getHeight()) / 2;
		}
		else
		// 没有设置图片的情况下，自行在程序中创建图片
		{
			mCircleY = mViewHeight / 2 - mRadius;
		}

		// 0.5 is added before rounding: a percent of 0.5 gives round(20.5) = 21, so 161; a percent
		// of 0 gives 1, so 141.
		mPosition = (int) Math.round(mBottomBarWidth * mOriginalPercent + 0.5) + mBottomBarLeft;

		if (mPosition <= mBottomBarLeft)
		{
			mPosition = mBottomBarLeft;
		}
		else if (mPosition >= mBottomBarRight)
		{
			mPosition = mBottomBarRight;
		}

		// With the rebuilt EXACTLY specs, View's default measuring records mViewWidth by
		// mViewHeight as the measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setTotalTimeString(String strOfTime)
	{
		Log.i("tag", "setTotalTimeString：" + strOfTime);
		mTotalTimeString = strOfTime;
		invalidate();// redraw
	}

	public void setCurrentTimeString(String strOfTime)
	{
		Log.i("tag", "setCurrentTimeString：" + strOfTime);
		mCurrentTimeString = strOfTime;
		invalidate();
	}

	public void setBitmapAlpha(int alpha)
	{
		Log.i("tag", "setBitmapAlpha");
		if (alpha < 0)
		{
			alpha = 0;
		}
		else if (alpha > 0xFF)
		{
			alpha = 0xFF;
		}

		// No invalidate is called here, so the new alpha shows on the next draw.
		mBitmapAlpha = alpha;
	}

	public void setOnGestureCompleteListener(OnGestureCompleteListener listener)
	{
		mGestureListener = listener;
	}

	/**
	 * False makes both updatePosition methods ignore their calls, but onTouchEvent overwrites this
	 * flag on each gesture on the thumb or track.
	 */
	public void enableUpdate(boolean b)
	{
		allowUpdatePositionInternal = b;
	}

	/**
	 * Starts false, so touches do nothing until this is enabled.
	 */
	public void enableDragOrTap(boolean b)
	{
		allowDragOrTap = b;
	}

	public float getPercent()
	{
		// Fraction of the track covered: with the example layout, 161 gives 21 / 40 = 0.525.
		float fPercentOfPosition = (1f * (mPosition - mBottomBarLeft)) / (mBottomBarRight - mBottomBarLeft);
		if (fPercentOfPosition < 0)
		{
			fPercentOfPosition = 0f;
		}
		else if (fPercentOfPosition > 1f)
		{
			fPercentOfPosition = 1f;
		}

		return fPercentOfPosition;
	}

	/**
	 * Measured from the left end, so it rises with getPercent. At the left end 0 + 0.5
	 * rounds to 1; at the right end 100.5 rounds to 101 and is clamped to 100.
	 */
	public int getProgress()
	{
		// mBottomBarWidth equals the divisor used in getPercent, so both methods start from the
		// same ratio.
		float fPercentOfPosition = 1f * (mPosition - mBottomBarLeft) / (mBottomBarWidth);
		if ( fPercentOfPosition < 0)
		{
			fPercentOfPosition = 0f;
		}
		else if (fPercentOfPosition > 1f)
		{
			fPercentOfPosition = 1f;
		}

		int progress =(int)(Math.round(fPercentOfPosition * 100 + 0.5));
		if(progress < 0)
		{
			progress=0;
		}
		else if(progress > 100)
		{
			progress=100;
		}
		return progress;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)//点击事件
	{
		// true is returned even when touch is disabled, so the view keeps receiving the rest of
		// each gesture.
		if (allowDragOrTap)
		{
			// A cancelled gesture resumes internal updates without moving the thumb.
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// make sure where the user clicked: inside circle? or bar? or outside view?
					mWhereClickedState = judgeWhereClicked(event.getX(), event.getY());
					// A touch outside the thumb and track leaves the flag alone, and the matching
					// ACTION_UP then does nothing.
					if (mWhereClickedState != WHERR_CLICKED_VIEW)
					{
						// 当拖动或者点击的时候，程序内部的动画设置暂停因为程序内的动画跟不上手势的变化，看起来会不自然
						allowUpdatePositionInternal = false;
					}

					break;

				case MotionEvent.ACTION_MOVE:
					// Dragging does not move the thumb; only the lift position counts.
					break;

				case MotionEvent.ACTION_UP:
					if (mWhereClickedState != WHERR_CLICKED_VIEW)
					{
						// 修改手指抬起时候的位置
						float x = event.getX();
						lastX = x;
						if (x > mBottomBarRight)
						{
							x = mBottomBarRight;
						}
						if (x < mBottomBarLeft)
						{
							x = mBottomBarLeft;
						}
						// Worked example: a lift at x = 200 is clamped to 180, so getPercent
						// reports 1.
						mPosition = (int) x;

						invalidate();

						// callback:
						if (mGestureListener != null)
						{
							// The listener runs while updates are still blocked, so updatePosition
							// calls made inside the callback are ignored.
							mGestureListener.onGestureComplete(getPercent());
						}

						allowUpdatePositionInternal = true;
					}
					break;

				case MotionEvent.ACTION_CANCEL:
					allowUpdatePositionInternal = true;
					break;
			}
		}

		return true;
	}

	// 判断点击的位置是哪个部位：
	public int judgeWhereClicked(float x, float y)
	{
		// 要考虑刚刚开始的时候圆圈在哪个位置
		// 参考策略：在圈的边界上的话，一律算为圈

		int s_x;
		int s_y;

		// 首先判断是否有自定义的圆圈图片
		if (hasCirclePic)
		{
			s_x = mBitmapWidth / 2;
			s_y = mBitmapHeight / 2;
		} else
		{

			// 灵敏度检测的圆圈，灵敏度值为自身半径的大小
			s_x = mRadius;
			s_y = mRadius;

		}

		// 当点击的位置在剧中图片的边界范围内，就可以让剧中图片跟着手势或者手指点的位置走了。
		if (x >= mCircleX - s_x && x <= mCircleX + s_x && y >= mCircleY - s_y && y <= mCircleY + s_y)
		{
			return WHERR_CLICKED_CIRCLE;
		}
		// 当点击的位置是在bar上的，
		else if ((x >= mBottomBarLeft && x <= mBottomBarRight) && (y <= mBottomBarBottom + 5 && y >= mBottomBarTop + 5))
		{
			return WHERR_CLICKED_BAR;
		} else
		{
			// 当点击的位置是在外部的时候，不处理
			return WHERR_CLICKED_VIEW;
		}
	}

	/**
	 * Only stored and clamped; the thumb moves at the next onMeasure.
	 */
	public void setOriginalPercent(float percent)
	{
		mOriginalPercent = percent;
		if (mOriginalPercent < 0)
		{
			mOriginalPercent = 0f;
		}
		else if (mOriginalPercent > 1f)
		{
			mOriginalPercent = 1f;
		}
	}

	public void setOriginalProgress(int progress)
	{
		// Worked examples: 50 gives 0.5, 150 clamps to 1, and -10 clamps to 0.
		mOriginalPercent = progress / 100f;
		if (mOriginalPercent < 0)
		{
			mOriginalPercent = 0f;
		}
		else if (mOriginalPercent > 1f)
		{
			mOriginalPercent = 1f;
		}
	}

	public void updatePositionFromPercent(float percent)
	{
		Log.i("tag", "updatePositionFromPercent");
		// Skipped during a thumb or track gesture and after enableUpdate(false).
		if (allowUpdatePositionInternal)
		{
			if (percent < 0)
			{
				percent = 0;
			}
			else if (percent > 1f)
			{
				percent = 1f;
			}

			// Same mapping as in onMeasure, using the track from the last measure pass.
			mPosition = (int) Math.round(mBottomBarWidth * percent + 0.5) + mBottomBarLeft;

			if (mPosition <= mBottomBarLeft)
			{
				mPosition = mBottomBarLeft;
			}
			else if (mPosition >= mBottomBarRight)
			{
				mPosition = mBottomBarRight;
			}
			invalidate();
		}

	}

	public void updatePositionFromProgress(int progress)
	{
		if (allowUpdatePositionInternal)
		{
			// Integer progress 0 to 100 maps to a fraction, so 50 becomes 0.5.
			float percent = progress / 100f;
			if (percent < 0)
			{
				percent = 0;
			}
			else if (percent > 1f)
			{
				percent = 1f;
			}

			mPosition = (int) Math.round(mBottomBarWidth * percent + 0.5) + mBottomBarLeft;

			if (mPosition <= mBottomBarLeft)
			{
				mPosition = mBottomBarLeft;
			}
			else if (mPosition >= mBottomBarRight)
			{
				mPosition = mBottomBarRight;
			}
			invalidate();
		}
	}

	/**
	 * These setters do not invalidate; the new values show on the next draw, and the text size on
	 * the next measure.
	 */
	public void setTextColor(int color)
	{
		mTextColor = color;
	}

	public void setTextSize(int size)
	{
		mTextSize = size;
	}

	public void setBottomBarColor(int color)
	{
		mBottomBarColor = color;
	}

	public void setTopBarColor(int color)
	{
		mTopBarColor = color;
	}

	public String getCurrentTimeString()
	{
		return mCurrentTimeString;
	}

	public String getTotalTimeString()
	{
		return mTotalTimeString;
	}

	/**
	 * mCircleY is only recomputed in onMeasure. A null bitmap makes onDraw fall back to
	 * drawCircle.
	 */
	public void setThumbBitmap(Bitmap bitmap)
	{
		mBitmapOfCirlcle = bitmap;
	}

	public MySeekBar(Context context)
	{
		super(context);
		// Every constructor runs init, so mPaint exists before the first onMeasure uses it.
		init(context);
	}

	public MySeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public MySeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	// callback interface  手势完成这个回调
	public static interface OnGestureCompleteListener
	{
		/**
		 * newPercent is the getPercent value after the lift, clamped to the range 0 to 1.
		 */
		public abstract void onGestureComplete(float newPercent);
	}
}
