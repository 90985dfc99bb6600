/*
 * Shows a paging carousel of images loaded by URL, with a row of dot indicators, and moves to the
 * next page every four seconds. setImageResources builds one dot per URL and a pager adapter that
 * loads each page with Picasso, then starts the timer. The timer runnable, the touch listener and
 * the page-change listener share mImageIndex and mPointViews. Touching the pager stops the timer,
 * and lifting the finger or the pager coming to rest restarts it. Each page selection moves the
 * highlight to the matching dot, and the pager's internal scroller is swapped by reflection so the
 * timer can set a duration on it.
 */
package com.cmcc.nqweather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmcc.nqweather.R;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ImageCycleView extends LinearLayout {
	private FixedSpeedScroller mScroller;
	private ViewPager mAdvPager = null;
	private ImageCycleAdapter mAdvAdapter;
	private ImageView mPointView = null;
	private ImageView[] mPointViews = null;
	private ViewGroup mGroup;
	
	/**
	 * Index of the page the timer goes to next; onPageSelected keeps it in step with user swipes,
	 * so the timer continues from the page on screen.
	 */
	private int mImageIndex = 0;
	/**
	 * Screen density, used to convert the dot size and margins from dp to pixels.
	 */
	private float mScale;
	private Context mContext;
	/**
	 * Bound to the looper of the thread that constructs the view; it runs the auto-advance task.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shown as the placeholder and on load error for every page.
	 */
	private Drawable mDefaultDrawable;
	private CubeTransformer mTransformer;

	public ImageCycleView(Context context) {
		this(context, null);
	}

	@SuppressLint("NewApi")
	public ImageCycleView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScale = dm.density;
		LayoutInflater.from(context).inflate(R.layout.focus_cycle_view, this);
		mAdvPager = (ViewPager) findViewById(R.id.adv_pager);
		mAdvPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		mAdvPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any event other than ACTION_UP stops the timer, so the carousel does not advance
				// during a drag; returning false leaves the event to the pager so swiping still
				// works.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					startImageTimerTask();
					break;
				default:
					stopImageTimerTask();
					break;
				}
				return false;
			}
		});
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
		mDefaultDrawable = new ColorDrawable(Color.parseColor("#e5f7ff"));
		// Replace the pager's private scroller so the page switch speed can be controlled
		try {
			// If the field is missing or cannot be set, the exception is only printed and the
			// pager keeps its own scroller.
			Field mField=ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller=new FixedSpeedScroller(mAdvPager.getContext(), new AccelerateInterpolator());
            mField.set(mAdvPager, mScroller);
        } catch (NoSuchFieldException ff) {
        	ff.printStackTrace();
		} catch (IllegalAccessException f) {
			f.printStackTrace();
		} catch (IllegalArgumentException f) {
			f.printStackTrace();
		}
	}
	
	
	public void setPageTransformer(ViewPager.PageTransformer pageTransformer) {
		mAdvPager.setPageTransformer(true, pageTransformer);
	}

	/**
	 * Rebuilds the dots and the adapter from scratch for the given URLs, so calling it again
	 * replaces the previous set. The first dot starts highlighted, matching page 0.
	 */
	public void setImageResources(List<String> imageUrlList, ImageCycleViewListener imageCycleViewListener) {
		mGroup.removeAllViews();
		final int imageCount = imageUrlList.size();

		mPointViews = new ImageView[imageCount];
		for (int i = 0; i < imageCount; i++) {
			mPointView = new ImageView(mContext);
			// Dots are 5dp square with 3dp margins and padding, rounded to the nearest pixel: at
			// density 2.0 the size is (int)(10+0.5)=10 px and the margin is (int)(6+0.5)=6 px.
			final int imageParams = (int) (mScale * 5 + 0.5f);
			final int imagePadding = (int) (mScale * 3 + 0.5f);
			LayoutParams lp = new LayoutParams(imageParams, imageParams);
			lp.setMargins(imagePadding, imagePadding, imagePadding, imagePadding);
			mPointView.setLayoutParams(lp);
			mPointView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

			mPointViews[i] = mPointView;
			if (i == 0) {
				mPointViews[i].setBackgroundResource(R.drawable.point02);
			} else {
				mPointViews[i].setBackgroundResource(R.drawable.point01);
			}

			mGroup.addView(mPointViews[i]);
		}
		Log.e("imageUrlList", imageUrlList.size() + "");
		mAdvAdapter = new ImageCycleAdapter(mContext, imageUrlList, imageCycleViewListener);
		mAdvPager.setAdapter(mAdvAdapter);
		// Asks the pager to retain up to this many pages on each side of the current one, which is
		// enough to hold all of them.
		mAdvPager.setOffscreenPageLimit(imageUrlList.size());
		startImageTimerTask();
	}
	public void startImageCycle() {
		startImageTimerTask();
	}
	public void pushImageCycle() {
		stopImageTimerTask();
	}
	/**
	 * Removing first leaves at most one pending advance, so repeated calls from touch and
	 * scroll-idle events restart the 4000 ms countdown instead of stacking tasks.
	 */
	private void startImageTimerTask() {
		stopImageTimerTask();
		mHandler.postDelayed(mImageTimerTask, 4000);
	}

	private void stopImageTimerTask() {
		mHandler.removeCallbacks(mImageTimerTask);
	}

	/**
	 * Advances one page and wraps to 0 after the last: with three images the index goes 1, 2, 0.
	 * It does nothing before setImageResources has created the dots. It does not reschedule
	 * itself; the next run is posted when the page move settles to idle and
	 * onPageScrollStateChanged calls startImageTimerTask.
	 */
	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			if (null != mPointViews) {
				mImageIndex++;
				if (mImageIndex == mPointViews.length) {
					mImageIndex = 0;
				}
			}else{
				return;
			}
			mAdvPager.setCurrentItem(mImageIndex);
			mScroller.setmDuration(300);
		}
	};

	/**
	 * Loads one page per URL; the adapter pools ImageViews removed in destroyItem and reuses them
	 * in the next instantiateItem.
	 */
	private class ImageCycleAdapter extends PagerAdapter {

		private ArrayList<ImageView> mImageViewCacheList;

		private List<String> mAdList = new ArrayList<String>();

		private ImageCycleViewListener mImageCycleViewListener;

		private Context mContext;

		public ImageCycleAdapter(Context context, List<String> adList, ImageCycleViewListener imageCycleViewListener) {
			this.mContext = context;
			this.mAdList = adList;
			this.mImageCycleViewListener = imageCycleViewListener;
			mImageViewCacheList = new ArrayList<ImageView>();
		}

		@Override
		public int getCount() {
			return mAdList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			Log.e("position", position+"");
			String imageUrl = mAdList.get(position);
			ImageView imageView = null;
			// Only newly created views get layout params here; a pooled view keeps the params it
			// already has.
			if (mImageViewCacheList.isEmpty()) {
				imageView = new ImageView(mContext);
				LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(lp);
			} else {
				imageView = mImageViewCacheList.remove(0);
			}

			// The click listener is set again on each bind, so a reused view reports its current
			// position.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(position, v);
					}
				}
			});
			imageView.setTag(imageUrl);
			container.addView(imageView);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        // Picasso shows mDefaultDrawable until the URL loads, and keeps it if the load fails.
	        Picasso.with(mContext)
					.load(imageUrl)
					.placeholder(mDefaultDrawable)
					.error(mDefaultDrawable)
					.into(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			container.removeView(view);
			mImageViewCacheList.add(view);
		}

	}

	/**
	 * onImageClick receives the clicked page position and view; the listener passed to
	 * setImageResources may be null.
	 */
	public static interface ImageCycleViewListener {

		public void onImageClick(int position, View v);
		
		public void displayImage(String imageURL, ImageView imageView);
	}

	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// The timer restarts only when the pager settles to idle, so the countdown begins
			// after a swipe or an automatic move has finished.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				startImageTimerTask();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Syncs the timer index with the page on screen, so the next auto-advance continues
			// from a page the user chose; the selected dot gets point02 and every other dot gets
			// point01.
			mImageIndex = position;
			mPointViews[position].setBackgroundResource(R.drawable.point02);
			for (int i = 0; i < mPointViews.length; i++) {
				if (position != i) {
					mPointViews[i].setBackgroundResource(R.drawable.point01);
				}
			}
		}
	};
}
