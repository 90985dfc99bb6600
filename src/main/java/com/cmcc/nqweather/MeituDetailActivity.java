/*
 * Shows one picture (type 0) or one video (type 1), chosen by the intent extras "type" and
 * "ImgId", together with its paged comment list, and lets the user praise it, report it, comment
 * on it, reply to a comment, share it and play the video inline. onCreate runs initView, then
 * initData, then builds the handler mH, then calls getDetail; only a successful detail response
 * calls getCommentList and showImgDetail, and showImgDetail is what wires up the video views and
 * listeners. While the video plays, a single-thread executor polls the player position every 500
 * ms into mCurrentTime, guarded by lock, and posts message 1 to mH, which moves the seek bar on
 * the UI thread. The volatile flag isUpdateBar is the only thing that ends a polling loop, so
 * every pause, completion, back press and destroy path clears it. Replies are started by a
 * broadcast carrying the comment id and user, which switches the send button from sendComment to
 * replyComment.
 */
package com.cmcc.nqweather;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.adapter.MeituCommentAdapter;
import com.cmcc.nqweather.adapter.ShareDialogAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.MeituCommentObject;
import com.cmcc.nqweather.model.MeituObject;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.MeituCommentParser;
import com.cmcc.nqweather.parser.MeituDetailParser;
import com.cmcc.nqweather.parser.MeituGetCommentsParser;
import com.cmcc.nqweather.parser.MeituPraiseParser;
import com.cmcc.nqweather.parser.MeituReplyParser;
import com.cmcc.nqweather.parser.MeituReportParser;
import com.cmcc.nqweather.share.ShareToAllUtil;
import com.cmcc.nqweather.share.ShareToQQUtil;
import com.cmcc.nqweather.share.ShareToWechatUtil;
import com.cmcc.nqweather.share.ShareToWeiboUtil;
import com.cmcc.nqweather.share.ShareUtil;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.AppUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.SmsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.MySeekBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/***
 * 图片详情
 *
 */
public class MeituDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Title text, set to the video or picture title in initView depending on type.
	 */
	private TextView title;
	private LinearLayout mLlCommentLayout;
	private PullToRefreshListView mLvComment;
	private MeituCommentAdapter mCommentAdapter;
	/**
	 * Backing list handed to mCommentAdapter; getCommentList replaces or extends it through the
	 * adapter's setItems/addItems.
	 */
	private List<MeituCommentObject> mCommentObjects = new ArrayList<MeituCommentObject>();

	/**
	 * Detail returned by getDetail; stays null until that request succeeds, and the praise, share,
	 * fullscreen and report-visibility code reads it after that.
	 */
	private MeituObject mDetail;

	private LinearLayout mLlHeader, mLlFooter;
	private ImageView mRedPoint;
	private EditText mEtInputComment;

	private ImageView mIvPraise, mIvImage;
	private TextView mTvAtMe, mTvPraiseCount, mTvCommentCount, mTvSwitch,
			mTvReport;
	private String userName = "";
	/**
	 * curPage is 1-based and advanced by the pull-up listener; perPageCount is the page size sent
	 * to the server and used to work out the page count.
	 */
	private int curPage = 1, perPageCount = 15;
	/**
	 * Total number of comments reported by the last successful comment-list response.
	 */
	private int count = 0;
	private ListView mLvRapidComment;
	private View mVScreen;
	/**
	 * 1 selects the video APIs and views; 0 selects the picture header; read from the intent in
	 * onCreate before initView uses it.
	 */
	private int type;
	/**
	 * Id of the shown item, -1 when the intent has no "ImgId" extra; sent with every request.
	 */
	private long imgId;
	/**
	 * True after a reply broadcast and false after the comment button, deciding which request the
	 * send button makes.
	 */
	private boolean isReply = false;
	/**
	 * True while a pull-up page is being loaded, so a successful response appends instead of
	 * replacing the list.
	 */
	private boolean isLoad = false;
	/**
	 * commentId and replyUserId come from the reply broadcast and are sent by replyComment.
	 */
	private int commentId;
	private String replyUserId;
	private AQueryUtil mAQuery;
	private CustomDialog mDialog;
	private UserInfo userInfo;
	/**
	 * Set by showSoftKeyBoard and cleared by hideSoftKeyBoard; onKeyUp uses it to decide whether
	 * back closes the editor or the screen.
	 */
	private boolean isKeyBoardShow = false;

	private VideoView mVV;
	private ImageView imgFullSceen,imgPlayPause,mIvPlay;
	private MySeekBar msb;
	/**
	 * One worker thread, so progress-polling tasks run one after another rather than side by side.
	 */
	private ExecutorService executor;
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Playback position in whole seconds, written by the polling thread and the seek gesture and
	 * read by mH and the fullscreen launch.
	 */
	private volatile int mCurrentTime = 0;
	/**
	 * Video length in seconds, set in onPrepared; the divisor for the seek-bar percentage.
	 */
	private int totalTime = 0;
	private volatile boolean isUpdateBar; // 是否继续更新进度条
	/**
	 * Created on the main thread in onCreate, so its messages update the seek bar on the UI
	 * thread; what 1 means refresh, what 2 means playback finished.
	 */
	private Handler mH;
	private ImageView iv_vimage_comment_header;
	private RelativeLayout meitu_meituzhuanqu_rl;
	private RelativeLayout meitu_shipinzhuanqu_rl;

	/**
	 * Receives "action_meitu_reply_commment" with extras cid (default -1), ruid and runame, stores
	 * the target and opens the editor with a reply hint.
	 */
	private BroadcastReceiver replyCommentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action_meitu_reply_commment")) {
				commentId = intent.getIntExtra("cid", -1);
				replyUserId = intent.getStringExtra("ruid");
				String replyName = intent.getStringExtra("runame");
				isReply = true;
				showCommentEdit("回复" + replyName);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meitu_detail);
		type = getIntent().getIntExtra("type", 0);
		imgId = getIntent().getLongExtra("ImgId", -1);
		executor = Executors.newSingleThreadExecutor();
		initView();
		initData();
		// Must exist before any polling task starts; those tasks start only from showImgDetail or
		// later clicks, which run after this assignment.
		mH = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int state = msg.what;
				switch (state) {
				// 更新进度条
					case 1:
						if (isUpdateBar) {
							// Minutes and seconds: 7 shows as "00:07", and 75 as "01:15".
							msb.setCurrentTimeString(String.format(Locale.US, "%02d:%02d", mCurrentTime / 60, mCurrentTime % 60));
							// The bar position is a fraction of the length; for example 30 seconds
							// into a 120-second video gives 30 / 120 = 0.25.
							msb.updatePositionFromPercent(mCurrentTime
									* 1.0f
									/ (totalTime * 1.0f));
						}
						break;

					// 播放完毕
					case 2:
						// Stops any polling loop first, then resets the shared position under the
						// lock so a late poll cannot be mixed with the reset.
						isUpdateBar = false;
						lock.lock();
						mCurrentTime = 0;
						lock.unlock();
						imgPlayPause.setImageResource(R.drawable.icon_play);
						mIvPlay.setVisibility(View.VISIBLE);
						msb.updatePositionFromPercent(0);
						// Dragging stays off until a play click turns it back on.
						msb.enableDragOrTap(false);
						msb.setCurrentTimeString("00:00");
						break;
				}
			}
		};
		// Called last so the dialog, the request helpers and the views it uses are all
		// initialised.
		getDetail();
	}

	@Override
	protected void onStart() {
		super.onStart();
		userInfo = UserInfoStoreHelper.getUserInfo(this);
		if (userInfo != null) {
			userName = TextUtils.isEmpty(userInfo.nickName) ? userInfo.userName
					: userInfo.nickName;
			mTvAtMe = (TextView) findViewById(R.id.tv_at_me);
			mTvAtMe.setVisibility(View.VISIBLE);
			mTvAtMe.setText("@我的");
			mTvAtMe.setOnClickListener(this);
			if (mDetail != null) {
				// The report button stays hidden on one's own item and is shown only when the
				// server marks the item as not yet reported ("0").
				if (mDetail.getDetails().getUserId().equals(userInfo.userId)) {
					mTvReport.setVisibility(View.INVISIBLE);
				} else {
					if ("0".equals(mDetail.getIsTiped())) {
						mTvReport.setVisibility(View.VISIBLE);
					} else {
						mTvReport.setVisibility(View.INVISIBLE);
					}
				}
			} 
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the fullscreen player started from onClick; on success the play icon
		// and the thumbnail overlay are restored.
		if (resultCode == RESULT_OK  && requestCode == 0) {
			imgPlayPause
			.setImageResource(R.drawable.icon_play);
			mIvImage.setVisibility(View.VISIBLE);
			mIvPlay.setVisibility(View.VISIBLE);
		} 
	}

	/**
	 * Creates the request helper and the blocking "loading" dialog that every request shows, loads
	 * the stored user, and registers the reply receiver that onDestroy unregisters.
	 */
	private void initData() {
		mAQuery = new AQueryUtil(this);
		mDialog = new CustomDialog(this);
		mDialog.setMessage("加载中...");
		mDialog.setCancelable(false);

		userInfo = UserInfoStoreHelper.getUserInfo(this);
		if (userInfo != null) {
			userName = TextUtils.isEmpty(userInfo.nickName) ? userInfo.userName
					: userInfo.nickName;
		}
		registerReceiver(replyCommentReceiver, new IntentFilter(
				"action_meitu_reply_commment"));
	}

	/**
	 * Looks up views and builds the comment list with a header, which holds either the picture
	 * area or the video area, and a footer with the no-data tip.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.rtv_detail_title);
		if(type == 1){
			title.setText("视频详情");
		}else{
			title.setText("美图详情");
		}
		mLvComment = (PullToRefreshListView) findViewById(R.id.lv_detail_meitu_comment);
		mLvRapidComment = (ListView) findViewById(R.id.lv_rapid_comment_meitu_detail);
		mIvPraise = (ImageView) findViewById(R.id.iv_praise_meitu_detail);
		mLlHeader = (LinearLayout) getLayoutInflater().inflate(
				R.layout.meitu_comment_header, null);
		mLlFooter = (LinearLayout) getLayoutInflater().inflate(
				R.layout.meitu_comment_footer, null);
		mEtInputComment = (EditText) findViewById(R.id.et_input_comment_meitu_detail);
		mTvSwitch = (TextView) findViewById(R.id.tv_switch_meitu_detail);
		mLlCommentLayout = (LinearLayout) findViewById(R.id.ll_comment_layout_detail);
		mVScreen = findViewById(R.id.v_screen_meitu_detail);
		mTvPraiseCount = (TextView) mLlHeader
				.findViewById(R.id.tv_praise_count_comment_header);
		mTvCommentCount = (TextView) mLlHeader
				.findViewById(R.id.tv_comment_count_comment_header);
		mTvReport = (TextView) findViewById(R.id.tv_report_meitu_comment);
		//美图专区和视频专区
        meitu_meituzhuanqu_rl = (RelativeLayout) mLlHeader
        		.findViewById(R.id.meitu_meituzhuanqu_rl);
        meitu_shipinzhuanqu_rl = (RelativeLayout) mLlHeader
				.findViewById(R.id.meitu_shipinzhuanqu_rl);
        // mIvImage points at the picture view for type 0 and at the video's preview image
        // otherwise; later code uses it for both cases.
        if(type == 0){
        	meitu_meituzhuanqu_rl.setVisibility(View.VISIBLE);
        	meitu_shipinzhuanqu_rl.setVisibility(View.GONE);
        	mIvImage = (ImageView) meitu_meituzhuanqu_rl.findViewById(R.id.iv_image_comment_header);
        }else{
        	meitu_meituzhuanqu_rl.setVisibility(View.GONE);
        	meitu_shipinzhuanqu_rl.setVisibility(View.VISIBLE);
        	mIvImage = (ImageView) meitu_shipinzhuanqu_rl.findViewById(R.id.iv_vimage_comment_header);
        }
		UserInfo info = UserInfoStoreHelper.getUserInfo(mContext);
		// The "@我的" entry is shown only for a stored user with a non-empty id.
		if (info != null && !TextUtils.isEmpty(info.userId)) {
			mTvAtMe = (TextView) findViewById(R.id.tv_at_me);
			mTvAtMe.setVisibility(View.VISIBLE);
			mTvAtMe.setText("@我的");
			mTvAtMe.setOnClickListener(this);
		}
		mRedPoint = (ImageView) findViewById(R.id.img_red_point);
		// The red dot reflects the global new-comment flag; the "@我的" click clears both the flag
		// and its stored copy.
		if (Globals.isHaveNewComment) {
			mRedPoint.setVisibility(View.VISIBLE);
		} else {
			mRedPoint.setVisibility(View.GONE);
		}

		// Only pulling up from the end is enabled, so the list can load more pages but cannot
		// refresh from the top.
		mLvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mLvComment.getLoadingLayoutProxy(false, false).setRefreshingLabel(
				"正在加载");
		mLvComment.getLoadingLayoutProxy(false, false)
				.setReleaseLabel("加载完成");
		mLvComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advances the page before requesting; getCommentList rolls it back if this load
				// fails.
				curPage++;
				isLoad = true;
				getCommentList();
			}
		});
		mCommentAdapter = new MeituCommentAdapter(this, mCommentObjects);
		// Header and footer are added before setAdapter, which the platform ListView requires on
		// older versions.
		mLvComment.getRefreshableView().addHeaderView(mLlHeader);
		mLvComment.getRefreshableView().addFooterView(mLlFooter);
		mLvComment.getRefreshableView().setHeaderDividersEnabled(false);
		mLvComment.setAdapter(mCommentAdapter);

		mVScreen.setOnClickListener(this);
		mTvSwitch.setOnClickListener(this);
		mTvReport.setOnClickListener(this);
		findViewById(R.id.ll_comment_meitu_detail).setOnClickListener(this);
		findViewById(R.id.ll_praise_meitu_detail).setOnClickListener(this);
		findViewById(R.id.ll_share_meitu_detail).setOnClickListener(this);
		findViewById(R.id.tv_send_meitu_detail).setOnClickListener(this);
		findViewById(R.id.iv_back_meitu_comment).setOnClickListener(this);
		mEtInputComment.setOnClickListener(this);
		// Ready-made comment texts; tapping one replaces whatever is in the input box.
		final List<String> titles = new ArrayList<String>();
		titles.add("32个赞~哇~美美哒！");
		titles.add("哎哟！不错喔~");
		titles.add("这拍摄技巧，神了！");
		titles.add("这图美得让我忘了静静~");
		mLvRapidComment.setAdapter(new ArrayAdapter<String>(this,
				R.layout.rapid_reply_item, titles));
		mLvRapidComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mEtInputComment.setText(titles.get(position));
			}
		});
	}

	/**
	 * 显示软键盘
	 */
	private void showSoftKeyBoard() {
		// Requests focus before showing the keyboard, because showSoftInput acts on the view that
		// has focus.
		isKeyBoardShow = true;
		mEtInputComment.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEtInputComment, 0);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyBoard() {
		isKeyBoardShow = false;
		// The keyboard is hidden only when the window's soft-input mode is unspecified, using the
		// token of the currently focused view.
		if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		mEtInputComment.clearFocus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clicking the pause button runs the pause branch of onClick, which also stops the polling
		// loop.
		if (mVV != null && mVV.isPlaying()) {
			imgPlayPause.performClick();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in initData.
		unregisterReceiver(replyCommentReceiver);
		// Clearing the flag ends the polling loop; shutdownNow below also interrupts a sleep in
		// progress.
		isUpdateBar = false;
		if(type == 1 && mVV != null){
			mVV.stopPlayback();
		}
		executor.shutdownNow();
		if (mShareDialog != null) {
			mShareDialog.cancel();
			mShareDialog = null;
		}
	    if (mShareUtil != null) {
          mShareUtil = null;
	    }
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click registered in initView and showImgDetail; the video cases exist
		// only once showImgDetail has set up the video views.
		switch (v.getId()) {
			case R.id.iv_back_meitu_comment:
				isUpdateBar = false;
				finish();
				break;
			case R.id.tv_report_meitu_comment:
				reportImage();
				break;
			case R.id.tv_at_me:
				mRedPoint.setVisibility(View.GONE);
				Globals.isHaveNewComment = false;
				// mPreferUtil is inherited; the stored flag is cleared along with the global one
				// so the red dot stays hidden next time.
				mPreferUtil.putBoolean("isHaveNewComment", false);
				Intent intent = new Intent(this, MessageActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case R.id.v_screen_meitu_detail:
				hideCommentEdit();
				break;
			case R.id.ll_praise_meitu_detail:
				// Praise is sent only once the detail is loaded and not yet praised; praiseAction
				// sets "1" on success, which blocks repeats.
				if (mDetail != null && !"1".equals(mDetail.getIsPraised())) {
					praiseAction();
				}
				break;
			case R.id.ll_comment_meitu_detail:
				isReply = false;
				MobclickAgent.onEvent(this, "meitu_comment_pv");
				EventStatisticsUtil.onEvent("meitu_comment_pv");
				showCommentEdit("");
				break;
			case R.id.ll_share_meitu_detail:
				// For a picture, the picture area is captured to a file and shared through
				// ShareUtil with a fixed title and text plus the download link.
				if(type == 0){
					mBitmapPath = ImageUtil.takeScreenshot(this,
							meitu_meituzhuanqu_rl);
			        if (mShareUtil == null) {
			           mShareUtil = new ShareUtil();
			        }
			        if (!mShareUtil.isShowing()) {
			        	UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
			        	String userId = "";
			        	if (userInfo != null) {
			        		userId = userInfo.userId;
			        	}
				        mShareUtil.showShareDialog(userId, this, "和天气", "和天气同你一起留住精彩！"
					           + getString(R.string.recommend_text) + AppConstants.APP_DOWNLOAD_URL,
					        		mBitmapPath, "");
			        }
					break;
				}else if(1 == type){
					// For a video, the header area is captured on every click, while the dialog
					// and its share text, built with the video path, are created only once and
					// reused.
					mBitmapPath = ImageUtil.takeScreenshot(this,
							meitu_shipinzhuanqu_rl);
					if (mShareDialog == null) {
						// 设置当前视频的后台路径，分享的链接就是这个路径
						String videoBackUrl = "";
						videoBackUrl = mDetail.getDetails().getVurl();
						mVideoBackUrl = videoBackUrl;
						mShareContent = "和天气同你一起留住精彩！精彩视频地址："
								+ AppConstants.SHARE_VIDEO_URL + videoBackUrl + "。"+
								getString(R.string.recommend_text)+AppConstants.APP_DOWNLOAD_URL;
						mShareDialog = new Dialog(this,
								R.style.ShareDialog);
						GridView shareGv = new GridView(this);
						shareGv.setBackgroundResource(R.drawable.bg_white_shape);

						// A three-column grid; ShareDialogAdapter supplies the items whose
						// positions 0 to 5 map to the cases below.
						shareGv.setNumColumns(3);
						shareGv.setHorizontalSpacing(10);
						shareGv.setSelector(R.color.transparent);
						shareGv.setPadding(0, 50, 0, 50);
						shareGv.setVerticalSpacing(50);
						Window window = mShareDialog.getWindow();
						WindowManager.LayoutParams params = window
								.getAttributes();
						params.gravity = Gravity.CENTER;
						mShareDialog.onWindowAttributesChanged(params);
						mShareDialog.setContentView(shareGv);
						mShareDialog.setCanceledOnTouchOutside(true);
						shareGv.setAdapter(new ShareDialogAdapter(this, false));
						shareGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								switch (position) {
									// 短信
									case 0:
										
										SmsUtil.sendMMS(
												MeituDetailActivity.this,
												"和天气", mShareContent,
												mBitmapPath);
										MobclickAgent.onEvent(
												MeituDetailActivity.this,
												"share_sms");
										EventStatisticsUtil
												.onEvent("share_sms");
										break;
									// 微信
									case 1:
										ShareToWechatUtil.shareVideoToWechat(
												MeituDetailActivity.this,
												"和天气", mShareContent,
												mBitmapPath, mVideoBackUrl,
												false);
										MobclickAgent
												.onEvent(
														MeituDetailActivity.this,
														"share_wechat");
										EventStatisticsUtil
												.onEvent("share_wechat");
										break;
									case 2:
										// QQ
										ShareToQQUtil.shareVideoToQQ(
												MeituDetailActivity.this,
												"和天气", mShareContent,
												mBitmapPath, mVideoBackUrl);
										MobclickAgent.onEvent(
												MeituDetailActivity.this,
												"share_qq");
										EventStatisticsUtil
										.onEvent("share_qq");
										break;
									case 3:
										ShareToWechatUtil.shareVideoToWechat(
												MeituDetailActivity.this,
												"和天气", mShareContent,
												mBitmapPath, mVideoBackUrl,
												true);
										MobclickAgent
												.onEvent(
														MeituDetailActivity.this,
														"share_friend_circle");
										EventStatisticsUtil
												.onEvent("share_friend_circle");
										break;
									case 4:
										ShareToWeiboUtil.shareToWeibo(
												MeituDetailActivity.this,
												"和天气", mShareContent,
												mBitmapPath);
										MobclickAgent
												.onEvent(
														MeituDetailActivity.this,
														"share_weibo");
										EventStatisticsUtil
												.onEvent("share_weibo");
										break;
									case 5:
										ShareToAllUtil.shareToAll(
												MeituDetailActivity.this, "和天气",
												mShareContent, mBitmapPath,
												true);
										MobclickAgent
												.onEvent(
														MeituDetailActivity.this,
														"share_more");
										EventStatisticsUtil
												.onEvent("share_more");
										break;
								}
								// Each choice closes the dialog after starting the share.
								if (mShareDialog != null
										&& mShareDialog.isShowing()) {
									mShareDialog.dismiss();
								}
							}
						});
					}
					if (mShareDialog != null && !mShareDialog.isShowing()) {
						mShareDialog.show();
					}
				}
				break;
			case R.id.tv_switch_meitu_detail:
				if (mLvRapidComment.getVisibility() == View.GONE) {
					showRapidList();
				} else {
					hideRapidList();
				}
				break;
			case R.id.et_input_comment_meitu_detail:
				hideRapidList();
				break;
			case R.id.tv_send_meitu_detail:
				// isReply was set by the reply broadcast or cleared by the comment button, so one
				// send button serves both requests.
				if (isReply) {
					replyComment();
				} else {
					sendComment();
				}
				break;
			
			// 全屏横屏播放
			case R.id.img_fullscreen:
				// Pausing first stops the inline player and its polling loop before the fullscreen
				// player takes over.
				if(mVV.isPlaying()){
					imgPlayPause.performClick();
				}
				Intent i = new Intent(this,VideoPlayActivity.class);
				i.putExtra("source_path", mDetail.getDetails().getVurl());
				// Passes the current position in seconds; the result comes back through
				// onActivityResult with request code 0.
				i.putExtra("seek_pos", mCurrentTime);
				startActivityForResult(i, 0);
				break;
			// 暂停和播放
			case R.id.img_play_or_pause:
				// The same button toggles: while playing it pauses and stops polling; otherwise it
				// hides the overlays, enables dragging and starts playback and polling.
				if( mVV.isPlaying()){
					isUpdateBar = false;
					imgPlayPause.setImageResource(R.drawable.icon_play);
					mVV.pause();
				}else{
					mIvPlay.setVisibility(View.GONE);
					mIvImage.setVisibility(View.GONE);
					msb.enableDragOrTap(true);
					imgPlayPause.setImageResource(R.drawable.icon_pause);
					isUpdateBar = true;
					mVV.start();
					// Each start queues a new polling task; because the executor has one thread,
					// it runs only after an earlier loop has seen isUpdateBar false and exited.
					executor.execute(new Runnable(){
						public void run(){
							while (isUpdateBar) {
								lock.lock();
								// Milliseconds are turned into whole seconds, e.g. 61500 ms
								// becomes 61.
								mCurrentTime =  mVV
										.getCurrentPosition() / 1000;
								lock.unlock();
								mH.sendEmptyMessage(1);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				break;
			//播放
			case R.id.iv_image_detail_play:
				// Big play icon over the preview: hides both overlays and starts playback with
				// polling, the same as the play branch above, only if not already playing.
				mIvPlay.setVisibility(View.GONE);
				mIvImage.setVisibility(View.GONE);
				
				if(!mVV.isPlaying()){
					imgPlayPause.setImageResource(R.drawable.icon_pause);
					msb.enableDragOrTap(true);
					isUpdateBar = true;
					mVV.start();
					executor.execute(new Runnable(){
						public void run(){
							while (isUpdateBar) {
								lock.lock();
								mCurrentTime =  mVV
										.getCurrentPosition() / 1000;
								lock.unlock();
								mH.sendEmptyMessage(1);
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				break;
		}
	}

	/**
	 * 显示评论框并跳出键盘
	 * 
	 * @param hint
	 */
	private void showCommentEdit(String hint) {
		// The transparent screen view is shown behind the editor so a tap outside it closes the
		// editor through onClick.
		mVScreen.setVisibility(View.VISIBLE);
		mLlCommentLayout.setVisibility(View.VISIBLE);
		mEtInputComment.setHint(hint);
		showSoftKeyBoard();
	}

	/**
	 * 关闭输入框和软键盘，清空输入框的内容，恢复切换快速评论列表的按钮样式
	 */
	private void hideCommentEdit() {
		// Also clears the typed text, so a half-written comment is lost when the editor closes.
		mLlCommentLayout.setVisibility(View.GONE);
		mVScreen.setVisibility(View.GONE);
		mLvRapidComment.setVisibility(View.GONE);
		hideSoftKeyBoard();
		mEtInputComment.setText("");
		mTvSwitch.setBackgroundResource(R.drawable.btn_switch_to_rapid_comment);
	}

	/**
	 * 显示快速评论列表，关闭软键盘，变换切换到快速评论列表按钮样式
	 */
	private void showRapidList() {
		// The keyboard is hidden first so the quick-comment list can take its place.
		hideSoftKeyBoard();
		mLvRapidComment.setVisibility(View.VISIBLE);
		mTvSwitch.setBackgroundResource(R.drawable.btn_switch_to_input_comment);
	}

	/**
	 * 隐藏快速评论列表，变换到快速评论列表按钮样式，恢复输入时焦点，显示软键盘
	 */
	private void hideRapidList() {
		mLvRapidComment.setVisibility(View.GONE);
		mTvSwitch.setBackgroundResource(R.drawable.btn_switch_to_rapid_comment);
		showSoftKeyBoard();
	}

	/**
	 * 获取图片详情
	 */
	private void getDetail() {
		// Without setApi the body keeps its own default path, used for pictures; type 1 switches
		// to the video detail path.
		MeituDetailParser.MyRequestBody body = new MeituDetailParser.MyRequestBody();
		if(type == 1){
			body.setApi("/vedioDetail");
		}
		mDialog.show();
		body.setParameter(
				imgId,
				userInfo == null ? "" : userInfo.userId,
				userInfo == null ? "" : userInfo.userName);
		// mRequest is inherited; the callback dismisses the dialog and closes the screen on any
		// failure, because nothing can be shown without a detail.
		mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, body, mAQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						Log.d("getDetail()", response == null ? "null" : response.toString());
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (response != null) {
							MeituDetailParser parser = new MeituDetailParser(
									response);
							// Success needs respCode "2000" and a non-null detail; a null
							// response, another code or a missing body all toast an error and
							// finish.
							if ("2000"
									.equals(parser.mResponse.mHeader.respCode)) {
								if (parser.mResponse.mBody != null
										&& parser.mResponse.mBody.meituDetail != null) {
									mDetail = parser.mResponse.mBody.meituDetail;
								}
								if (mDetail != null) {
									// The comment list and the header are filled only after
									// mDetail is set, since both read from it.
									getCommentList();
									showImgDetail();
								} else {
									ToastUtil.show(mContext, "获取图片详情失败！");
									finish();
								}
							} else {
								// The server's description is shown when present, otherwise a
								// generic failure text.
								ToastUtil
										.show(mContext,
												StringUtil
														.isEmpty(parser.mResponse.mHeader.respDesc) ? "获取图片详情失败！"
														: parser.mResponse.mHeader.respDesc);
								finish();
							}
						} else {
							ToastUtil.show(mContext, "获取图片详情失败！");
							finish();
						}
						super.callback(url, response, status);
					}
				});
	}

	/**
	 * 发表评论
	 */
	private void sendComment() {
		// Without a login this opens the login screen and closes the editor; nothing is sent.
		if (userInfo == null) {
			login();
			hideCommentEdit();
		} else {
			MobclickAgent.onEvent(this, "meitu_send_comment_pv");
			EventStatisticsUtil.onEvent("meitu_send_comment_pv");
			HttpRequest request = new HttpRequest();
			MeituCommentParser.MyRequestBody body = new MeituCommentParser.MyRequestBody();
			// The video comment path replaces the body's default only for type 1.
			if(type == 1){
				body.setApi("/vedioComment");
			}
			
			String content = mEtInputComment.getText().toString();
			// An empty box only shows a toast and leaves the editor open.
			if (TextUtils.isEmpty(content)) {
				ToastUtil.show(this, "评论内容不能为空");
			} else {
				mDialog.show();
				mDialog.show();
				body.setParameter(imgId, userInfo.userId, userInfo.userName,
						content);
				request.excuteJson(AppConstants.MEITU_SERVER_URL, body, mAQuery,
						new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url,
									JSONObject response, AjaxStatus status) {
								if (mDialog != null && mDialog.isShowing()) {
									mDialog.dismiss();
								}
								Log.e("sendCommand", response == null ? "null" : response.toString());
								if (response != null) {
									MeituCommentParser parser = new MeituCommentParser(
											response);
									// Success needs both respCode "2000" and body status 0. A null
									// response shows a connection error and keeps the editor open.
									if ("2000"
											.equals(parser.mResponse.mHeader.respCode)
											&& parser.mResponse.mBody.status == 0) {
										ToastUtil.show(MeituDetailActivity.this, "评论成功");
										// After success the editor is closed and the list is
										// reloaded from page 1 with isLoad false, so the new
										// comment replaces the old list.
										hideCommentEdit();
										isLoad = false;
										curPage = 1;
										getCommentList();
									} else {
										ToastUtil
												.show(MeituDetailActivity.this,
														null != parser.mResponse.mHeader.respDesc ? parser.mResponse.mHeader.respDesc
																: "评论失败");
									}
								} else {
									ToastUtil.show(MeituDetailActivity.this,
											getString(R.string.connectionError));
								}
								super.callback(url, response, status);
							}
						});
			}
		}
	}

	/**
	 * Sends a reply to the comment chosen by the last reply broadcast, using commentId and
	 * replyUserId; success and reload follow the same steps as sendComment.
	 */
	protected void replyComment() {
		if (userInfo == null) {
			login();
		} else {
			MobclickAgent.onEvent(this, "meitu_reply_pv");
			EventStatisticsUtil.onEvent("meitu_reply_pv");
			HttpRequest request = new HttpRequest();
			MeituReplyParser.MyRequestBody body = new MeituReplyParser.MyRequestBody();
			String content = mEtInputComment.getText().toString();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.show(this, "评论内容不能为空");
			} else {
				mDialog.show();
				body.setParameter(commentId, replyUserId, userInfo.userId,
						userName, content);
				request.excuteJson(AppConstants.MEITU_SERVER_URL, body, mAQuery,
						new AjaxCallback<JSONObject>() {
							@Override
							public void callback(String url,
									JSONObject response, AjaxStatus status) {
								if (mDialog != null && mDialog.isShowing()) {
									mDialog.dismiss();
								}
								if (response != null) {
									MeituReplyParser parser = new MeituReplyParser(
											response);
									// Success here is judged only by the body status being 0, not
									// by the header code.
									if (-1 != parser.mResponse.mBody.status
											&& parser.mResponse.mBody.status == 0) {
										ToastUtil.show(MeituDetailActivity.this, "回复成功");
										hideCommentEdit();
										isLoad = false;
										curPage = 1;
										getCommentList();
									} else {
										ToastUtil.show(MeituDetailActivity.this, "回复失败");
									}
								} else {
									ToastUtil.show(MeituDetailActivity.this,
											getString(R.string.connectionError));
								}
								super.callback(url, response, status);
							}
						});
			}
		}
	}

	/**
	 * 点赞
	 */
	private void praiseAction() {
		// Without a login this only opens the login screen.
		if (userInfo == null) {
			login();
		} else {
			MobclickAgent.onEvent(this, "meitu_praise_pv");
			EventStatisticsUtil.onEvent("meitu_praise_pv");
			mDialog.show();

			MeituPraiseParser.MyRequestBody body = new MeituPraiseParser.MyRequestBody();
			if(type == 1){
				body.setAPI("/vedioPraise");
			}
			// userName here is the nickname when one is set, otherwise the account name, as chosen
			// in initData and onStart.
			body.setParameter(imgId, userInfo.userId, userName);
			mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, body, mAQuery,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject response,
								AjaxStatus status) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							if (response != null) {
								MeituPraiseParser parser = new MeituPraiseParser(
										response);
								// On "2000" the button turns pressed, the detail is marked praised
								// and the shown count is replaced by the count in the response.
								if ("2000"
										.equals(parser.mResponse.mHeader.respCode)) {
									mIvPraise
											.setImageResource(R.drawable.btn_praise_press);
									mDetail.setIsPraised("1");
									mTvPraiseCount
											.setText(parser.mResponse.mBody.count
													+ "");
								} else {
									ToastUtil.show(MeituDetailActivity.this, "点赞失败");
								}
							} else {
								ToastUtil.show(MeituDetailActivity.this,
										getString(R.string.connectionError));
							}
							super.callback(url, response, status);
						}
					});
		}
	}

	/**
	 * 举报图片
	 */
	private void reportImage() {
		// Reports the item; unlike the other requests it never switches to a video path, so the
		// same body is used for both types.
		if (userInfo == null) {
			login();
		} else {
			MobclickAgent.onEvent(this, "meitu_report_pv");
			EventStatisticsUtil.onEvent("meitu_report_pv");
			mDialog.show();
			HttpRequest request = new HttpRequest();
			MeituReportParser.MyRequestBody body = new MeituReportParser.MyRequestBody();
			mDialog.show();
			body.setParameter(imgId, userInfo.userId, userName);
			request.excuteJson(AppConstants.MEITU_SERVER_URL, body, mAQuery,
					new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject response,
								AjaxStatus status) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							if (response != null) {
								MeituReportParser parser = new MeituReportParser(
										response);
								if ("2000"
										.equals(parser.mResponse.mHeader.respCode)) {
									// The report button is hidden after a successful report so it
									// cannot be sent again from this screen.
									mTvReport.setVisibility(View.INVISIBLE);
									ToastUtil.show(MeituDetailActivity.this, "举报成功");
								} else {
									ToastUtil.show(MeituDetailActivity.this, "举报失败");
								}
							} else {
								ToastUtil.show(MeituDetailActivity.this,
										getString(R.string.connectionError));
							}
							super.callback(url, response, status);
						}
					});
		}
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		HttpRequest request = new HttpRequest();
		MeituGetCommentsParser.MyRequestBody body = new MeituGetCommentsParser.MyRequestBody();
		if(type == 1){
			body.setApi("/listVedioComment");
		}
		mDialog.show();
		body.setParameter(imgId, curPage, perPageCount);
		// loadMore keeps the value of isLoad at request time so a failed pull-up can roll curPage
		// back even if isLoad changes before the response.
		final boolean loadMore = isLoad;
		request.excuteJson(AppConstants.MEITU_SERVER_URL, body, mAQuery,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject response,
							AjaxStatus status) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						// Ends the pull-up animation whatever the result.
						if (mLvComment.isRefreshing()) {
							mLvComment.onRefreshComplete();
						}
						Log.e("getCommentList", response == null ? "null" : response.toString());
						if (response != null) {
							LogUtil.i("评论列表", response.toString());
							MeituGetCommentsParser parser = new MeituGetCommentsParser(
									response);
							if ("2000"
									.equals(parser.mResponse.mHeader.respCode)) {
								if (parser.mResponse.mBody.datas != null
										&& parser.mResponse.mBody.datas.size() != 0) {
									// isLoad is read when the response arrives: true appends the
									// page, false replaces the list.
									if (isLoad) {
										mCommentAdapter
												.addItems(parser.mResponse.mBody.datas);
									} else {
										mCommentAdapter
												.setItems(parser.mResponse.mBody.datas);
									}
									mLlFooter
											.findViewById(
													R.id.tv_nodata_tips_comment_header)
											.setVisibility(View.GONE);
									count = parser.mResponse.mBody.count;
									int pageCount;
									// Rounds the page count up: 31 comments at 15 a page gives 31
									// % 15 = 1 > 0, so 31 / 15 + 1 = 3 pages; 30 comments gives
									// exactly 2.
									if (count % perPageCount > 0) {
										pageCount = count / perPageCount + 1;
									} else {
										pageCount = count / perPageCount;
									}
									// Pulling is turned off on the last page or when the total is
									// 0, and turned back on otherwise.
									if (pageCount == curPage
											|| count == 0) {
										mLvComment
												.setMode(PullToRefreshBase.Mode.DISABLED);
									} else {
										mLvComment
											.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
									}
									mTvCommentCount
											.setText(parser.mResponse.mBody.count
													+ "");
								} else {
									// An empty page shows the footer's no-data tip and turns
									// pulling off.
									mLlFooter
											.findViewById(
													R.id.tv_nodata_tips_comment_header)
											.setVisibility(View.VISIBLE);
									mLvComment.setMode(PullToRefreshBase.Mode.DISABLED);
								}
							} else if (loadMore) {
								// A non-"2000" response on a pull-up rolls the page back so the
								// next pull asks for the same page again.
								curPage--;
							}
						} else {
							// A null response means the request failed; the page is rolled back
							// for pull-ups and a connection error is shown.
							if (loadMore) {
								curPage--;
							}
							ToastUtil.show(MeituDetailActivity.this,
									getString(R.string.connectionError));
						}
						super.callback(url, response, status);
					}
				});
	}

	/**
	 * 显示图片详情
	 */
	private void showImgDetail() {
		ImageView ivUserHeader = (ImageView) mLlHeader
				.findViewById(R.id.iv_user_header_comment_header);
		TextView tvTitle = (TextView) mLlHeader
				.findViewById(R.id.tv_img_title_comment_header);
		TextView tvUserName = (TextView) mLlHeader
				.findViewById(R.id.tv_user_name_comment_header);
		TextView tvTime = (TextView) mLlHeader
				.findViewById(R.id.tv_publish_time_comment_header);
		tvUserName.setText(mDetail.getDetails().getNickName());
		mTvPraiseCount.setText(mDetail.getDetails().getPraiseNum());
		mTvCommentCount.setText(mDetail.getDetails().getCommentNum());
		tvTime.setText(DateUtil.getRecent2DayByDate(mDetail.getDetails()
				.getUploadTime()));
		tvTitle.setText(mDetail.getDetails().getAddress());
		// Any value other than "0" counts as praised and disables the praise icon.
		if ("0".equals(mDetail.getIsPraised())) {
			mIvPraise.setImageResource(R.drawable.btn_praise_normal);
		} else {
			mIvPraise.setImageResource(R.drawable.btn_praise_press);
			mIvPraise.setEnabled(false);
		}
		
		// Same report-button rule as in onStart, applied here because the detail may arrive after
		// onStart has run.
		if (userInfo != null) {
			mTvAtMe.setVisibility(View.VISIBLE);
			if (mDetail.getDetails().getUserId().equals(userInfo.userId)) {
				mTvReport.setVisibility(View.INVISIBLE);
			} else {
				if ("0".equals(mDetail.getIsTiped())) {
					mTvReport.setVisibility(View.VISIBLE);
				} else {
					mTvReport.setVisibility(View.INVISIBLE);
				}
			}
		}
		
	    if(type == 0){
	    	// The picture URL is the image base plus the detail's big-image path.
	    	mBigThumbnailUrl = AppConstants.MEITU_IMAGE_BASE_URL
					+ mDetail.getDetails().getBigUrl();
	         Picasso.with(this)
	           .load(mBigThumbnailUrl)
	           .transform(new Transformation() {
		           @Override
		           public Bitmap transform(Bitmap source){
			          if (source != null) {
				           // Saves the loaded bitmap for sharing; its file name is the URL with
				           // every non-word character removed, e.g. "a/b-1.png" becomes
				           // "ab1png.jpg".
				           mBitmapPath = ImageUtil.getBitmapPath(mBigThumbnailUrl.replaceAll("\\W", "") + ".jpg", source);
			          }
			          
					  final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIvImage.getLayoutParams();
					  final float margin = getResources().getDimensionPixelOffset(R.dimen.content_padding) * 2;
				      // The view is the screen width minus twice the content padding, and its
				      // height keeps the bitmap's ratio: on a 1080-pixel screen with 30-pixel
				      // padding, an 800 x 600 bitmap gets 1020 x 765.
				      final int viewW = (int)(getWindowManager().getDefaultDisplay().getWidth() - margin);
					  lp.width = viewW;
					  float bimapW = source.getWidth();
					  float bimapH = source.getHeight();
					  lp.height = (int)(bimapH / bimapW * viewW);
					  lp.topMargin = 0;
					  lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					  runOnUiThread(new Runnable() {
						  @Override
						  public void run() {
							  mIvImage.setLayoutParams(lp);
						  }
					  });
					  return source;
			      }

			      @Override
			      public String key(){
				      // Picasso uses this string as the transformation's cache key.
				      return "img";
			      }
		  })
	      .skipMemoryCache()
		  .into(mIvImage);
	      mIvImage.setClickable(true);
		}else if(type == 1){
			// The video views are looked up here, not in initView, so the play, pause and
			// fullscreen clicks in onClick depend on this branch having run.
			mVV = (VideoView) meitu_shipinzhuanqu_rl.findViewById(R.id.vv_image_detail);
			mVV.setVisibility(View.VISIBLE);
			imgFullSceen = (ImageView) meitu_shipinzhuanqu_rl.findViewById(R.id.img_fullscreen);
			imgFullSceen.setOnClickListener(this);
			imgPlayPause = (ImageView) meitu_shipinzhuanqu_rl.findViewById(R.id.img_play_or_pause);
			imgPlayPause.setOnClickListener(this);
			mIvPlay =  (ImageView) meitu_shipinzhuanqu_rl.findViewById(R.id.iv_image_detail_play);
       		mIvPlay.setVisibility(View.VISIBLE);
       		mIvPlay.setOnClickListener(this);
			msb = (MySeekBar) meitu_shipinzhuanqu_rl.findViewById(R.id.image_detail_seekbar);
			msb.setVisibility(View.VISIBLE);
			msb.setOnGestureCompleteListener(new MySeekBar.OnGestureCompleteListener() {
				// A drag is applied only while playing: progress 0.5 of a 120000 ms video gives 60
				// seconds, then a seek to 60000 ms; the position is written under the lock.
				public void onGestureComplete(float progress) {
					if (mVV != null && mVV.isPlaying()) {
						lock.lock();
					    mCurrentTime = (int) (mVV.getDuration() * progress / 1000);
					    mVV.seekTo(mCurrentTime * 1000);
						lock.unlock();
						msb.setCurrentTimeString(String.format(Locale.US, "%02d:%02d", mCurrentTime / 60, mCurrentTime % 60));
					}
				}
			});
			mVV.setOnInfoListener(new MediaPlayer.OnInfoListener() {
 				public boolean onInfo(MediaPlayer mp, int what, int extra) {
					// 视频开始渲染，开始更新进度条
					if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
						isUpdateBar = true;
						executor.execute(new Runnable() {
							public void run() {
								while (isUpdateBar) {
									lock.lock();
									mCurrentTime = mVV.getCurrentPosition() / 1000;
									lock.unlock();
									mH.sendEmptyMessage(1);
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
					return true;
				}
			});
			mVV.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
 				public void onCompletion(MediaPlayer mp) {
					// Completion pins the bar at the end, then message 2 resets the controls on
					// the handler's turn.
					mCurrentTime = 10;
					msb.updatePositionFromPercent(1);
					mH.sendEmptyMessage(2);
				}
			});
			mVV.setOnErrorListener(new MediaPlayer.OnErrorListener() {
 				// Errors are only logged; returning true marks them handled, so MediaPlayer does
 				// not go on to call the completion listener.
 				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogUtil.e("onError",
							"what:" + what + "，extra:" + extra);
					return true;
				}
			});
			mVV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mIvPlay.setClickable(true);
					imgPlayPause.setClickable(true);
					// Duration is converted to seconds for the bar's divisor and label, e.g. 95000
					// ms gives 95 and "01:35".
					int d =  mVV.getDuration() / 1000;
					totalTime = d;
					msb.setTotalTimeString(String.format(Locale.US, "%02d:%02d", d / 60, d % 60));
				}
			});
			// The player fills the width at a fixed height of 200 dp, centred in its area.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dip2px(
							mContext, 200));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			mVV.setLayoutParams(lp);
			//播放前的图片
			mBigThumbnailUrl = mDetail.getDetails().getTurl();
            Picasso.with(this)
             .load(mBigThumbnailUrl)
             .skipMemoryCache()
	         .into(mIvImage);
			
			// The source is set last, after every listener is registered, so the prepared and info
			// callbacks are in place when the player reports.
			mVV.setVideoURI(Uri.parse(mDetail.getDetails()
							.getVurl()));
		}
		// 加载用户头像
		String headImg = mDetail.getDetails().getHeadImg();
		// Without a head-image URL the avatar view keeps whatever its layout shows.
		if (StringUtil.isNotEmpty(headImg)) {
          Picasso.with(mContext)
          .load(headImg)
          .transform(new Transformation() {
              @Override
              public Bitmap transform(Bitmap source) {
                  // Picasso expects the source to be recycled when a new bitmap is returned, so it
                  // is freed only when the rounding produced a different one.
                  Bitmap result = ImageUtil.toRoundedImage(source);
                  if (result != source) {
                      source.recycle();
                  }
                  return result;
              }

              @Override
              public String key() {
                  return "head";
              }
          })
          .skipMemoryCache()
          .placeholder(R.drawable.ico_default_avater)
          .error(R.drawable.ico_default_avater)
          .into(ivUserHeader);
		}
	}

	/**
	 * Shows a toast and opens the login screen with the "MeituDetailActivity" extra; the caller's
	 * request is dropped, and onStart reloads the user on return.
	 */
	private void login() {
		ToastUtil.show(this, "你尚未登录，请先登录");
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("MeituDetailActivity", true);
		startActivity(intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes the comment editor when the keyboard flag is set; otherwise the screen
		// is closed through AppManager.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isKeyBoardShow) {
				hideCommentEdit();
			} else {
				AppManager.getInstance().finishActivity();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Path of the image to share, set by a screenshot in onClick or by the picture transformation
	 * in showImgDetail.
	 */
	private String mBitmapPath = "";
	private String mBigThumbnailUrl = "";
	/**
	 * Video share dialog and its text, built on the first video share click and reused after that.
	 */
	private Dialog mShareDialog;
	private String mVideoBackUrl = "";
	private String mShareContent = "";
	/**
	 * Created on the first picture share and cleared in onDestroy.
	 */
	private ShareUtil mShareUtil = null;
}
