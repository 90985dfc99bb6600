/*
 * Draws a pie chart of weather-broadcast reception with a colour legend to its right. A caller
 * passes percentages, weather type names and people counts to setParams. It reads the screen
 * width, scales the radius, margins and legend sizes from it, and precomputes every slice angle,
 * legend rectangle, text position, label point and edge point into parallel arrays indexed by
 * slice. onDraw only reads those arrays and draws nothing until setParams has set startDraw and
 * called invalidate. Arcs use Canvas angles measured from three o'clock, while the geometry
 * helpers use degrees clockwise from twelve o'clock, so callers add 90 to convert.
 */
package com.cmcc.nqweather.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.LogUtil;

/**
 * @Class Name:StatisticsFigureView.java
 * 
 * @Description: 气象广播统计报表的饼状图控件
 * 
 */
public class StatisticsFigureView extends View {

	private final static String TAG = "StatisticsFigureView";// 日志tag
	/**
	 * Percentages, one per slice. setParams overwrites the last entry in place, and since only the
	 * reference is stored, the caller's array changes too.
	 */
	private float[] mBroadcastRatio = null;// 气象广播接收数量比例
	private String[] mBroadcastWeather = null;// 气象广播类型
	private int[] mBroadcastPeople = null;// 气象广播接收的人数
	private Paint[] mArcPaints;// 扇形画笔
	private Paint mRatioTxtPaint;// 扇形区域比例文字的画笔
	private Paint mTxtPaint;// 人数和天气类型文字画笔
	private Paint mLinePaint;// 指示线画笔
	private float[] mSweepAngles = null;// 每个扇形的角度
	private float[] mStartAngles = null;// 每个扇形的起始角度(扇形之间无夹角)
	private RectF mOvals;// 圆形背景填充
	/**
	 * Where each slice's percentage text is centred, filled from getCenterPointCoor.
	 */
	private float[][] centerCoor = null;// 饼状扇形区域中心的坐标
	/**
	 * Point where each slice's trailing edge meets the circle; onDraw runs a white line from here
	 * to the centre.
	 */
	private float[][] lineCoor = null;// 指示线的坐标
	// ----------------------------------------------
	private final float PI = 3.1415f;// 常量--圆周率
	private final float DOUBLE_PI = PI * 2;// 常量--圆周率的两倍
	private boolean startDraw = false;// 是否准备好开始绘画
	private int[] mFigureColor = null;// 扇形区域的颜色
	private float mRadius = 0.0f;// 圆形半径
	/**
	 * Slice count, taken from the ratio array; the weather and people arrays are read over the
	 * same index range.
	 */
	private int len = 0;// 列表长度--size
	/**
	 * Display width in pixels, not this view's width. Besides scaling the geometry, the exact
	 * values 480, 540 and 1080 pick fixed text and legend sizes.
	 */
	private int mScreenWidth = 0;
	// ---------------------------------------
	private float mLeftMargin = 0.0f;// 圆形左边距
	private float mTopMargin = 0.0f;// 圆形上边距
	private float mLineWidth = 2.0f;// 线宽
	// ---
	private float mBlockLeftMargin = 0.0f;// 标注色块左边距
	private float mBlockWidth = 20.0f;// 标注色块宽度
	private float mBlockMargin = 15.0f;// 标注色块间隔
	/**
	 * Copies mTopMargin while it is still 0, so the first legend row starts at the top of the
	 * view.
	 */
	private float mBlockTopMargin = mTopMargin;// 标注色块上边距
	// -----
	private float mBlocksCoor[][] = null;// 标注色块的坐标
	private float mTxtCoor[][] = null;// 天气类型文字的坐标
	private float mPeopleCoor[][] = null;// 人数文字的坐标
	// -----
	private float mCenterPointLength = 0.0f;// 扇形区域百分比遮罩的中心点长度
	/**
	 * Label distance from the centre for slices under 180 degrees, which is 0.65 × radius, so
	 * narrow slices get their text nearer the rim where there is more room.
	 */
	private float mFarPointLength = 0.0f;// 扇形指示线指向坐标长度(远点长度)
	/**
	 * Example: 30.4, 40.3, 29.2 stores 29.2 here, while the array's last entry becomes 100 − 70.7
	 * = 29.3.
	 */
	private float mLastRatio = 0.0f;// 最后一个比列数据的原值(最后一个比列数据会被自动修改为100%减去所有其他比列数据后的差)

	public StatisticsFigureView(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * Every constructor creates the paints and colours, and setParams and onDraw depend on
	 * them.
	 */
	public StatisticsFigureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public StatisticsFigureView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// All arrays stay null until setParams has run, so this flag guards every access below.
		if (startDraw) {
			// A lone slice sweeps the whole circle, so no separator line is drawn and its label is
			// a fixed "100%" at the centre.
			if (len == 1) {
				canvas.drawArc(mOvals, mStartAngles[0], mSweepAngles[0], true,
						mArcPaints[0]);
				RectF mBlockRect = new RectF(mBlocksCoor[0][0],
						mBlocksCoor[0][1], mBlocksCoor[0][2], mBlocksCoor[0][3]);
				canvas.drawRect(mBlockRect, mArcPaints[0]);
				canvas.drawText(mBroadcastWeather[0], mTxtCoor[0][0],
						mTxtCoor[0][1], mTxtPaint);
				// ---
				if (mBroadcastPeople[0] <= 99999)
					canvas.drawText(mBroadcastPeople[0] + "位", mPeopleCoor[0][0],
							mPeopleCoor[0][1], mTxtPaint);
				else
					canvas.drawText("99999+位", mPeopleCoor[0][0],
							mPeopleCoor[0][1], mTxtPaint);
				// ---
				mRatioTxtPaint.setTextSize(45);
				// Only a 1080-pixel width gets the larger size here; every other width keeps 45.
				if (mScreenWidth == 1080)
					mRatioTxtPaint.setTextSize(60);
				canvas.drawText("100%", mLeftMargin + mRadius, mTopMargin
						+ mRadius, mRatioTxtPaint);
				return;
			}
			// For each slice, draws its arc, then its legend square in the same paint, then the
			// weather name and the count. Counts above 99999 are shown as "99999+位".
			for (int i = 0; i < len; i++) {
				canvas.drawArc(mOvals, mStartAngles[i], mSweepAngles[i], true,
						mArcPaints[i]);
				RectF mBlockRect = new RectF(mBlocksCoor[i][0],
						mBlocksCoor[i][1], mBlocksCoor[i][2], mBlocksCoor[i][3]);
				canvas.drawRect(mBlockRect, mArcPaints[i]);
				canvas.drawText(mBroadcastWeather[i], mTxtCoor[i][0],
						mTxtCoor[i][1], mTxtPaint);
				// ---
				if (mBroadcastPeople[i] <= 99999)
					canvas.drawText(mBroadcastPeople[i] + "位", mPeopleCoor[i][0],
							mPeopleCoor[i][1], mTxtPaint);
				else
					canvas.drawText("99999+位", mPeopleCoor[i][0],
							mPeopleCoor[i][1], mTxtPaint);
			}
			// ****************************************************************************************
			// 绘制每个扇形区域的引导线
			for (int i = 0; i < len; i++) {
				// Runs only after every arc is drawn, so lines and labels sit on top of all
				// slices. Each line joins a slice's end edge to the centre, and together the lines
				// mark every boundary between neighbours.
				canvas.drawLine(lineCoor[i][0], lineCoor[i][1], mLeftMargin
						+ mRadius, mTopMargin + mRadius, mLinePaint);
				// Slices of half the pie or more get larger percentage text; widths other than
				// 480, 540 and 1080 keep 45 here or 25 below.
				if (mBroadcastRatio[i] >= 50) {
					mRatioTxtPaint.setTextSize(45);
					if (mScreenWidth == 480)
						mRatioTxtPaint.setTextSize(30);
					else if (mScreenWidth == 540)
						mRatioTxtPaint.setTextSize(35);
					else if (mScreenWidth == 1080)
						mRatioTxtPaint.setTextSize(60);
				} else {
					mRatioTxtPaint.setTextSize(25);
					if (mScreenWidth == 480)
						mRatioTxtPaint.setTextSize(18);
					else if (mScreenWidth == 540)
						mRatioTxtPaint.setTextSize(20);
					else if (mScreenWidth == 1080)
						mRatioTxtPaint.setTextSize(40);
				}
				// Slices of 5 percent or less get no text. The last slice shows mLastRatio, the
				// value as passed in, even though its arc uses the adjusted remainder. The int
				// cast truncates, so 29.8 shows as "29%".
				if (mBroadcastRatio[i] > 5.0f)
					if (i == len - 1)
						canvas.drawText((int) mLastRatio + "%", centerCoor[i][0],
								centerCoor[i][1], mRatioTxtPaint);// 饼状扇形区域百分比数值
					else
						canvas.drawText((int) mBroadcastRatio[i] + "%",
								centerCoor[i][0], centerCoor[i][1],
								mRatioTxtPaint);// 饼状扇形区域百分比数值
			}
			// ****************************************************************************************
		}
	}

	/**
	 * @Method: initPaint
	 * @Description:初始化画笔
	 */
	private void initPaint() {
		mRatioTxtPaint = new Paint();
		mRatioTxtPaint.setColor(Color.WHITE);
		mRatioTxtPaint.setTextSize(25);
		// Centred alignment makes centerCoor the middle of the label rather than its left edge.
		mRatioTxtPaint.setTextAlign(Paint.Align.CENTER);
		// ---------------------------------------------
		mTxtPaint = new Paint();
		mTxtPaint.setColor(getResources().getColor(R.color.weather_txt_color));
		mTxtPaint.setTextSize(25);

		mLinePaint = new Paint();
		mLinePaint.setColor(Color.WHITE);
		mLinePaint.setStrokeWidth(mLineWidth);
		mLinePaint.setAntiAlias(true);

		// setParams gives slice i the colour at index i, so it expects at most six slices.
		mFigureColor = new int[] {
				getResources().getColor(R.color.color1),
				getResources().getColor(R.color.color2),
				getResources().getColor(R.color.color3),
				getResources().getColor(R.color.color4),
				getResources().getColor(R.color.color5),
				getResources().getColor(R.color.color6)};
	}

	/**
	 * @Method: getScreenWidth
	 * @Description: 通过上下文获取屏幕宽度
	 * 
	 */
	private int getScreenWidth(Activity act) {
		// Reads the whole display through the Activity's window manager, independent of how wide
		// this view is laid out.
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.widthPixels;
	}

	private float getScreenDensity(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm.density;
	}

	/**
	 * Returns the diagonal in inches: diagonal pixels divided by 160 × density, where density is
	 * dpi over 160. Example: 1080×1920 at density 3 gives about 2203 / 480 ≈ 4.59. Only the log
	 * uses it.
	 */
	private double getScreenPhysicalSize(Activity aty) {
		DisplayMetrics dm = new DisplayMetrics();
		aty.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 屏幕对角线像素数
		double diagonalPixels = Math.sqrt(Math.pow(dm.widthPixels, 2)
				+ Math.pow(dm.heightPixels, 2));
		// 屏幕尺寸
		double screenSize = diagonalPixels / (160 * dm.density);
		return screenSize;
	}

	/**
	 * @Method: setParams
	 * @Description:设置绘图所需的参数
	 * @param act -- 上下文对象
	 * @param broadcastRatio -- 气象广播接收比例
	 * @param broadcastWeather -- 气象广播天气类型
	 * @param broadcastPeople -- 气象广播接收人数
	 */
	public void setParams(Activity act, float[] broadcastRatio,
			String[] broadcastWeather, int[] broadcastPeople) {
		this.mBroadcastRatio = broadcastRatio;
		this.mBroadcastWeather = broadcastWeather;
		this.mBroadcastPeople = broadcastPeople;

		this.mScreenWidth = getScreenWidth(act);
		// For width 1080: radius 302.4 and left margin 108, so the circle spans x 108 to 712.8.
		// The legend starts at 712.8 + 50 = 762.8, just right of the circle.
		this.mRadius = mScreenWidth * 0.28f;/* 比例 */
		this.mLeftMargin = mScreenWidth * 0.1f;/* 比例 */
		this.mBlockLeftMargin = mScreenWidth * 0.66f + 25;/* 比例 */
		this.mCenterPointLength = mRadius * 0.5f;// 扇形区域百分比遮罩的中心点长度
		this.mFarPointLength = mRadius * 0.65f;// 扇形指示线指向坐标长度
		
		// Exact widths override legend sizing. Any other width keeps what the fields already hold,
		// which on a first call is 20, 15 and text size 25.
		if(mScreenWidth == 480){
			this.mBlockWidth = 15;
			this.mBlockMargin = 10;
			this.mBlockLeftMargin = mScreenWidth * 0.66f + 18;
			mTxtPaint.setTextSize(18);
		}else if(mScreenWidth == 540){
			this.mBlockWidth = 15;
			this.mBlockMargin = 10;
			mTxtPaint.setTextSize(18);
		}else if (mScreenWidth == 1080) {
			this.mBlockWidth = 30;
			this.mBlockMargin = 20;
			this.mBlockLeftMargin = mScreenWidth * 0.66f + 50;
			mTxtPaint.setTextSize(35);
		}
		
		LogUtil.e(TAG, "setParams() --> 屏幕宽度=" + mScreenWidth + "; 屏幕密度="
				+ getScreenDensity(act) + "; 屏幕尺寸="
				+ getScreenPhysicalSize(act));
		LogUtil.e(TAG, "setParams() mRadius=" + mRadius + "; mLeftMargin="
				+ mLeftMargin + "; mBlockLeftMargin=" + mBlockLeftMargin);
		// **************************************************************************************
		if (mBroadcastRatio != null) {
			len = mBroadcastRatio.length;

			float sum = 0;
			for (int j = 0; j < len; j++) {
				if (j == len - 1) {
					mLastRatio = mBroadcastRatio[j];
					// Forces the ratios to total exactly 100 so the arcs close the circle. With
					// one slice the sum is 0, so it becomes 100.
					mBroadcastRatio[len - 1] = 100 - sum;
				} else {
					sum += mBroadcastRatio[j];
				}
			}

			mOvals = new RectF(mLeftMargin, mTopMargin, mLeftMargin
					+ mRadius * 2, mTopMargin + mRadius * 2);// 圆形背景填充

			// Every geometry array is reallocated on each call, so a later call with a different
			// slice count replaces the whole layout.
			mArcPaints = new Paint[len];
			mBlocksCoor = new float[len][4];// 四个参数--色块左上角和右下角的坐标
			mTxtCoor = new float[len][2];// 两个参数--天气类型文字的x、y坐标
			mPeopleCoor = new float[len][2];// 两个参数--人数文字的x、y坐标
			mSweepAngles = new float[len];// 每个扇形区域的角度数据
			mStartAngles = new float[len];// 每个扇形的起始角度数据
			centerCoor = new float[len][2];// 百分比遮罩层的坐标数组
			lineCoor = new float[len][2];// 指示线端点的坐标数组
			for (int i = 0; i < len; i++) {
				mArcPaints[i] = new Paint();
				mArcPaints[i].setAntiAlias(true);
				mArcPaints[i].setStyle(Paint.Style.FILL);
				mArcPaints[i].setColor(mFigureColor[i]);

				mBlocksCoor[i][0] = mBlockLeftMargin;
				// Row i's top is i × (block width + margin). For width 1080 (30 and 20), row 2
				// spans y 100 to 130.
				mBlocksCoor[i][1] = mBlockTopMargin + mBlockWidth * i + mBlockMargin * i;
				mBlocksCoor[i][2] = mBlockLeftMargin + mBlockWidth;
				mBlocksCoor[i][3] = mBlockTopMargin + mBlockWidth * (i + 1) + mBlockMargin * i;
				
				mTxtCoor[i][0] = mBlockLeftMargin + mBlockWidth * 1.5f;
				// Text baselines sit on the block's bottom edge. The weather name starts 1.5 block
				// widths from the block's left edge and the count starts 4.5 widths from it, so
				// long names can run into the count.
				mTxtCoor[i][1] = mBlockTopMargin + mBlockWidth * (i + 1) + mBlockMargin * i;
				
				mPeopleCoor[i][0] = mBlockLeftMargin + mBlockWidth * 4.5f;
				mPeopleCoor[i][1] = mBlockTopMargin + mBlockWidth * (i + 1) + mBlockMargin * i;
				// ------
				mSweepAngles[i] = mBroadcastRatio[i] * 3.6f;// 基于比列算法得到的扇形角度

				// Each start is the sum of earlier sweeps, shifted by −90 so slice 0 begins at
				// twelve o'clock. Example: ratios 50, 30, 20 give sweeps 180, 108, 72 and starts
				// −90, 90, 198.
				if (i != 0) {
					for (int j = 0; j < i; j++) {
						mStartAngles[i] += mSweepAngles[j];
					}
					mStartAngles[i] -= 90;
				} else {
					mStartAngles[i] = -90;
				}
				// -----------------------------------------
				// 计算每个扇形区域的百分比中心点
				int result = quadrant(mSweepAngles[i], mStartAngles[i] + 90);
				float[] cp = getCenterPointCoor(result, mSweepAngles[i],
						mStartAngles[i] + 90);
				centerCoor[i][0] = cp[0];
				centerCoor[i][1] = cp[1];
				// -----------------------------------------
				float[] lp = getLinePointCoor(mSweepAngles[i],
						mStartAngles[i] + 90);// 与圆形之间的连接坐标
				lineCoor[i][0] = lp[0];
				lineCoor[i][1] = lp[1];
			}
			startDraw = true;
			this.invalidate();
		}
	}

	/**
	 * 
	 * @Method: quadrant
	 * @Description: 获取每一个扇形区域的中心线在哪个象限
	 * @param angle
	 *            --> 扇形区域的角度(2倍中心角)
	 * @param startX
	 *            --> 与起始点(正上方)夹角
	 * @return 1-第一象限;2-第二象限;3-第三象限;4-第四象限;5-中心线在正右方;6-中心线在正下方;7-中心线在正左方; 0-错误;
	 */
	private int quadrant(float angle, float startX) {
		// The midline is startX + angle/2, in degrees clockwise from the top. Exact axis values
		// are tested first because the open ranges below exclude them. A midline of 0, or 360 and
		// beyond, returns 0.
		if ((startX + (angle / 2)) == 90) {
			return 5;
		} else if ((startX + (angle / (float) 2)) == 180) {
			return 6;
		} else if ((startX + (angle / (float) 2)) == 270) {
			return 7;
		} else if ((startX + (angle / (float) 2)) > 0
				&& (startX + (angle / (float) 2)) < 90) {
			return 1;
		} else if ((startX + (angle / (float) 2)) > 90
				&& (startX + (angle / (float) 2)) < 180) {
			return 2;
		} else if ((startX + (angle / (float) 2)) > 180
				&& (startX + (angle / (float) 2)) < 270) {
			return 3;
		} else if ((startX + (angle / (float) 2)) > 270
				&& (startX + (angle / (float) 2)) < 360) {
			return 4;
		} else {
			return 0;
		}
	}

	/**
	 * @Method: getCenterPointCoor
	 * @Description: 计算每个扇形区域的中心点坐标
	 * @param curX
	 *            --> 当前扇形的角度
	 * @param lastX
	 *            --> 前面累积的角度
	 */
	private float[] getCenterPointCoor(int quadrant, float curX, float lastX) {
		// Both coordinates start at 0, so a case whose branch conditions all fail, or quadrant 0,
		// yields (0,0).
		float coor[] = new float[2];
		// ---
		switch (quadrant) {
		// On an axis the label lies straight out from the centre, at 0.65 × radius for slices
		// under 180 degrees, else 0.5 × radius.
		case 5:// 中心线在正右方
			if (curX < 180)
				coor[0] = mLeftMargin + mRadius + mFarPointLength;
			else
				coor[0] = mLeftMargin + mRadius * 1.5f;
			coor[1] = mTopMargin + mRadius;
			break;
		case 6:// 中心线在正下方
			coor[0] = mLeftMargin + mRadius;
			if (curX < 180)
				coor[1] = mTopMargin + mRadius + mFarPointLength;
			else
				coor[1] = mTopMargin + mRadius * 1.5f;
			break;
		case 7:// 中心线在正左方
			if (curX < 180)
				coor[0] = mLeftMargin + mRadius - mFarPointLength;
			else
				coor[0] = mLeftMargin + mRadius * 0.5f;
			coor[1] = mTopMargin + mRadius;
			break;
		// For a slice starting at the top, the midline is curX/2, and PI/360 converts curX to that
		// half angle in radians. Example: curX 60 puts the label at centre + (0.65r·sin30,
		// −0.65r·cos30).
		case 1:// 第一象限
			if ((lastX == 0 && ((lastX + curX) < 90)) /* 当前扇形编写位置正好在顶部起始位置 */
					|| (lastX == 0 && ((lastX + curX) < 180)) /* 某一个扇形的角度非常的大,大于90(01/4)而小于180(02/4) */) {
				if (curX < 180) {
					coor[0] = mLeftMargin + mRadius + (float) (mFarPointLength
							* Math.sin((curX) * (double) PI
									/ (double) (2 * 180)));
					coor[1] = mTopMargin + mRadius - (float) (mFarPointLength
							* Math.cos((curX) * (double) PI
									/ (double) (2 * 180)));
				} else {
					coor[0] = mLeftMargin + mRadius + (float) (mCenterPointLength
							* Math.sin((curX) * (double) PI
									/ (double) (2 * 180)));
					coor[1] = mTopMargin + mRadius - (float) (mCenterPointLength
							* Math.cos((curX) * (double) PI
									/ (double) (2 * 180)));
				}
			} else if (((lastX) > 0 && ((lastX + curX) < 90))
					|| ((lastX) > 0 && ((lastX + curX) < 180))) {
				if (curX < 180) {
					coor[0] = mLeftMargin + mRadius + (float) (mFarPointLength
							* Math.sin((lastX + curX / 2) * (double) DOUBLE_PI
									/ (double) (2 * 180)));
					coor[1] = mTopMargin + mRadius - (float) (mFarPointLength
							* Math.cos((lastX + curX / 2) * (double) DOUBLE_PI
									/ (double) (2 * 180)));
				} else {
					coor[0] = mLeftMargin + mRadius + (float) (mCenterPointLength
							* Math.sin((lastX + curX / 2) * (double) DOUBLE_PI
									/ (double) (2 * 180)));
					coor[1] = mTopMargin + mRadius - (float) (mCenterPointLength
							* Math.cos((lastX + curX / 2) * (double) DOUBLE_PI
									/ (double) (2 * 180)));
				}
			}
			break;
		case 2:// 第二象限()
			// Only a slice starting at the top and wider than 180 degrees falls here, so only its
			// else branch can run. 180 − curX/2 is the midline's angle from straight down.
			// Example: curX 200 gives 80, just below the right horizontal.
			if ((lastX == 0 && ((lastX + curX) < 270) && curX > 180)/* 某一个扇形的角度非常的大,大于180(02/4)而小于270(03/4)而且刚刚好就是起始点在上方;只有这一个扇形不会跨越其他象限 */) {
				if (curX < 180) {
					coor[0] = mLeftMargin + mRadius + (float) (mFarPointLength
							* Math.sin(((180 - curX / 2))
									* (double) DOUBLE_PI
									/ (double) (2 * 180)));
					coor[1] = mTopMargin + mRadius + (float) (mFarPointLength
							* Math.cos(((180 - curX / 2))
									* (double) DOUBLE_PI
									/ (double) (2 * 180)));
				} else {
					coor[0] = mLeftMargin + mRadius + (float) (mCenterPointLength
							* Math.sin(((180 - curX / 2))
									* (double) DOUBLE_PI
									/ (double) (2 * 180)));
					coor[1] = mTopMargin + mRadius + (float) (mCenterPointLength
							* Math.cos(((180 - curX / 2))
									* (double) DOUBLE_PI
									/ (double) (2 * 180)));
				}
			} else
			/* 某一个扇形的角度不大,但是加上相邻上一个扇形的角度后超过180(02/4)但是小于270(03/4)了 */
			if (((lastX) > 0 && ((lastX + curX) < 180))
					|| ((lastX) >= 90 && ((lastX + curX) <= 180))
					|| ((lastX) >= 90 && ((lastX + curX) < 270))
					|| ((lastX) > 0 && ((lastX + curX) < 270))
					|| ((lastX) >= 0 && ((lastX + curX) < 360))) {
				// Here the angle is measured past the right horizontal (midline − 90); both
				// offsets are added because the point lies below and to the right of the centre.
				if (curX < 180) {
					coor[0] = mLeftMargin + mRadius + (float) (mFarPointLength
							* Math.cos(((lastX + curX / 2) - 90)
									* (double) DOUBLE_PI
									/ (double) (2 * 180)));
					coor[1] = mTopMargin + mRadius + (float) (mFarPointLength
							* Math.sin(((lastX + curX / 2) - 90)
									* (double) DOUBLE_PI
									/ (double) (2 * 180)));
				} else {
					coor[0] = mLeftMargin + mRadius + (float) (mCenterPointLength
							* Math.cos(((lastX + curX / 2) - 90)
									* (double) DOUBLE_PI
									/ (double) (2 * 180)));
					coor[1] = mTopMargin + mRadius + (float) (mCenterPointLength
							* Math.sin(((lastX + curX / 2) - 90)
									* (double) DOUBLE_PI
									/ (double) (2 * 180)));
				}
			}
			break;
		case 3:// 第三象限()
			// The angle is measured past straight down; x is subtracted because the third case
			// lies below-left. PI/180 is the same factor written as 360/2.
			if (curX < 180) {
				coor[0] = mLeftMargin + mRadius - (float) (mFarPointLength
						* Math.sin(((lastX + curX / 2) - 180) * (double) PI
								/ (double) (360 / 2)));
				coor[1] = mTopMargin + mRadius + (float) (mFarPointLength
						* Math.cos(((lastX + curX / 2) - 180) * (double) PI
								/ (double) (360 / 2)));
			} else {
				coor[0] = mLeftMargin + mRadius - (float) (mCenterPointLength
						* Math.sin(((lastX + curX / 2) - 180) * (double) PI
								/ (double) (360 / 2)));
				coor[1] = mTopMargin + mRadius + (float) (mCenterPointLength
						* Math.cos(((lastX + curX / 2) - 180) * (double) PI
								/ (double) (360 / 2)));
			}
			break;
		case 4:// 第四象限()
			// The angle is measured past the left horizontal; both offsets are subtracted to go up
			// and left of the centre.
			if (curX < 180) {
				coor[0] = mLeftMargin + mRadius - (float) (mFarPointLength
						* Math.cos((lastX + curX / 2 - 270) * (double) DOUBLE_PI
								/ (double) (2 * 180)));
				coor[1] = mTopMargin + mRadius - (float) (mFarPointLength
						* Math.sin((lastX + curX / 2 - 270) * (double) DOUBLE_PI
								/ (double) (2 * 180)));
			} else {
				coor[0] = mLeftMargin + mRadius - (float) (mCenterPointLength
						* Math.cos((lastX + curX / 2 - 270) * (double) DOUBLE_PI
								/ (double) (2 * 180)));
				coor[1] = mTopMargin + mRadius - (float) (mCenterPointLength
						* Math.sin((lastX + curX / 2 - 270) * (double) DOUBLE_PI
								/ (double) (2 * 180)));
			}
			break;
		default:
			break;
		}

		return coor;
	}

	/**
	 * @Method: getLinePointCoor
	 * @Description: 饼状扇形图形和指示线连接点的坐标
	 * @param sweepAngle
	 *            -- 扇形区域的角度
	 * @param lastAngle
	 *            -- 前面累积的角度
	 */
	private float[] getLinePointCoor(float sweepAngle, float lastAngle) {// 与圆形之间的连接坐标
		// coorX is the slice's end angle clockwise from the top, because lastAngle arrives already
		// shifted by 90.
		float coorX = sweepAngle + lastAngle;
		LogUtil.e(TAG, "calcLineCoor() sweepAngle=" + sweepAngle
				+ "; lastAngle=" + lastAngle + "; total=" + coorX);
		// ------
		if (coorX == 90 /* 零点--第一象限 */) {
			return new float[] { mLeftMargin + mRadius * 2, mTopMargin
							+ mRadius };
		} else if (coorX == 180 /* 零点--第二象限 */) {
			return new float[] { mLeftMargin + mRadius,
					mTopMargin + mRadius * 2 };
		} else if (coorX == 270 /* 零点--第三象限 */) {
			return new float[] { mLeftMargin, mTopMargin + mRadius };
		} else if (coorX == 360 || coorX == 0 /* 零点--第四象限 */) {
			return new float[] { mLeftMargin + mRadius, mTopMargin};
		} else if (coorX > 0 && coorX < 90) {// 0-90之间
			return new float[] {
					(float) (mLeftMargin + mRadius + mRadius
							* Math.sin((sweepAngle + lastAngle) * (double) PI / 180)),
					(float) (mTopMargin + mRadius - mRadius
							* Math.cos((sweepAngle + lastAngle) * (double) PI / 180)) };
		} else if (coorX > 90 && coorX < 180) {// 90-180之间
			return new float[] {
					(float) (mLeftMargin + mRadius + mRadius
							* Math.sin((180 - coorX) * (double) PI / 180)),
					(float) (mTopMargin + mRadius + mRadius
							* Math.cos((180 - coorX) * (double) PI / 180)) };
		} else if (coorX > 180 && coorX < 270) {// 180-270之间
			return new float[] {
					(float) (mLeftMargin + mRadius - mRadius
							* Math.cos((270 - coorX) * (double) PI / 180)),
					(float) (mTopMargin + mRadius + mRadius
							* Math.sin((270 - coorX) * (double) PI / 180)) };
		} else if (coorX > 270) {// 270-360之间
			return new float[] {
					(float) (mLeftMargin + mRadius - mRadius
							* Math.sin((360 - coorX) * (double) PI / 180)),
					(float) (mTopMargin + mRadius - mRadius
							* Math.cos((360 - coorX) * (double) PI / 180)) };
		} else {
			// Negative totals or totals beyond 360 return (0,0), so that slice's line runs from
			// the view's corner.
			return new float[] { 0, 0 };
		}
	}
}
