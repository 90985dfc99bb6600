/*
 * Uploads a picture or video, whose path arrives in the intent extras, to the server at
 * MEITU_SERVER_URL together with a location text and an optional label, and offers a grid of share
 * targets for the same file. onCreate reads the extras, builds the views, starts the "/lable"
 * request that fills the label area, and seeds the location from Globals.sLocateCity. The location
 * can be replaced through CityListActivity, which returns under request code 0x110. The upload
 * button needs a stored user with a userId and a non-empty location text before uploadImage posts
 * the file. mDialog is shared by the label load and the upload, and onDestroy dismisses whichever
 * dialog it currently holds.
 */
package com.cmcc.nqweather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.adapter.MetuShareAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.ShareLableItem;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.MeituUploadParser;
import com.cmcc.nqweather.parser.ShareLableParser;
import com.cmcc.nqweather.share.ShareToAllUtil;
import com.cmcc.nqweather.share.ShareToQQUtil;
import com.cmcc.nqweather.share.ShareToWechatUtil;
import com.cmcc.nqweather.share.ShareToWeiboUtil;
import com.cmcc.nqweather.share.ShareUploadUtil;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.SmsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.ShareToAnotherArea;
import com.cmcc.nqweather.view.TopBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeituShareActivity extends BaseActivity implements View.OnClickListener, TopBarView.OnClickListener{
	private String imagePath;
	private TextView addressTv;
	/**
	 * Last computed display address; the upload reads the trimmed text of addressTv instead, and
	 * this field only appears in the log line.
	 */
	private String address = "";
	
	private CustomDialog mDialog;
	private ShareToAnotherArea mGroup;
	private TextView mtvGroup;
	private List<ShareLableItem> mlist = new ArrayList<ShareLableItem>();
	
	/**
	 * Read from the "type" extra with a default of 0; it picks the upload API in onClick and hides
	 * the share section when it is 1.
	 */
	private int type = 0;//type 0:图片 1:视频
	
	/**
	 * Can stay null after onCreate; onResume reloads it, so a login started from the upload button
	 * takes effect on return.
	 */
	private UserInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meitu_share_layout);
		Bundle bundle = getIntent().getExtras();
		type = getIntent().getIntExtra("type", 0);
		if(bundle!=null){
			imagePath = bundle.getString("imagePath");
		}
		if(imagePath==null){
			finish();
		}
		initViews();
		getAreainfos();
		String city = Globals.sLocateCity;//获取当前城市
		if(StringUtil.isNotEmpty(city)){
			//取区级地名
			if (city.contains("-")) {
				// Example: "A-BL" splits to ["A","BL"] and becomes "BL A"; the replace below
				// strips every "L" and any remaining "-", giving "B A".
				String[] strs = city.split("-");
				address = strs[1] + " " + strs[0];
			} else {
				address = city;
			}
			// 去掉 "L"
			address = address.replace("L", "").replace("-", " ");
			addressTv.setText(address);
		}
		userInfo = UserInfoStoreHelper.getUserInfo(this);
	}
	
	private void getAreainfos() {
		mDialog = new CustomDialog(this);
		mDialog.setMessage("加载中...");
		mDialog.show();
		// Captured so the callback dismisses the dialog of this request, even if uploadImage has
		// already replaced mDialog.
		final CustomDialog labelDialog = mDialog;
		ShareLableParser.ShareLableRequset request = new ShareLableParser.ShareLableRequset();
		request.setAPI("/lable");
		AQueryUtil aq = new AQueryUtil(mActivity);
		mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, request, aq, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (labelDialog != null && labelDialog.isShowing()) {
					labelDialog.dismiss();
				}
				if (json != null) {
					Log.e("getAreainfos===json", json.toString());
					try {
						ShareLableParser parser = new ShareLableParser(json);
						// Only respCode "2000" is handled; the labels are parsed from the
						// "mobileRespBody" object, and any exception is logged with mlist left
						// unchanged.
						if (parser.getResponse().mHeader.respCode
								.equals("2000")) {
							JSONObject jo = json
									.getJSONObject("mobileRespBody");
							ShareLableParser.ShareLableResponse response = parser
									.parseData(jo.toString());
							// The label area and its caption are made visible only when at least
							// one label arrives.
							if (response.shareLableItem.size() > 0) {
								mlist.clear();
								mlist.addAll(response.shareLableItem);
								mGroup.setDatas(mlist);
								mGroup.setVisibility(View.VISIBLE);
								mtvGroup.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception e) {
						Log.e("getAreainfos()", e.toString());
					}
				} else {
					Log.e("getAreainfos()", "json is null!!!");
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// getAreainfos runs in onCreate and assigns mDialog there, so it is non-null by this
		// point.
		if(mDialog.isShowing())
			mDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		if(userInfo==null)
			userInfo = UserInfoStoreHelper.getUserInfo(this);
		super.onResume();
	}
	
	private void initViews(){
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_share_section);
		// Video uploads (type 1) hide the share section.
		if(type==1){
			ll.setVisibility(View.GONE);
		}
		mGroup = (ShareToAnotherArea) findViewById(R.id.share_to_another_area);
		mtvGroup = (TextView)findViewById(R.id.tv_share_to_another_area);
		addressTv = (TextView)findViewById(R.id.meitu_share_address_tv);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		findViewById(R.id.address_item_click).setOnClickListener(this);
		((TopBarView)findViewById(R.id.top_bar_view)).setListener(this);
		GridView gridView = (GridView) findViewById(R.id.share_gridview);
		gridView.setBackgroundResource(R.drawable.bg_white_shape);
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(10);
		gridView.setSelector(R.color.transparent);
		gridView.setPadding(0, 50, 0, 50);
		gridView.setVerticalSpacing(50);
		// When imagePath is empty, both the adapter and the click listener switch to text-only
		// sharing.
		boolean onlyTxt = StringUtil.isEmpty(imagePath);
		gridView.setAdapter(new MetuShareAdapter(this, onlyTxt));
		gridView.setOnItemClickListener(new ShareItemClickListener(this,
				onlyTxt,
				"和天气",
				"和天气同你一起留住精彩！"
						+ getString(R.string.recommend_text) + AppConstants.APP_DOWNLOAD_URL,
				imagePath, new ShareUploadUtil(this)));
	}
	
	@Override
	public void onClick(View v) {
		// The top bar's back image carries the tag "LeftImageView", and clicking it closes this
		// activity through AppManager.
		if(v.getTag()!=null&&v.getTag().equals("LeftImageView"))
			AppManager.getInstance().finishActivity();
		else{
			switch (v.getId()) {
			case R.id.address_item_click:
				Intent intent = new Intent(mActivity, CityListActivity.class);
				intent.putExtra("isFinishToMainActivity", false);
				intent.putExtra("selectAddress", true);
				startActivityForResult(intent, 0x110);
				
				MobclickAgent.onEvent(this, "meitu_choose_city_pv");
				EventStatisticsUtil.onEvent("meitu_choose_city_pv");
				break;
			case R.id.btn_upload:
				// Without a logged-in user, the click opens LoginActivity with a flag naming this
				// screen and stops there; nothing is uploaded until the user clicks again.
				if(userInfo==null||userInfo.userId==null){
					Intent loginIntent = new Intent(mContext,LoginActivity.class);
					loginIntent.putExtra("MeituShareActivity", true);
					startActivity(loginIntent);
					break;
				}
				String adr = addressTv.getText().toString().trim();
				if(StringUtil.isEmpty(adr)){
					ToastUtil.show(mContext, "请选择地址");
					break;
				}
				LogUtil.i(TAG,"address="+address+" , imagepaht="+imagePath);
				// Any type other than 0 or 1 leaves the API path empty.
				String api = "";
				if(type==0)
					api = "/upload/picture";
				else if(type==1)
					api = "/upload/vodio";
				// The chosen label's name and id come from the label area and are passed as the
				// last two upload parameters.
				uploadImage(imagePath, userInfo, adr, api, mGroup.getTheChooseName(), mGroup.getTheChoose());
				MobclickAgent.onEvent(this, "meitu_upload_pv");
				EventStatisticsUtil.onEvent("meitu_upload_pv");
				
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0x110: // 地址
				if (data != null) {
					String name = data.getExtras().getString("name");
					String showName = data.getExtras().getString("showName");
					LogUtil.i(TAG,"返回地址：name="+name+" , showName="+showName);
					// Example: name "AL-B" gives "B AL", which becomes "B A" after the L removal;
					// that is under 8 characters, so it is kept. A result of 8 or more characters
					// keeps only names[1] with its L removed.
					if (name.indexOf("-") != -1) {
						String[] names = name.split("-");
						String addr = (names[1] + " " + names[0]).replace("L", "");
						if (addr.length() >= 8) {
							address = names[1].replace("L", ""); // 如果太长，则选择区级地名
						} else {
							address = addr;
						}

					} else {
						address = name;
					}

					addressTv.setText(address);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows a non-cancelable dialog and posts the file as the multipart field "file", with a
	 * 60-second timeout. The parameters are the address, the userId, userName (or nickName when
	 * userName is empty), the label name and the label id, plus the text after the last "." of the
	 * file name. For "b.jpg" that text is "jpg"; a name without a dot yields the whole name,
	 * because lastIndexOf returns -1 and substring starts at 0.
	 */
	void uploadImage(String imagePath, UserInfo userInfo, String addr, String api, String name, String id) {
		if (imagePath == null) {
			ToastUtil.show(mContext, "文件为空");
		} else {
			mDialog = new CustomDialog(this);
			mDialog.setMessage("加载中...");
			mDialog.setCancelable(false);
			mDialog.show();
			Map<String, File> fileParams = new HashMap<String, File>();
			File file = new File(imagePath);
			fileParams.put("file", file);
			HttpRequest request = new HttpRequest();
			MeituUploadParser.MyRequestBody body = new MeituUploadParser.MyRequestBody();
			body.setApi(api);
			body.setParameter(addr, userInfo.userId, StringUtil.isEmpty(userInfo.userName)?userInfo.nickName:userInfo.userName, 
					file.getName().substring(file.getName().lastIndexOf(".")+1),name,id);
			AQueryUtil aq = new AQueryUtil(this);
			aq.setTimeout(60000L);
			request.excuteMutiplyFile(AppConstants.MEITU_SERVER_URL, body, fileParams, aq, new AjaxCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject response,
						AjaxStatus status) {
					// Dismisses the mDialog field, which at this point is the upload dialog
					// created above.
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Log.e("美图上传callback():", response == null ? "null" : response.toString());
					if (response != null) {
						// Code "2000" means success: the activity finishes after the toast. Any
						// other code shows a retry toast, and a null response shows the connection
						// error.
						if ("2000".equals(new MeituUploadParser(response).getResponse().mHeader.respCode)) {
							ToastUtil.show(mContext, "亲！文件上传成功，通过审核后将在最新榜单呈现！");
							MeituShareActivity.this.finish();
						} else {
							ToastUtil.show(mContext, "文件上传失败，请稍后重试！");
						}
					}else{
						ToastUtil.show(mContext, R.string.connectionError);
					}
					super.callback(url, response, status);
				}
			});
		}
	}

	/**
	 * Maps grid positions to share targets: 0 SMS or MMS, 1 and 3 ShareToWechatUtil with its last
	 * flag false and true, 2 ShareToQQUtil, 4 ShareToWeiboUtil, 5 ShareToAllUtil. Each case also
	 * records an analytics event.
	 */
	class ShareItemClickListener implements AdapterView.OnItemClickListener {
		private Activity mActivity = null;
		private boolean mOnlyTxt = false;
		private String mTitle = null;
		private String mContent = null;
		private String mImgPath = null;
		private ShareUploadUtil mShareUpload = null;
		
		public ShareItemClickListener(Activity activity, boolean onlyTxt, String title, String content,
				String imgPath, ShareUploadUtil shareUpload){
			mActivity = activity;
			mOnlyTxt = onlyTxt;
			mTitle = title;
			mContent = content;
			mImgPath = imgPath;
			mShareUpload = shareUpload;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:
				// Text-only mode sends a plain SMS with the content; otherwise an MMS carries the
				// title, the content and the image.
				if (mOnlyTxt) {
					SmsUtil.sendSms(mContent, mActivity);
				} else {
					SmsUtil.sendMMS(mActivity, mTitle, mContent, mImgPath);
				}
				MobclickAgent.onEvent(mActivity, "share_sms");
				EventStatisticsUtil.onEvent("share_sms");
				break;
			case 1:
				// With an image, the file is first uploaded through ShareUploadUtil, and the share
				// happens in onSuccess with the returned URL. The analytics event below fires at
				// once, whatever the upload's outcome.
				if (mOnlyTxt || mShareUpload == null) {
					ShareToWechatUtil.shareToWechat(mActivity, mContent, false);
				} else {
					mShareUpload.uploadFile("", mImgPath, new ShareUploadUtil.ResponseListener(){
						@Override
						public void onSuccess(String backUrl) {
							ShareToWechatUtil.shareToWechat(mActivity, mTitle, mContent, mImgPath, backUrl, false);
						}
					});
				}
				MobclickAgent.onEvent(mActivity, "share_wechat");
				EventStatisticsUtil.onEvent("share_wechat");
				break;
			case 2:
				if (mOnlyTxt || mShareUpload == null) {
					// Text-only QQ sharing passes no image and links to APP_DOWNLOAD_URL.
					ShareToQQUtil.shareToQQ(mActivity, mTitle, mContent, null, AppConstants.APP_DOWNLOAD_URL);
				} else {
					mShareUpload.uploadFile("", mImgPath, new ShareUploadUtil.ResponseListener(){
						@Override
						public void onSuccess(String backUrl) {
							ShareToQQUtil.shareToQQ(mActivity, mTitle, mContent, mImgPath, backUrl);
						}
					});
				}
				MobclickAgent.onEvent(mActivity, "share_qq");
				EventStatisticsUtil.onEvent("share_qq");
				break;
			case 3:
				if (mOnlyTxt || mShareUpload == null) {
					ShareToWechatUtil.shareToWechat(mActivity, mContent, true);
				} else {
					mShareUpload.uploadFile("", mImgPath, new ShareUploadUtil.ResponseListener(){
						@Override
						public void onSuccess(String backUrl) {
							ShareToWechatUtil.shareToWechat(mActivity, mTitle, mContent, mImgPath, backUrl, true);
						}
					});
				}
				MobclickAgent.onEvent(mActivity, "share_friend_circle");
				EventStatisticsUtil.onEvent("share_friend_circle");
				break;
			case 4:
				// Positions 4 and 5 hand mImgPath over directly, without the upload step and
				// without checking mOnlyTxt.
				ShareToWeiboUtil.shareToWeibo(mActivity, mTitle, mContent, mImgPath);
				MobclickAgent.onEvent(mActivity, "share_weibo");
				EventStatisticsUtil.onEvent("share_weibo");
				break;
			case 5:
				ShareToAllUtil.shareToAll(mActivity, mTitle, mContent,
						mImgPath, true);
				MobclickAgent.onEvent(mActivity, "share_more");
				EventStatisticsUtil.onEvent("share_more");
				break;
			default:
				break;
			}
		}
		
	}
	
}
