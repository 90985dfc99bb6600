/*
 * Loads a photo from a file path or a content URI and fits it to the screen width. The user can
 * then lay one weather watermark, one sticker and up to eight text-and-emoji tags over it, and
 * save or share the result. Weather text is read once from the local database into fields, and
 * onItemClick later copies those fields into the inflated watermark layout. The bottom bar
 * switches between the operation buttons and a horizontal list whose meaning depends on
 * operateFlag, which the watermark or sticker button sets before an item can be picked. Overlays
 * are dragged through TouchListener, and a tap opens deleteDialog, which removes the view and
 * resets the matching flag or counter.
 */
package com.cmcc.nqweather;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.nqweather.adapter.WatermarkAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.db.DBHelper;
import com.cmcc.nqweather.share.ShareUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.view.HorizontalListView;
import com.cmcc.nqweather.view.StickerView;
import com.cmcc.nqweather.view.TagsDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WatermarkActivity extends BaseActivity implements View.OnClickListener , AdapterView.OnItemClickListener,TagsDialog.OnDialogListener{
	private FrameLayout mWatermarkArea = null;
	private FrameLayout mStickerArea = null;
	private LinearLayout mOperLayout = null;
	private ImageView mOriginalBitmapIv = null;	
	private LinearLayout mOperItemLayout = null;
	private HorizontalListView mListView = null;
	private StickerView mStickerView = null;
	/**
	 * bitmap holds the image decoded from a file path (type 1) and orignBitmap the one decoded
	 * from a URI (type 2); onDestroy recycles whichever of them is non-null.
	 */
	private Bitmap bitmap,orignBitmap;
	private Uri mUri = null;
	private String mOriginalImgUrl = null;
	private WatermarkAdapter mAdapter = null;	
	/**
	 * Set to 1 by the watermark button and to 2 by the sticker button; onItemClick reads it to
	 * decide what the tapped list position means, and while it is 0 a pick adds nothing.
	 */
	private int operateFlag = 0;
	/**
	 * Only one sticker and one watermark may be present at a time; these flags block the buttons
	 * until deleteDialog removes the overlay and clears the flag.
	 */
	private boolean addSticker = false;
	private boolean addWatermark = false;
	/**
	 * Width and height as they appear after EXIF rotation, so for 90 or 270 degrees they are the
	 * file's height and width swapped.
	 */
	private int mBitmapDegree,mBitmapHeight,mBitmapWidth;
	/**
	 * Number of tag views currently in mWatermarkArea; addTag raises it, deleting a tag lowers it,
	 * and the label button refuses once it exceeds 7.
	 */
	private int tagCount = 0;
	private TagsDialog tagsDialog = null;	
	private String currDate,currDay,currTime,currCity,currTemp;
	private static final String mShareContent = "#和天气水印相机#和你在一起！下载地址: " + AppConstants.APP_DOWNLOAD_URL;
	private ShareUtil shareUtil = null;
	
	/**
	 * Stays 0 when no row for the current day is found, in which case getWeatherSignDrawable
	 * returns null and styles 0 to 4 show no icon.
	 */
	private int weatherSignResId = 0;
	/**
	 * Index 0, 1 and 2 hold the following three days in order, filled by loadWeatherInfo from the
	 * rows labelled tomorrow, the day after and the day after that.
	 */
	private int[] forcasrWeatherSignId = new int[3];
	private String[] forcastTemp = new String[3];
	private String[] weekday = new String[3];
	// 水印图片素材  
	private int[] mWatermarks = {
			R.drawable.style_double_sheep,
			R.drawable.style_gohome,
			R.drawable.style_gotravel,
			R.drawable.watermark_style_2015_selector,
			R.drawable.watermark_style_sheep_selector,
			R.drawable.watermark_style_way_selector,
			R.drawable.watermark_style_morning_selector,
			R.drawable.watermark_style_night_selector	
	};
	
	/**
	 * Parallel to mWatermarks: the list shows mWatermarks[i] and a tap at position i inflates
	 * mWatermarksResId[i], so both arrays must keep the same length and order. Positions 3 and 4
	 * share one layout, as do 6 and 7, and onItemClick fills them differently.
	 */
	private int mWatermarksResId[] = {
			R.layout.watermark_doublesheep_layout,
			R.layout.watermark_gohome_layout,
			R.layout.watermark_gotravel_layout,
			R.layout.watermark_2015_layout,
			R.layout.watermark_2015_layout,
			R.layout.watermark_way_layout,
			R.layout.watermark_night_layout,
			R.layout.watermark_night_layout
	};
	
	/**
	 * Thumbnails shown in the list for sticker mode; a tap at position i places the image
	 * mStickersResId[i], so the two arrays must stay aligned.
	 */
	private int[] mStickers = {
			R.drawable.sticker_choice,
			R.drawable.sticker_plane,
			R.drawable.sticker_quality,
			R.drawable.sticker_camera,
			R.drawable.sticker_compass,
			R.drawable.sticker_ufo
	};
	
	private int[] mStickersResId = {
			R.drawable.ico_sticker_choice,
			R.drawable.ico_sticker_plane,
			R.drawable.ico_sticker_quality,
			R.drawable.ico_sticker_camera,
			R.drawable.ico_sticker_compass,
			R.drawable.ico_sticker_ufo
	};
	
	
	/**
	 * The intent's type picks the loader: 1 decodes the file at "url", 2 decodes the content at
	 * "uri", and any other value shows no photo. Weather data is loaded after the image so the
	 * overlay fields are ready before the user can open any list.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOriginalImgUrl = getIntent().getStringExtra("url");
        mUri = getIntent().getParcelableExtra("uri");
        setContentView(R.layout.watermark_layout);
        initView();        
        int type = getIntent().getIntExtra("type", 0);
        if(type == 1){
        	loadOriginalImage();
		}else if (type == 2){
			setUpCrop();
		}

        loadWeatherInfo();
        
		MobclickAgent.onEvent(mContext, "watermarkpage_pv");
		EventStatisticsUtil.onEvent("watermarkpage_pv");

    }
	
	
	
	
	
	
	/**
	 *  初始化view组件
	 */
	private void initView(){
	  	mWatermarkArea = (FrameLayout) findViewById(R.id.watermark_area_layout); 
	  	mStickerArea = (FrameLayout) findViewById(R.id.sticker_area_layout); 
	  	mOperLayout = (LinearLayout) findViewById(R.id.operate_layout);
	  	mOriginalBitmapIv = (ImageView) findViewById(R.id.original_bitmap_iv);
	  	mOperItemLayout = (LinearLayout) findViewById(R.id.oper_item_layout);
	  	mListView = (HorizontalListView) findViewById(R.id.stickers_lv);
	  	// Enabled here so the watermark area can be captured later; saveWatermark enables it again
	  	// and rebuilds the cache before reading it.
	  	mWatermarkArea.setDrawingCacheEnabled(true);
	  	
	  	findViewById(R.id.back_iv).setOnClickListener(this);
	  	findViewById(R.id.share_iv).setOnClickListener(this); 
	  	findViewById(R.id.save_iv).setOnClickListener(this);
	  	findViewById(R.id.watermark_btn).setOnClickListener(this);
	  	findViewById(R.id.label_btn).setOnClickListener(this);
	  	findViewById(R.id.sticker_btn).setOnClickListener(this);
	  	findViewById(R.id.hide_iv).setOnClickListener(this);
	  	
	  	mListView.setOnItemClickListener(this);
	  	mAdapter = new WatermarkAdapter(mContext);
	  	mListView.setAdapter(mAdapter);
	  	
	  	// The dialog calls back into addTag through this listener when the user confirms a label.
	  	tagsDialog = new TagsDialog(this);
	  	tagsDialog.setListener(this);
	  }
	
	/**
	 * 载入原始图片
	 */
	private void loadOriginalImage(){	
		// A bounds-only decode first reads the size without allocating pixels, then a second
		// decode with a sample size loads the scaled image.
		mBitmapDegree = ImageUtil.readPictureDegree(mOriginalImgUrl);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mOriginalImgUrl, options);
		// A 90 or 270 degree EXIF rotation means the stored image is sideways, so width and height
		// are swapped. For example, a 4000x3000 file tagged 90 is treated as 3000 wide and 4000
		// high.
		if(mBitmapDegree == 90 || mBitmapDegree == 270){
			mBitmapHeight = options.outWidth;
			mBitmapWidth = options.outHeight;
		}else {
			mBitmapHeight = options.outHeight;
			mBitmapWidth = options.outWidth;	
		}
		
		LogUtil.d(TAG, "loadOriginalImage()--> BitmapDegree="+mBitmapDegree+"; mBitmapWidth="+mBitmapWidth+"; mBitmapHeight="+mBitmapHeight);
		int w = getResources().getDimensionPixelSize(R.dimen.watermark_least_width);
		int h = getResources().getDimensionPixelSize(R.dimen.watermark_least_height);
		// Both rotated dimensions must reach the minimum resources; otherwise a toast is shown and
		// finishActivity is called without decoding pixels.
		if(mBitmapWidth >= w && mBitmapHeight >= h){
			options.inSampleSize = ImageUtil.getInSampleSize(mActivity, mBitmapWidth, mBitmapHeight, mBitmapDegree);
			LogUtil.d(TAG, "loadOriginalImage()--> options.inSampleSize="+options.inSampleSize);
			// The same options object is reused, so inJustDecodeBounds must be reset or
			// decodeStream would again return only bounds.
			options.inJustDecodeBounds = false;
	        options.inPurgeable = true;
	        FileInputStream fis = null;
	        try {
	        	fis = new FileInputStream(mOriginalImgUrl);
				bitmap = BitmapFactory.decodeStream(fis, null, options);
				// Capping happens before rotation, so the 720 limit applies to the stored width. A
				// sideways 1440x1080 decode becomes 720x540 and then 540x720 after rotating.
				bitmap = compress(bitmap);
				LogUtil.d(TAG, "loadOriginalImage()--> after decode：bitmapW="+bitmap.getWidth()+"; bitmapH="+bitmap.getHeight());
		        bitmap = ImageUtil.rotaingImageView(mBitmapDegree, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try{
					if(fis != null){
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	               
	        
	        if(bitmap!=null){
	        	FrameLayout.LayoutParams lp = (LayoutParams) mOriginalBitmapIv.getLayoutParams();
	        	int screenW = getWindowManager().getDefaultDisplay().getWidth();
      	        lp.width = screenW;
      	        // Height keeps the bitmap's aspect ratio at full screen width, e.g. a 720x960
      	        // bitmap on a 1080-pixel screen gives 1080/720*960 = 1440.
      	        lp.height = (int) ((float) screenW / bitmap.getWidth() * bitmap.getHeight());    	        
	        	mOriginalBitmapIv.setImageBitmap(bitmap);	
	        	mOriginalBitmapIv.setLayoutParams(lp);
	        }
		}else{
			ToastUtil.show(mContext, R.string.imgIsTooSmall);
			AppManager.getInstance().finishActivity();
		}
	}
	
	/**
	 * 载入裁剪后图片
	 */
	private void setUpCrop(){	
		InputStream inputStream = null;
		try{
		// With a null URI nothing is decoded and the image view stays empty.
		if(mUri != null) { 
			inputStream = getContentResolver().openInputStream(mUri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, opt);
            inputStream.close();
            float realWidth = opt.outWidth;
            // 获取屏幕的宽度  
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int diveceWidth = dm.widthPixels;
            // Integer sample size from the width ratio, truncated. A 2400-pixel image on a
            // 1080-pixel screen gives 2.22, so 2; a narrower image gives 0, which is raised to 1.
            int inSampleSize = (int) (realWidth / diveceWidth);
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // inSampleSize表示缩略图大小为原始图片大小的几分之一，若该值为3，则取出的缩略图的宽和高都是原始图片的1/3，图片大小就为原始大小的1/9
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
            newOpts.inSampleSize = inSampleSize;
            // The first stream was consumed by the bounds-only decode and closed, so a fresh
            // stream is opened for the real decode.
            inputStream = getContentResolver().openInputStream(mUri);
            orignBitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
            orignBitmap = compress(orignBitmap);
            inputStream.close();
            
            // After capping to 720 wide, the bitmap is scaled by a matrix to exactly the device
            // width, e.g. 720 to 1080 with scale 1.5, replacing orignBitmap with the resized copy.
            float scale = (float) AppUtil.deviceWidthPX(mContext) / orignBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); //长和宽放大缩小的比例
            Bitmap resizeBmp = android.graphics.Bitmap.createBitmap(orignBitmap, 0, 0, orignBitmap.getWidth(), orignBitmap.getHeight(), matrix, true);	            
            orignBitmap = resizeBmp;
            
        	if(orignBitmap!=null){
        		FrameLayout.LayoutParams lp = (LayoutParams) mOriginalBitmapIv.getLayoutParams();	            	
	  	        int screenW = getWindowManager().getDefaultDisplay().getWidth();
	  	        lp.width = screenW;
	  	        lp.height = (int) ((float) screenW / orignBitmap.getWidth() * orignBitmap.getHeight());
	        	mOriginalBitmapIv.setLayoutParams(lp);	        	
        		mOriginalBitmapIv.setImageBitmap(orignBitmap);
            }else{
            	finish();
            }
        }
		}catch (Exception e) {
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			// Any failure while opening, decoding or scaling closes the stream if it is open,
			// shows a failure toast and calls finishActivity.
			ToastUtil.show(mContext, getString(R.string.pick_fail));
			AppManager.getInstance().finishActivity();
		}
	}
	
	
	/**
	 * Fills the current-day fields and the three forecast slots from weather rows for the current
	 * city, ordered by forecast date. Each row is matched by its "day" label, so a label that is
	 * absent leaves its slot at the default value.
	 */
	private void loadWeatherInfo(){
		// 获取当天的城市、时间、温度  
		currCity = Globals.sCurrentCityShowName;
		Date date = new Date(System.currentTimeMillis());		
		// Three renderings of the same moment: date and time for styles 5 to 7, date only for
		// styles 0 to 4, and time alone.
		currDate = DateUtil.formatTime(date, "yyyy.MM.dd   HH:mm");
		currDay = DateUtil.formatTime(date, "yyyy.MM.dd");
		currTime = DateUtil.formatTime(date, "HH:mm");
		DBHelper db = new DBHelper(this);
		Cursor c = db.query("weather", DBHelper.WEATHER_PROJECTION, "regionName='"+Globals.sCurrentCity+"'", null, "forcastDate");
		while (c.moveToNext()) {
		  String day = c.getString(c.getColumnIndex("day")); 
		  if("今天".equals(day)){
			  String curr = c.getString(c.getColumnIndex("currentTemp"));
			  String low = c.getString(c.getColumnIndex("lowTemp"));
			  // Falls back to the low temperature when the current reading is empty.
			  currTemp = StringUtil.isEmpty(curr)?low:curr;		
			  int signId = c.getInt(c.getColumnIndex("weatherSign"));
			  weatherSignResId = ImageUtil.getTrendWeatherDayIcon(2,signId);
			 
		  }
		  if("明天".equals(day)){
			  String time = c.getString(c.getColumnIndex("forcastDate"));
			  String low = c.getString(c.getColumnIndex("lowTemp"));
			  String high = c.getString(c.getColumnIndex("highTemp"));
			  int signId = c.getInt(c.getColumnIndex("weatherSign"));
			  // Forecast text is built as "low℃~high℃", and the weekday comes from the row's
			  // forecast date.
			  forcasrWeatherSignId[0] = ImageUtil.getTrendWeatherDayIcon(2,signId);
			  forcastTemp[0] = low+"℃~"+high+"℃";
			  weekday[0] = DateUtil.getWeekDayByTime(time);
		  }
		  if("后天".equals(day)){
			  String time = c.getString(c.getColumnIndex("forcastDate"));
			  String low = c.getString(c.getColumnIndex("lowTemp"));
			  String high = c.getString(c.getColumnIndex("highTemp"));
			  int signId = c.getInt(c.getColumnIndex("weatherSign"));
			  forcasrWeatherSignId[1] = ImageUtil.getTrendWeatherDayIcon(2,signId);
			  forcastTemp[1] = low+"℃~"+high+"℃";
			  weekday[1] = DateUtil.getWeekDayByTime(time);
		  }
		  if("大后天".equals(day)){
			  String time = c.getString(c.getColumnIndex("forcastDate"));
			  String low = c.getString(c.getColumnIndex("lowTemp"));
			  String high = c.getString(c.getColumnIndex("highTemp"));
			  int signId = c.getInt(c.getColumnIndex("weatherSign"));
			  forcasrWeatherSignId[2] = ImageUtil.getTrendWeatherDayIcon(2,signId);
			  forcastTemp[2] = low+"℃~"+high+"℃";
			  weekday[2] = DateUtil.getWeekDayByTime(time);
		  }		  
		}
		c.close();
		db.close();
	}

	/**
	 * Share and save both capture mWatermarkArea; the watermark and sticker buttons only reveal
	 * the list after setting operateFlag and loading the matching thumbnails into the adapter.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:// 返回按钮
			AppManager.getInstance().finishActivity();
			break;

		case R.id.share_iv:// 分享按钮
			MobclickAgent.onEvent(mContext, "card_share_pv");
			EventStatisticsUtil.onEvent("card_share_pv");
			// Re-enables the share button once the queued message runs on the main thread, after
			// the steps below finish.
			final Handler shareHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {					
					TextView tv = (TextView) findViewById(R.id.share_iv);
					tv.setClickable(true);								
					super.handleMessage(msg);
				}	
			};
			// Disabled first so a second tap cannot start another capture while this one is in
			// progress.
			findViewById(R.id.share_iv).setClickable(false);
            
            // Sticker editing is turned off before the screenshot is taken.
            if(mStickerView!=null){           	            	
            	mStickerView.setEditable(false);            	
            }	            
			String imagePath = ImageUtil.takeScreenshot(mActivity,mWatermarkArea);
			Intent intent = new Intent(mContext, MeituShareActivity.class);
			intent.putExtra("imagePath", imagePath);
			intent.putExtra("type", 0);
			startActivity(intent);
            shareHandler.sendEmptyMessage(0);
			// The share screen is started before finishActivity is called, so the captured path is
			// handed over first.
			AppManager.getInstance().finishActivity();
			break;
			
		case R.id.save_iv:// 保存按钮
			MobclickAgent.onEvent(mContext, "card_safe_pv");
			EventStatisticsUtil.onEvent("card_safe_pv");
			saveWatermark();
			break;
			
		case R.id.watermark_btn:// 水印按钮
			if(addWatermark){
				ToastUtil.show(mContext,R.string.tips_only_add_one_watermark);
			}else{
				operateFlag = 1;
				// The adapter shows the watermark thumbnails, and the positions it reports index
				// into mWatermarksResId.
				mAdapter.setData(mWatermarks);
				mAdapter.notifyDataSetChanged();
				showStickers();
				MobclickAgent.onEvent(mContext, "option_wathermark_pv");
				EventStatisticsUtil.onEvent("option_wathermark_pv");				
			}		
			break;
			
		case R.id.label_btn:// 标签按钮
			// tagCount runs from 0, so this allows adds while it is 0 to 7, which means eight tags
			// at most.
			if(tagCount > 7){
				ToastUtil.show(mContext,R.string.tips_only_add_eight_labels);
			}else{
				if(tagsDialog != null && !tagsDialog.isShowing()){
					// Cleared before showing so a reopened dialog does not keep the previous
					// label.
					tagsDialog.clear();
					tagsDialog.show();
				}
				MobclickAgent.onEvent(mContext, "option_label_pv");
				EventStatisticsUtil.onEvent("option_label_pv");				
			}
			break;
			
		case R.id.sticker_btn:// 贴纸按钮
			if(addSticker){
				ToastUtil.show(mContext,R.string.tips_only_add_one_sticker);
			}else{
				operateFlag = 2;
				mAdapter.setData(mStickers);
				mAdapter.notifyDataSetChanged();
				showStickers();
				MobclickAgent.onEvent(mContext, "option_tiezhi_pv");
				EventStatisticsUtil.onEvent("option_tiezhi_pv");
				
			}
			break;
			
		case R.id.hide_iv:// 隐藏列表
			showOper();
			break;
		}
	}

	@Override
	public void addTag(final String txt,final List<HashMap<String, Integer>> emojiList) {
		// Builds a centred label whose text is txt with each '|' replaced by the next emoji image
		// from emojiList in order. The list needs at least as many entries as there are '|'
		// characters, or get throws.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		TextView tagView = new TextView(mContext);
		tagView.setGravity(Gravity.CENTER_VERTICAL);
		tagView.setBackgroundResource(R.drawable.bg_label_layer);	
		LogUtil.d(TAG, "addTag()--> txt="+txt);
		int eIndex = 0;
		for(int i = 0; i< txt.length(); i++) {
			 char c = txt.charAt(i);
			 // The '|' character stays in the text but is drawn as the emoji bitmap through an
			 // ImageSpan covering that one character.
			 if(c == '|'){
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),emojiList.get(eIndex).get("emojiResId"));
				ImageSpan imageSpan = new ImageSpan(mContext, bitmap);   
				SpannableString spannableString = new SpannableString("|");   
				spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tagView.append(spannableString);				
				eIndex++;
			 }else{
			     StringBuffer sb = new StringBuffer(); 
			     sb.append(c); 
			     tagView.append(sb.toString()); 
			 }
		} 
		
		// Dragging goes through TouchListener, which returns true and so consumes the touch; a tap
		// reaches this click listener only through its performClick.
		tagView.setOnTouchListener(new TouchListener());
		tagView.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View view) {
				deleteDialog(view,getString(R.string.labels));
			}
		});	
		// Tags go into mWatermarkArea, so they are part of both the saved image and the shared
		// screenshot.
		mWatermarkArea.addView(tagView, lp);
		tagCount++;
		MobclickAgent.onEvent(mContext, "option_add_label_pv");
		EventStatisticsUtil.onEvent("option_add_label_pv");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hides the list first, then, depending on operateFlag, either inflates the watermark
		// layout for this position and fills it from the weather fields, or creates a StickerView
		// from mStickersResId.
		showOper();
		if(operateFlag == 1){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;			
			// Inflated without a parent; the centred layout params are applied when it is added
			// below.
			View addView = getLayoutInflater().inflate(mWatermarksResId[position], null);
			onEventwatermark(position);
			Drawable drawable;
			switch (position) {
			case 0:				
				// setCompoundDrawables draws nothing unless the drawable has bounds. Without the
				// setBounds call in getWeatherSignDrawable, the weather icon in styles 0–4 would not appear.
				drawable = getWeatherSignDrawable();
				((ImageView)addView.findViewById(R.id.watermark_style_iv)).setImageResource(R.drawable.ico_double_sheep);
				((TextView)addView.findViewById(R.id.city_date_tv)).setText(currCity+" "+currDay);
				TextView tempTv1 = ((TextView)addView.findViewById(R.id.curr_temperature_tv));
				tempTv1.setText(currTemp+"℃");
				tempTv1.setCompoundDrawables(drawable, null, null, null);
				break;
			case 1:
				drawable = getWeatherSignDrawable();
				((ImageView)addView.findViewById(R.id.watermark_style_iv)).setImageResource(R.drawable.ico_go_home);
				((TextView)addView.findViewById(R.id.city_date_tv)).setText(currCity+" "+currDay);
				TextView tempTv = ((TextView)addView.findViewById(R.id.curr_temperature_tv));
				tempTv.setText(currTemp+"℃");
				tempTv.setCompoundDrawables(drawable, null, null, null);
				break;
			case 2:
				drawable = getWeatherSignDrawable();
				((ImageView)addView.findViewById(R.id.watermark_style_iv)).setImageResource(R.drawable.ico_go_travel);
				((TextView)addView.findViewById(R.id.city_date_tv)).setText(currCity+" "+currDay);
				TextView tempTv2 = ((TextView)addView.findViewById(R.id.curr_temperature_tv));
				tempTv2.setText(currTemp+"℃");
				tempTv2.setCompoundDrawables(drawable, null, null, null);
				break;
			case 3:
				drawable = getWeatherSignDrawable();
				((ImageView)addView.findViewById(R.id.watermark_style_iv)).setImageResource(R.drawable.ico_2015);
				((TextView)addView.findViewById(R.id.curr_date_tv)).setText(currDay);
				((TextView)addView.findViewById(R.id.location_tv)).setText(currCity);
				TextView tempTv3 = ((TextView)addView.findViewById(R.id.curr_temperature_tv));
				tempTv3.setText(currTemp+"℃");
				tempTv3.setCompoundDrawables(drawable, null, null, null);
				break;
			case 4:
				drawable = getWeatherSignDrawable();
				((ImageView)addView.findViewById(R.id.watermark_style_iv)).setImageResource(R.drawable.ico_sheep);
				((TextView)addView.findViewById(R.id.curr_date_tv)).setText(currDay);
				((TextView)addView.findViewById(R.id.location_tv)).setText(currCity);
				TextView tempTv4 = ((TextView)addView.findViewById(R.id.curr_temperature_tv));
				tempTv4.setText(currTemp+"℃");
				tempTv4.setCompoundDrawables(drawable, null, null, null);
				break;
				
			// Styles 5 to 7 show the weather icon in their own ImageView instead of a compound
			// drawable, and use the date-and-time text.
			case 5:
				((ImageView)addView.findViewById(R.id.weather_sign_iv)).setImageResource(weatherSignResId);
				((TextView)addView.findViewById(R.id.curr_temperature_tv)).setText(currTemp+"℃");
				((TextView)addView.findViewById(R.id.curr_date_tv)).setText(currDate);
				((TextView)addView.findViewById(R.id.location_tv)).setText(currCity);
				break;
				
			case 6:
				((ImageView)addView.findViewById(R.id.weather_sign_iv)).setImageResource(weatherSignResId);
				((TextView)addView.findViewById(R.id.morning_or_night_tv)).setText("早安");
				((TextView)addView.findViewById(R.id.location_tv)).setText(currCity);
				((TextView)addView.findViewById(R.id.curr_date_tv)).setText(currDate);
				break;
				
			case 7:
				((ImageView)addView.findViewById(R.id.weather_sign_iv)).setImageResource(weatherSignResId);
				((TextView)addView.findViewById(R.id.morning_or_night_tv)).setText("晚安");
				((TextView)addView.findViewById(R.id.location_tv)).setText(currCity);
				((TextView)addView.findViewById(R.id.curr_date_tv)).setText(currDate);
				break;	
			}
			// Applied to the layout root, so the whole watermark drags as one and a tap opens the
			// delete dialog.
			addView.setOnTouchListener(new TouchListener());
			addView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					deleteDialog(view,getString(R.string.watermarks));
				}
			});	
			mWatermarkArea.addView(addView,lp);
			addWatermark = true;
		}else if(operateFlag == 2){
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			// mStickerView keeps a reference to the single placed sticker so share and save can
			// turn off its editing, and deleteDialog clears it.
			mStickerView = new StickerView(mContext);
			mStickerView.setImageResource(mStickersResId[position]);
			onEventSticker(position);
			mStickerView.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View view) {
					deleteDialog(mStickerView,getString(R.string.stickers));
				}
			});	
			mStickerArea.addView(mStickerView,lp);
			addSticker = true;
		}
	}

	/**
	 * Reports positions 0 to 7 as item1 to item8; any other position sends no event.
	 */
	void onEventwatermark(int postion){
		switch (postion) {
		case 0:
			MobclickAgent.onEvent(mContext, "option_wathermark_item1_pv");
			EventStatisticsUtil.onEvent("option_wathermark_item1_pv");			
			break;
		case 1:
			MobclickAgent.onEvent(mContext, "option_wathermark_item2_pv");
			EventStatisticsUtil.onEvent("option_wathermark_item2_pv");			
			break;
		case 2:
			MobclickAgent.onEvent(mContext, "option_wathermark_item3_pv");
			EventStatisticsUtil.onEvent("option_wathermark_item3_pv");			
			break;
		case 3:
			MobclickAgent.onEvent(mContext, "option_wathermark_item4_pv");
			EventStatisticsUtil.onEvent("option_wathermark_item4_pv");			
			break;
		case 4:
			MobclickAgent.onEvent(mContext, "option_wathermark_item5_pv");
			EventStatisticsUtil.onEvent("option_wathermark_item5_pv");			
			break;
		case 5:
			MobclickAgent.onEvent(mContext, "option_wathermark_item6_pv");
			EventStatisticsUtil.onEvent("option_wathermark_item6_pv");			
			break;
		case 6:
			MobclickAgent.onEvent(mContext, "option_wathermark_item7_pv");
			EventStatisticsUtil.onEvent("option_wathermark_item7_pv");			
			break;
		case 7:
			MobclickAgent.onEvent(mContext, "option_wathermark_item8_pv");
			EventStatisticsUtil.onEvent("option_wathermark_item8_pv");			
			break;
		}
	}
	
	/**
	 * Reports sticker picks under the option_label_item ids, positions 0 to 5; other positions
	 * send nothing.
	 */
	void onEventSticker(int postion){
		switch (postion) {
		case 0:
			MobclickAgent.onEvent(mContext, "option_label_item1_pv");
			EventStatisticsUtil.onEvent("option_label_item1_pv");			
			break;
		case 1:
			MobclickAgent.onEvent(mContext, "option_label_item2_pv");
			EventStatisticsUtil.onEvent("option_label_item2_pv");			
			break;
		case 2:
			MobclickAgent.onEvent(mContext, "option_label_item3_pv");
			EventStatisticsUtil.onEvent("option_label_item3_pv");			
			break;
		case 3:
			MobclickAgent.onEvent(mContext, "option_label_item4_pv");
			EventStatisticsUtil.onEvent("option_label_item4_pv");			
			break;
		case 4:
			MobclickAgent.onEvent(mContext, "option_label_item5_pv");
			EventStatisticsUtil.onEvent("option_label_item5_pv");			
			break;
		case 5:
			MobclickAgent.onEvent(mContext, "option_label_item6_pv");
			EventStatisticsUtil.onEvent("option_label_item6_pv");			
			break;
		
		}
	}
	 
	
	/**
	 * Drags a view by updating its margins from raw screen movement, and treats a touch that ends
	 * where it began as a click. The size is captured on the first touch and reused so the view
	 * keeps its measured size when new layout params replace the originals.
	 */
	class TouchListener implements View.OnTouchListener{
		int vWidth,vHeight;       
		private static final int CLICK = 1; 
		private PointF	start = new PointF();
		private PointF	curr = new PointF();
	    private int startX;  
	    private int startY;  
	  
		@Override
		public boolean onTouch(View v, MotionEvent event) {     
			// Measured size is read once and cached; if it is still 0, the view is given
			// wrap-content params instead.
			if(vWidth == 0){
				vWidth = v.getMeasuredWidth();	
			}
			if(vHeight == 0){
				vHeight = v.getMeasuredHeight();	
			}
			
			LayoutParams params = null;
			if(vWidth > 0 && vHeight > 0){
				params = new FrameLayout.LayoutParams(vWidth, vHeight);	
			}else{
				params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			curr.set(event.getX(), event.getY());
	           // The action is masked so pointer-index bits do not stop the down, move and up
	           // cases from matching.
	           switch(event.getAction()&MotionEvent.ACTION_MASK){ //同时按下多个点的时候  
	              case MotionEvent.ACTION_DOWN:  
	            	  startX = (int)event.getRawX();  
	                  startY = (int)event.getRawY();  
	                  start.set(event.getX(), event.getY());
	                  break;  
	              case MotionEvent.ACTION_MOVE:  
	                  int newX = (int)event.getRawX();  
	                  int newY = (int)event.getRawY();  
	                  int dx = newX - startX;  
	                  int dy = newY - startY;  
	                  int l = v.getLeft();  
	                  int r = v.getRight();  
	                  int t = v.getTop();  
	                  int b = v.getBottom();  
	                  t += dy;  
	                  b += dy;  
	                  l += dx;
	                  r += dx;
	                  // New params carry no gravity, so the margins position the view from the
	                  // parent's top-left; moving by dx and dy from the current left and top
	                  // shifts it by the finger's raw movement. Start coordinates are reset after
	                  // each step so the next move is incremental.
	                  params.leftMargin = l;
	                  params.topMargin = t;	                  
	                  v.setLayoutParams(params);
	                  startX = newX;  
	                  startY = newY;  
	                  break;  
	              case MotionEvent.ACTION_UP:
	            	    int xDiff = (int) Math.abs(curr.x - start.x);
	       		        int yDiff = (int) Math.abs(curr.y - start.y); 
	       		        // curr holds the last event's view-local position. With CLICK at 1, both
	       		        // differences must truncate to 0: going down at 10.2 and up at 10.8 gives
	       		        // 0 and counts as a tap, while up at 12 gives 1 and does not.
	       		        if(xDiff < CLICK && yDiff < CLICK){ 
	       		            v.performClick();
	       		        }
	                  break; 
	           }  
	           return true;  
		}  
	}
	
	
	/**
	 * Confirming removes the view and resets whatever tracks it, chosen by the view's runtime
	 * type.
	 */
	private void deleteDialog(final View view,String type){
		final Dialog dialog = new Dialog(mActivity, R.style.CustomDialog);
		dialog.setContentView(R.layout.delete_sticker_dialog);
		((TextView)dialog.findViewById(R.id.dialog_content_tv)).setText("是否删除该"+type+"?");
		dialog.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
		dialog.findViewById(R.id.confirm_tv).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Order of the checks matters: a StickerView is tested first, then any TextView is
				// counted as a tag, and everything else is treated as a watermark. A watermark
				// layout whose root is a TextView would therefore lower tagCount instead of
				// clearing addWatermark.
				if(view instanceof StickerView){
					mStickerArea.removeView(view);
					mStickerView = null;
					addSticker = false;
				}else if(view instanceof TextView){
					mWatermarkArea.removeView(view);
					tagCount -- ;
				}else{
					mWatermarkArea.removeView(view);
					addWatermark = false;
				}
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	 /**
     * 保存水印操作
     */
    private void saveWatermark(){
    	// Writes the current watermark area as a JPEG into DCIM/Camera under a
    	// millisecond-timestamp name, then asks the media scanner to index it. Any exception ends
    	// in the failure toast.
    	MobclickAgent.onEvent(this, "watermark_ensure_pv");
		try {
			if(mStickerView!=null){	            	
            	mStickerView.setEditable(false);            	
            }			
            // Directories are created when missing so the FileOutputStream can open the path.
            String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
            File dirf = new File(path);
            if(!dirf.exists()){
                dirf.mkdirs();
            }
            String localPath = path + "watermark" + System.currentTimeMillis()+".jpg";
            FileOutputStream out = new FileOutputStream(localPath);
            if(out != null){
                mWatermarkArea.setDrawingCacheEnabled(true);
                mWatermarkArea.setDrawingCacheQuality(100);
                // Destroying before building forces the cache to reflect the current overlays
                // instead of an earlier capture.
                mWatermarkArea.destroyDrawingCache();
                mWatermarkArea.buildDrawingCache();
                Bitmap mBitmap = mWatermarkArea.getDrawingCache();
                if (mBitmap != null) {
                    try {
                        mBitmap.compress(CompressFormat.JPEG, 90, out);
                        out.flush(); 
                    } finally {
                        out.close();
                    }
                } else {
                    // Without a cached bitmap, the empty file is closed and deleted, and the
                    // thrown IOException sends control to the failure toast.
                    out.close();
                    new File(localPath).delete();
                    throw new IOException("drawing cache unavailable");
                }
            }
            // The scan broadcast lets gallery apps see the new file.
            Intent intent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + localPath));
            sendBroadcast(intent);
            ToastUtil.show(this, R.string.image_yet_save);
        } catch(Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.image_save_faile);
        }
    }
	

	
	/**
	 * These two methods swap the bottom bar between the operation buttons and the item list;
	 * exactly one of the two layouts is visible after either call.
	 */
	private void showOper(){	
		mOperLayout.setVisibility(View.VISIBLE);
		mOperItemLayout.setVisibility(View.GONE);
	}
	private void showStickers(){	
		mOperItemLayout.setVisibility(View.VISIBLE);
		mOperLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Bounds are set from the drawable's minimum size because setCompoundDrawables uses the bounds
	 * as given.
	 */
	private Drawable getWeatherSignDrawable(){
		if(weatherSignResId == 0){
			return null;
		}
		Drawable drawable = getResources().getDrawable(weatherSignResId);
		drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
	
	/**
	 * Recycles the decoded bitmaps after the parent teardown; a bitmap that is already recycled is
	 * skipped.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();              
        if(bitmap != null && !bitmap.isRecycled()){
        	bitmap.recycle();
        }
        if(orignBitmap != null && !orignBitmap.isRecycled()){
        	orignBitmap.recycle();
        }
        
    }
	
	/**
	 * Scales an image wider than 720 pixels down to 720 wide, keeping the ratio; narrower images
	 * are returned unchanged. For example, 1440x1080 gives newHeight = 720/1440*1080 = 540.
	 */
	private Bitmap compress(Bitmap bitmap){
    	int width = bitmap.getWidth();
    	int newWidth = 720;
    	int newHeight = (int) ((float) newWidth / bitmap.getWidth() * bitmap.getHeight());    
    	if(width>newWidth){
        	bitmap = ImageUtil.zoomImg(bitmap, newWidth, newHeight);
        }
    	return bitmap;
    }
	
	
}
