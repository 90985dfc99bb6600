/*
 * A frame layout for one photo item that fills a thumbnail, a user name, an address and a play
 * badge found among its inflated children. It can also force itself to a square size for one
 * measure pass. The child views are looked up in onFinishInflate, so the show and hide methods
 * need inflation to have finished. setRequiredWidth arms the square size, and onMeasure applies it
 * once and then clears the flag.
 */
package com.cmcc.nqweather.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class MeituItemGroup extends FrameLayout {
	
	/**
	 * Set by setRequiredWidth and cleared by the next onMeasure, so the square size applies to a
	 * single measure pass.
	 */
	private boolean isCustomMeasure;
	private int requiredWidth;
	private ImageView img;
	private TextView txtName;
	private TextView txtAddr;
	private ImageView imgThumbnailPlay;
	private Drawable mDefaultDrawable;

	public MeituItemGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MeituItemGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MeituItemGroup(Context context) {
		super(context);
		init();
	}

	private void init(){
		mDefaultDrawable = new ColorDrawable(Color.parseColor("#e5f7ff"));
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		img = (ImageView) findViewById(R.id.img_meity_thumbnail);
		txtName = (TextView) findViewById(R.id.txt_meitu_item_username);
		txtAddr = (TextView) findViewById(R.id.txt_meitu_item_address);
		imgThumbnailPlay = (ImageView) findViewById(R.id.img_thumbnail_play);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The normal measure runs first so the children are measured, and then the item's own size
		// is overridden: a requiredWidth of 300 gives a 300x300 item.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (isCustomMeasure) {
			setMeasuredDimension(requiredWidth, requiredWidth);
			isCustomMeasure = false;
		}
	}

	/**
	 * Passing false only clears the flag and keeps the old width. invalidate requests a redraw,
	 * not a new measure pass, so the square size takes effect at the next measure the layout
	 * performs.
	 */
	public void setRequiredWidth(boolean isCustomMeasure, int requiredWidth) {
		this.isCustomMeasure = isCustomMeasure;
		if (this.isCustomMeasure) {
			this.requiredWidth = requiredWidth;
			invalidate();
		}
	}
	
	public void showDefaultImage() {
		img.setImageDrawable(mDefaultDrawable);
	}
	
	/**
	 * A null uri leaves the current image unchanged. The transformation returns the source bitmap
	 * as is, and its fixed key becomes part of Picasso's cache key for this request.
	 */
	public void showImageFromUri(String uri) {
		if (uri != null) {
			Picasso.with(getContext())
					.load(Uri.parse(uri))
					.placeholder(mDefaultDrawable)
					.error(mDefaultDrawable)
					.config(Bitmap.Config.ARGB_8888)
					.transform(new Transformation() {
						
						@TargetApi(Build.VERSION_CODES.KITKAT)
						@Override
						public Bitmap transform(Bitmap source) {
							return source;
						}
						
						@Override
						public String key() {
							return "transform";
						}
					})
					.into(img);
			
			
		}
	}
	
	/**
	 * A null name leaves the previous text in place; showAddr treats a null address the same way.
	 */
	public void showName(String name) {
		if (name != null) {
			txtName.setText(name);
		}
	}
	
	public void showAddr(String addr) {
		if (addr != null) {
			txtAddr.setText(addr);
		}
	}
	
	public void showImgPlay() {
		imgThumbnailPlay.setVisibility(View.VISIBLE);
	}
	
	public void hideImgPlay() {
		imgThumbnailPlay.setVisibility(View.GONE);
	}
}
