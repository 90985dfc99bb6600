/*
 * Builds a swipeable guide: a ViewPager shows one full-size image per resource id, and a
 * RadioGroup shows one dot per image, with the selected page's dot marked through setSelected. The
 * constructor inflates the layout, adds the dots, then attaches the adapter and the page listener.
 * The inflated layout is never added to this FrameLayout, so callers display the view returned by
 * getGuideView().
 */
package com.obvalin.mobileframe.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvalin.mobileframe.R;

/**
 * 引导页
 */
public class GuideView extends FrameLayout {
	private Context mContext;
	private View mView;
	private ViewPager mVpGuide;
	private RadioGroup mRgPoint;
	private ImageView mImageView;
	/**
	 * These are the resource ids of the guide images. The array's length sets both the page count
	 * and the number of dots, and it must not be empty, because setup selects the first dot.
	 */
	private final int[] mImageResAry;

	/**
	 * 
	 * @param context
	 * @param imageResAry
	 *            引导页图片
	 */
	public GuideView(Context context, int[] imageResAry) {
		super(context);
		mContext = context;
		mImageResAry = imageResAry;
		mView = View.inflate(mContext, R.layout.guideview, null);
		mVpGuide = (ViewPager) mView.findViewById(R.id.vpGuide_splash);
		mRgPoint = (RadioGroup) mView.findViewById(R.id.rgPoint_splash);
		initPoint();
		mVpGuide.setAdapter(mGuidePagerAdapter);
		mVpGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Child i of the RadioGroup is the dot for page i, since initPoint adds the dots
				// in array order.
				for (int i = 0; i < mImageResAry.length; i++) {
					if (i == position) {
						mRgPoint.getChildAt(position).setSelected(true);
					} else {
						mRgPoint.getChildAt(i).setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * 初始化引导页指示点
	 */
	private void initPoint() {
		for (int i = 0; i < mImageResAry.length; i++) {
			RadioButton rb = new RadioButton(mContext);
			rb.setBackgroundDrawable(null);
			rb.setClickable(false);
			// Each dot is 25 pixels wide, because LayoutParams sizes are in pixels.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(25,
					RadioGroup.LayoutParams.WRAP_CONTENT);
			rb.setButtonDrawable(R.drawable.point_selector);
			rb.setSelected(false);
			mRgPoint.addView(rb, params);
		}
		mRgPoint.getChildAt(0).setSelected(true);
	}

	public View getGuideView() {
		return mView;
	}

	/**
	 * Returns the ImageView the adapter created last; the ViewPager also builds the pages next to
	 * the visible one.
	 */
	public View getCurrentView() {
		return mImageView;
	}

	private PagerAdapter mGuidePagerAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mImageResAry.length;
		}

		@Override
		public boolean isViewFromObject(View v1, Object v2) {
			// instantiateItem returns the ImageView itself as the page key, so the match is by
			// identity.
			return v1 == v2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			mImageView = new ImageView(mContext);
			mImageView.setImageResource(mImageResAry[position]);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Only the last page gets a click listener, and that listener acts on whatever view
			// the mImageView field holds at tap time.
			if (position == mImageResAry.length - 1) {
				mImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mImageView.setClickable(false);
					}
				});
			}
			container.addView(mImageView);
			return mImageView;
		}
	};
}
