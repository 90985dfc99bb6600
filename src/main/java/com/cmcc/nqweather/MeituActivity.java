/*
 * Shows a two-tab image gallery, "hot" and "newest", in a pull-to-refresh staggered grid, and
 * starts the flow that turns a camera shot or a picked image into a watermarked picture. Each tab
 * keeps its own cached list and page counter; loadHotData and loadNewData fetch 30 items per page
 * from the image server and either replace the cache (pull down) or append to it (pull up). The
 * grid shows a cache only when its tab is current, so a load for the other tab just fills that
 * tab's cache. A scheduled executor, created in onStart and shut down in onStop, reloads page 1 of
 * both tabs every 600 seconds. The camera's target file path survives recreation through the saved
 * instance state.
 */
package com.cmcc.nqweather;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.adapter.CommonGridViewAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.MeituItem;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.parser.MeituItemParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.util.WeatherFormartUtil;
import com.cmcc.nqweather.view.CircularImageView;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.PullStaggerdGridView;
import com.etsy.android.grid.ExtendableListView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 美图
 */
public class MeituActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Inflated on its own in initView and added as the grid's header view; it holds the hot and
	 * new tab buttons, so those are looked up in it rather than in the activity layout.
	 */
	private LinearLayout mHeaderLayout;
	/**
	 * Target of the camera capture; set by createWatermarkFile or restored in onCreate, and read
	 * again in onActivityResult when the camera returns.
	 */
	private File mWatermarkFile = null;
	/**
	 * Image-source chooser, built lazily by initDialog on the first make-picture tap and then
	 * reused.
	 */
	private Dialog dialog = null;
	/** 头像 */
	private CircularImageView mImgHead;
	/** 制作图片 */
	private ImageView mImgMakePic;
	/** 返回 */
	private Button mBtnBack;
	/** 热门 */
	private Button mBtnHot;
	/** 最新 */
	private Button mBtnNew;
	/** 网格 */
	private PullStaggerdGridView mGridView;
	private CommonGridViewAdapter mAdapter;
	/**
	 * Tab flags double as indexes into mCurrentPages.
	 */
	public static final int MEITU_HOT_FLAG = 0;
	public static final int MEITU_NEW_FLAG = 1;
	/**
	 * Read by the refresh, click and network callbacks to decide which cache the grid should show.
	 */
	private volatile int mCurrentType;
	/**
	 * One flag per tab; while set, further loads for that tab are ignored, and the response
	 * callback clears it.
	 */
	private volatile boolean isNewRefreshing = false, isHotRefreshing = false;
	/** 当前页码，下标对应{@link #mCurrentType} */
	private int mCurrentPages[] = { 1, 1 };
	/**
	 * Exists only between onStart and onStop; onStop sets it back to null so onStart builds a
	 * fresh one.
	 */
	private ScheduledThreadPoolExecutor mExecutor;

	/**
	 * Per-tab caches; null until that tab's first successful response, and kept across tab
	 * switches so switching back needs no request.
	 */
	private ArrayList<MeituItem> mHotData, mNewData;
	/**
	 * Non-cancelable "loading" dialog shown for first-page loads and dismissed by whichever load
	 * callback runs next.
	 */
	private CustomDialog mDialog;
	/**
	 * Created once and scheduled again on every new executor, because shutdownNow in onStop also
	 * drops its pending schedule.
	 */
	private Runnable mRefreshTimerRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_meitu);
		initView();
		initListener();
		initData();
		// Restored after initData so a capture started before the activity was recreated can still
		// be found when the camera result arrives.
		if (savedInstanceState != null
				&& savedInstanceState.getString("watermarkFile") != null) {
			mWatermarkFile = new File(
					savedInstanceState.getString("watermarkFile"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mWatermarkFile != null) {
			outState.putString("watermarkFile",
					mWatermarkFile.getAbsolutePath());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mExecutor == null) {
			mExecutor = (ScheduledThreadPoolExecutor) Executors
					.newScheduledThreadPool(2);
		}
		if (mRefreshTimerRunnable == null) {
			mRefreshTimerRunnable = new Runnable() {

				@Override
				public void run() {
					// The executor thread cannot touch views, and the loaders update the grid and
					// dialog, so the work is posted to the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.e("mRefreshTimerRunnable",
									"refresh automically");
							loadHotData(false);
							loadNewData(false);
						}
					});

				}
			};
		}
		// First run comes 600 seconds after onStart, then 600 seconds after each run ends; both
		// loads use page 1 and are skipped while a load for that tab is in progress.
		mExecutor.scheduleWithFixedDelay(mRefreshTimerRunnable, 600, 600,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Interrupts the worker and cancels the periodic reload so no refresh runs while the
		// screen is stopped.
		mExecutor.shutdownNow();
		mExecutor = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// 初始化组件
	private void initView() {
		// Non-cancelable, so the user cannot dismiss it before the load callback does.
		mDialog = new CustomDialog(this);
		mDialog.setCancelable(false);
		mDialog.setMessage("加载中...");

		mHeaderLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.header_layout, null);
		mBtnBack = (Button) findViewById(R.id.meitu_title_back);
		mBtnHot = (Button) mHeaderLayout.findViewById(R.id.meitu_btn_hot);
		mBtnNew = (Button) mHeaderLayout.findViewById(R.id.meitu_btn_new);
		mImgMakePic = (ImageView) findViewById(R.id.meitu_img_make_pic);
		mImgHead = (CircularImageView) findViewById(R.id.meitu_title_head_img);
		mImgHead.setBorderColor(0);
		mAdapter = new CommonGridViewAdapter(mContext);

		mGridView = (PullStaggerdGridView) findViewById(R.id.meitu_grid_view);
		mGridView.setScrollingWhileRefreshingEnabled(true);
		// BOTH enables pull-down (reload page 1) and pull-up (load next page), handled in
		// initListener.
		mGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView.getRefreshableView().setVerticalFadingEdgeEnabled(true);
		mGridView.getRefreshableView().setHorizontalFadingEdgeEnabled(true);
		// The header's height depends on the column width, which is known only after layout, so it
		// is set once on the first pre-draw.
		mGridView.getRefreshableView().getViewTreeObserver()
				.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// 头部高度取两倍列宽
						int h = mGridView.getRefreshableView().getColumnWidth();
						int w = mHeaderLayout.getMeasuredWidth();
						// Header spans the measured header width and is two columns tall; for a
						// column width of 300 px the header becomes 600 px high.
						ExtendableListView.LayoutParams layoutParams = new ExtendableListView.LayoutParams(
								w, h * 2);
						mHeaderLayout.setLayoutParams(layoutParams);

						// Removed right away so the size is applied only once; returning false
						// cancels this frame so the next pass draws with the new size.
						mGridView.getRefreshableView().getViewTreeObserver()
								.removeOnPreDrawListener(this);
						return false;
					}
				});
		mGridView.getRefreshableView().addHeaderView(mHeaderLayout);
		mGridView.setAdapter(mAdapter);
		mAdapter.setHeader(mHeaderLayout);
	}

	// 初始化监听事件
	private void initListener() {
		mBtnBack.setOnClickListener(this);
		mBtnHot.setOnClickListener(this);
		mBtnNew.setOnClickListener(this);
		mImgMakePic.setOnClickListener(this);
		mImgHead.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		mGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Pull-down reloads page 1 of the visible tab and replaces its cache.
						if (mCurrentType == MEITU_NEW_FLAG) {
							loadNewData(false);
						} else if (mCurrentType == MEITU_HOT_FLAG) {
							loadHotData(false);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<StaggeredGridView> refreshView) {
						// Pull-up requests the page after the tab's current page and appends to
						// its cache.
						if (mCurrentType == MEITU_NEW_FLAG) {
							loadNewData(true);
						} else if (mCurrentType == MEITU_HOT_FLAG) {
							loadHotData(true);
						}
					}
				});
	}

	// 初始化数据
	private void initData() {
		// Starts on the hot tab at page 1; the hot button styling is assumed to come from the
		// layout, since only the click handler changes colors.
		mCurrentType = MEITU_HOT_FLAG;
		mCurrentPages[mCurrentType] = 1;
		UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
		// Without a stored avatar URL the default avatar is shown; with one, Picasso shows the
		// same default while loading and on error.
		if (userInfo != null && !TextUtils.isEmpty(userInfo.headImage)) {
			Picasso.with(this).load(userInfo.headImage.trim())
					.placeholder(R.drawable.ico_default_avater)
					.error(R.drawable.ico_default_avater).into(mImgHead);
		} else {
			mImgHead.setImageResource(R.drawable.ico_default_avater);
		}
		loadHotData(false);
		// Shown after the request starts; the callback dismisses it only if it is showing, so the
		// order does not matter.
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.meitu_title_back:
			finish();
			break;
		// 我的作品
		case R.id.meitu_title_head_img:
			MobclickAgent.onEvent(mContext, "meitu_mywork_pv");
			EventStatisticsUtil.onEvent("meitu_mywork_pv");
			startActivity(new Intent(this, MeituWorkActivity.class));
			break;
		// 制作图片
		case R.id.meitu_img_make_pic:
			// Picture making needs current weather for the selected city; without it only a toast
			// is shown.
			if (checkData()) {
				if (dialog == null) {
					initDialog();
				}
				dialog.show();
				MobclickAgent.onEvent(this, "navigation_camera_pv");
				EventStatisticsUtil.onEvent("navigation_camera_pv");
			} else {
				ToastUtil.show(mContext, "抱歉，请更新天气数据后再试。");
			}
			break;
		// 热门
		case R.id.meitu_btn_hot:
			// Only a real tab change does anything; tapping the current tab is a no-op.
			if (mCurrentType != MEITU_HOT_FLAG) {
				mCurrentType = MEITU_HOT_FLAG;
				// Ends any pull indicator left over from the previous tab's load.
				mGridView.onRefreshComplete();
				mBtnHot.setBackgroundColor(Color.parseColor("#70cff3"));
				mBtnHot.setTextColor(Color.parseColor("#ffffff"));
				mBtnNew.setBackgroundColor(Color.parseColor("#ffffff"));
				mBtnNew.setTextColor(Color.parseColor("#70cff3"));
				// A non-empty cache is shown at once; otherwise page 1 is requested and the
				// loading dialog stays up until the callback, including when a load for this tab
				// is already running.
				if ((mHotData != null) && (!mHotData.isEmpty())) {
					mAdapter.setData(mHotData, 0);
				} else {
					loadHotData(false);
					mDialog.show();
				}
				MobclickAgent.onEvent(mContext, "meitu_hot_pv");
				EventStatisticsUtil.onEvent("meitu_hot_pv");
			}
			break;
		// 最新
		case R.id.meitu_btn_new:
			if (mCurrentType != MEITU_NEW_FLAG) {
				mCurrentType = MEITU_NEW_FLAG;
				mGridView.onRefreshComplete();
				mBtnNew.setBackgroundColor(Color.parseColor("#70cff3"));
				mBtnNew.setTextColor(Color.parseColor("#ffffff"));
				mBtnHot.setBackgroundColor(Color.parseColor("#ffffff"));
				mBtnHot.setTextColor(Color.parseColor("#70cff3"));
				if ((mNewData != null) && (!mNewData.isEmpty())) {
					mAdapter.setData(mNewData, 0);
				} else {
					loadNewData(false);
					mDialog.show();
				}
				MobclickAgent.onEvent(mContext, "meitu_new_pv");
				EventStatisticsUtil.onEvent("meitu_new_pv");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查当前城市是否有天气数据
	 */
	private boolean checkData() {
		// A city counts as having data only when its current weather exists and its temperature is
		// not empty.
		WeatherObject obj = WeatherFormartUtil.getSelectedCityCurrWeather(
				Globals.sCurrentCity, mContext);
		if (obj == null || !StringUtil.isNotEmpty(obj.temperature)) {
			return false;
		}
		return true;
	}

	// 初始化对话框
	private void initDialog() {
		// The target file is created together with the dialog, so later captures in this activity
		// reuse the same path.
		createWatermarkFile();
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.dialog_pick_image);
		dialog.findViewById(R.id.tv_taking).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to the file instead of returning a
						// thumbnail; request code 1 marks this path in onActivityResult.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(mWatermarkFile));
						intent.putExtra("file", mWatermarkFile.getAbsolutePath());
						startActivityForResult(intent, 1);
					}
				});
		dialog.findViewById(R.id.tv_local).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Request code 2 opens any openable image picker; its result arrives as a
						// content URI, not a file.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(intent, 2);
					}
				});
	}

	/**
	 * 创建本地水印文件，没有sdcard时使用cacheDir目录
	 */
	public void createWatermarkFile() {
		File imgDirFile;
		// External storage is used when mounted, otherwise the app cache directory; missing
		// folders are created.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			imgDirFile = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/nqweather/screenshots/");
		} else {
			imgDirFile = new File(mContext.getCacheDir() + "/screenshots/");
		}
		if (!imgDirFile.exists()) {
			imgDirFile.mkdirs();
		}
		// A timestamped name keeps captures from overwriting each other; any existing file with
		// that name is removed so the camera writes a new one.
		mWatermarkFile = new File(imgDirFile, "cmweather"
				+ System.currentTimeMillis() + ".jpg");
		if (mWatermarkFile.exists()) {
			mWatermarkFile.delete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is not mapped to an item; other positions pick an item from the cache of the
		// current tab.
		if (position != 0) {
			int i = position + 2;
			Intent intent = new Intent(this, MeituDetailActivity.class);
			MeituItem meituItem = null;
			if (mCurrentType == MEITU_HOT_FLAG) {
				meituItem = mHotData.get(i);
			} else if (mCurrentType == MEITU_NEW_FLAG) {
				meituItem = mNewData.get(i);
			}
			// The detail screen receives only the item id under "ImgId".
			intent.putExtra("ImgId", meituItem.id);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result: the image is already in mWatermarkFile, so its path is passed to
		// WatermarkActivity with type 1.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (StringUtil.isEmpty(mWatermarkFile.getAbsolutePath())) {
				ToastUtil.show(mContext, R.string.cannot_get_image_source);
			} else {
				Intent intent = new Intent(mActivity, WatermarkActivity.class);
				intent.putExtra("url", mWatermarkFile.getAbsolutePath());
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// Picker result: the chosen image's URI is passed with type 2; a missing URI only
			// shows a toast.
			if (data == null || data.getData() == null) {
				ToastUtil.show(mContext, R.string.cannot_get_image_source);
			} else {
				Intent intent = new Intent(mActivity, WatermarkActivity.class);
				intent.putExtra("uri", data.getData());
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		}
	}

	// 加载最新美图
	private void loadNewData(final boolean isLoadMore) {
		// Skips the call entirely while a "newest" load is in flight, so repeated pulls or timer
		// ticks cannot stack requests.
		if (!isNewRefreshing) {
			isNewRefreshing = true;
			final MeituItemParser.MeituItemRequest request = new MeituItemParser.MeituItemRequest();
			request.setAPI("/newest");
			if (isLoadMore) {
				// Load more asks for the page after the last loaded one, 30 per page; with page 1
				// loaded this requests page 2, and the counter becomes 2 only after a successful
				// response.
				request.setParameter(mCurrentPages[MEITU_NEW_FLAG] + 1, 30);
			} else {
				request.setParameter(1, 30);
			}

			AQueryUtil aQueryUtil = new AQueryUtil(this);
			mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, request,
					aQueryUtil, new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {

							// Dialog, pull indicator and busy flag are reset before parsing, so a
							// null body, a non-2000 code or a parse exception still ends the
							// loading state.
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							mGridView.onRefreshComplete();
							isNewRefreshing = false;
							if (object != null) {
								Log.e("loadNewData===json", object.toString());
								try {
									MeituItemParser parser = new MeituItemParser(
											object);
									// Only response code "2000" is used; any other code leaves the
									// cache and page counter unchanged.
									if (parser.getResponse().mHeader.respCode
											.equals("2000")) {
										JSONObject jo = object
												.getJSONObject("mobileRespBody");
										MeituItemParser.MeituItemResponse response = parser
												.parseData(jo.toString());
										// Appending keeps earlier pages; the adapter gets the
										// whole list again, but only when this tab is on screen.
										if (isLoadMore) {
											mCurrentPages[MEITU_NEW_FLAG]++;
											if (mNewData == null) {
												mNewData = new ArrayList<MeituItem>();
											}
											mNewData.addAll(response.meituItems);
											if (mCurrentType == MEITU_NEW_FLAG) {
												mAdapter.setData(mNewData, 0);
											}
										} else {
											// A page-1 load resets paging and replaces the cache
											// with the new list.
											mCurrentPages[MEITU_NEW_FLAG] = 1;
											mNewData = response.meituItems;
											if (mCurrentType == MEITU_NEW_FLAG) {
												mAdapter.setData(mNewData, 0);
											}
										}
									}
								} catch (Exception e1) {
									Log.e("loadNewData()", e1.toString());
								}
							} else {
								Log.e("loadNewData()", "json is null!!!");
							}
						}
					});
		}
	}

	// 加载热门美图
	private void loadHotData(final boolean isLoadMore) {
		// Same flow as loadNewData against the "/hotList" API, guarded by its own busy flag and
		// page slot.
		if (!isHotRefreshing) {
			isHotRefreshing = true;
			final MeituItemParser.MeituItemRequest request = new MeituItemParser.MeituItemRequest();
			request.setAPI("/hotList");
			if (isLoadMore) {
				// For example, with page 3 loaded, pull-up requests page 4 with 30 items; on
				// success the counter becomes 4 and the items are added after the existing ones.
				request.setParameter(mCurrentPages[MEITU_HOT_FLAG] + 1, 30);
			} else {
				request.setParameter(1, 30);
			}

			AQueryUtil aQueryUtil = new AQueryUtil(this);
			mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, request,
					aQueryUtil, new AjaxCallback<JSONObject>() {
						@Override
						public void callback(String url, JSONObject object,
								AjaxStatus status) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
							// Cleared before parsing so a failed or empty response still lets the
							// next hot load start.
							mGridView.onRefreshComplete();
							isHotRefreshing = false;
							if (object != null) {
								Log.e("loadHotData===json", object.toString());
								try {
									MeituItemParser parser = new MeituItemParser(
											object);
									if (parser.getResponse().mHeader.respCode
											.equals("2000")) {
										JSONObject jo = object
												.getJSONObject("mobileRespBody");
										MeituItemParser.MeituItemResponse response = parser
												.parseData(jo.toString());
										// Appending creates the list if no page-1 load has filled
										// it yet.
										if (isLoadMore) {
											mCurrentPages[MEITU_HOT_FLAG]++;
											if (mHotData == null) {
												mHotData = new ArrayList<MeituItem>();
											}
											mHotData.addAll(response.meituItems);
											if (mCurrentType == MEITU_HOT_FLAG) {
												mAdapter.setData(mHotData, 0);
											}
										} else {
											// Page-1 loads, from pull-down, the first open, a tab
											// switch or the timer, reset paging and replace the
											// hot cache.
											mCurrentPages[MEITU_HOT_FLAG] = 1;
											mHotData = response.meituItems;
											if (mCurrentType == MEITU_HOT_FLAG) {
												mAdapter.setData(mHotData, 0);
											}
										}
									}
								} catch (Exception e1) {
									Log.e("loadHotData()", e1.toString());
								}
							} else {
								Log.e("loadHotData()", "json is null!!!");
							}
						}
					});
		}
	}

}
