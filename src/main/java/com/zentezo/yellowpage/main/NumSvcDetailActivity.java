/*
 * Shows one NumberEntity from local data: name, logo, website and up to two phone numbers, and
 * turns taps on the website or number rows into an H5 page or a direct call. initVar unpacks the
 * "entity" extra and builds image options sized from a stored screen width. initView binds the
 * views and hides the website row when the url is too short. onClick dispatches by view id. The
 * entity must carry at least one phone, since the first is read without a size check.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/***
 * 
 * 
 * 号码服务详情界面，entity为NumberEntity
 * 
 ***/

public class NumSvcDetailActivity extends Activity implements View.OnClickListener{
	
	private ImageView backView ;
	private ImageView logoView ;
	private TextView titleView ;
	private TextView nameView ;
	private TextView phoneInfoView ;
	private TextView phoneInfoView2 ;
	
	private TextView urlInfoView ;
	private LinearLayout layoutBack ;
	private LinearLayout netInfoLayout ;
	private RelativeLayout phoneInfoLayout ;
	private RelativeLayout phoneInfoLayout2 ;
	
	private String title ;
	private NumberEntity entity ;
	private String pageId ;
	private String name ;
	private String url ;
	private String phoneNumber ;
	private String phoneNumber2 ;
	private String lastPage ;
	/**
	 * Page name used for both the page-view log and the click logs.
	 */
	private static final String CURRENT_PAGE = "detailpage_local";
	private YellowPageSharePreferences yPageSharePreferences ;
	private DisplayImageOptions options;
	private ImageLoader imageLoader ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_numsvc_detail_layout);
		initVar();
		initView();
		UsingLogs.pageStateEvent(CURRENT_PAGE, pageId, lastPage, null);
	}
	
	private void initVar(){
		Intent intent = getIntent() ;
		lastPage = intent.getExtras().getString("lastPage");
		// The entity extra must be present; its fields fill the name, website and phone values
		// below.
		entity = (NumberEntity)intent.getExtras().get("entity");
		title = intent.getExtras().getString("title");
		pageId = entity.getPageId() ;
		name = entity.getName() ;
		url = entity.getWebsite() ;
		// Only the first two phones are shown; a third or later is ignored.
		phoneNumber = entity.getPhones().get(0).getPhone() ;//note：这里默认取的是第一个号码展示到详情页 。
		if(entity.getPhones().size()>1){//有第二个号码时一并展示
			phoneNumber2 = entity.getPhones().get(1).getPhone() ;
		}
		yPageSharePreferences = YellowPageSharePreferences.getInstance(this);
		// Width stored in shared preferences picks the rounded-logo style: above 500 gives corner
		// radius 55 with margin 8, otherwise 43 with 6.
		int width = yPageSharePreferences.widthGetFromSPs();
		imageLoader = ImageLoader.getInstance();
		// Initializes the shared loader with the default configuration on every onCreate.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		DisplayImageOptions.Builder build = new DisplayImageOptions.Builder();  
		build.showImageOnFail(R.drawable.asp_detail_svc_icon);
		build.showImageForEmptyUri(R.drawable.asp_detail_svc_icon);
		build.showImageOnLoading(R.drawable.asp_detail_svc_icon);
		build.imageScaleType(ImageScaleType.EXACTLY);
		if(width>500){
			build.displayer(new RoundedBitmapDisplayer(55,8)); 
		}else{
			build.displayer(new RoundedBitmapDisplayer(43,6)); 
		}
		
		
		// Logos are cached on disk only, not in memory.
		build.cacheInMemory(false);
		build.cacheOnDisc(true);
		options = build.build();
	}
	
	private void initView(){
		backView = (ImageView)findViewById(R.id.iv_back);
		backView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(title);
		nameView = (TextView)findViewById(R.id.tv_numsvc_detail_name);
		nameView.setText(name);
		logoView = (ImageView)findViewById(R.id.iv_numsvc_detail_logo);
		imageLoader.displayImage(entity.getLogo(), logoView, options);
		netInfoLayout = (LinearLayout)findViewById(R.id.layout_detail_netinfo);
		netInfoLayout.setOnClickListener(this);
		phoneInfoLayout = (RelativeLayout)findViewById(R.id.layout_detail_phoneinfo);
		phoneInfoLayout.setOnClickListener(this);
		phoneInfoLayout2 = (RelativeLayout)findViewById(R.id.layout_detail_phoneinfo2);
		phoneInfoLayout2.setOnClickListener(this);
		urlInfoView = (TextView)findViewById(R.id.tv_numsvc_detail_neturl);
		phoneInfoView = (TextView)findViewById(R.id.tv_numsvc_detail_phonenum);
		phoneInfoView2 = (TextView)findViewById(R.id.tv_numsvc_detail_phonenum2);
		// A null url or one of length 0 or 1 hides the website row; e.g. "-" is hidden.
		if(url != null && url.length()>1){
			urlInfoView.setText(url);
		}else{
			netInfoLayout.setVisibility(View.GONE);
		}
		phoneInfoView.setText(phoneNumber);
		// The second row is made visible only when a second number longer than one character
		// exists.
		if(phoneNumber2 != null && phoneNumber2.length() > 1){
			phoneInfoLayout2.setVisibility(View.VISIBLE);
			phoneInfoView2.setText(phoneNumber2);
		}
	}
	
	/**
	 * Adds the closing transition to every finish, including the back icon.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	/**
	 * Applies the opening transition to every launch here, including the call intent.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}

	@Override
	public void onClick(View v) {
		// Each id is tested separately, and each click matches at most one of the three rows.
		if(v.getId() == R.id.layout_detail_netinfo){//点击网页
			UsingLogs.clickCommonEvent(CURRENT_PAGE, "browse", entity.getPageId());
			Intent i = new  Intent(this, H5Activity.class);
			// Opens the website with urltype 1 and the entity name as the title.
			i.putExtra("urltype", 1);
			i.putExtra("title", name);
			i.putExtra("url", url) ;
			startActivity(i);
		}
		
		if(v.getId() == R.id.layout_detail_phoneinfo){//点击号码
			UsingLogs.clickCommonEvent(CURRENT_PAGE, "dial", phoneNumber);
			String phone = phoneNumber ;
			if(phone != null && !"".equals(phone)){
				// ACTION_CALL places the call at once, without the dialer confirmation step, and
				// needs the CALL_PHONE permission.
				Intent call = new Intent(Intent.ACTION_CALL);
				call.setData(Uri.parse("tel:"+phone));
			    startActivity(call);
			}
			
		}
		
		if(v.getId() == R.id.layout_detail_phoneinfo2){//点击第二个号码
			// The second number is trimmed before the empty check; the first number is used as
			// stored.
			String phone = phoneNumber2.trim() ;
			if(phone != null && !"".equals(phone)){
				Intent call = new Intent(Intent.ACTION_CALL);
				call.setData(Uri.parse("tel:"+phone));
				startActivity(call);
			}
		}
		
	}
}
