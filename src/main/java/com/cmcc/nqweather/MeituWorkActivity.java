/*
 * Shows the logged-in user's uploaded photo works as a paged list, where each row holds a date and
 * a grid of thumbnails. onCreate reads the stored user, fills the list header with avatar and
 * nickname, and requests page 1; pulling up at the list end requests the next page. The network
 * callback parses the reply, adds works to the shared meituWorkList and posts a code to handler: 0
 * for the first page, 1 for later pages, and -1 for failure or no more data. handler builds or
 * refreshes WorkListAdapter and turns paging off once the loaded count reaches total. Tapping a
 * thumbnail opens its detail screen by image id.
 */
package com.cmcc.nqweather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.AppManager;
import com.cmcc.nqweather.model.MeituWork;
import com.cmcc.nqweather.model.MeituWorkImage;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.MeituWorkParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

	/**
	 * Serves as the back button's click listener and the list's refresh listener; only pull-up is
	 * ever used, because initViews sets the mode to PULL_FROM_END.
	 */
	public class MeituWorkActivity extends BaseActivity implements
			View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

		/**
		 * Pull-to-refresh wrapper; its inner ListView carries the header view that holds mIvHead
		 * and mTvNickName.
		 */
		private PullToRefreshListView listView;
		// 暂无作品
		private TextView noresultTv;

		// 总条数
		private int total;
		// 当前页码
		private int currentPage = 1;
		// 当前用户
		private UserInfo userInfo;
		// dialog
		private CustomDialog mDialog;
		// 当前用户头像,昵称
		private ImageView mIvHead;
		private TextView mTvNickName;

		// data
		// 作品集合
		private ArrayList<MeituWork> meituWorkList = new ArrayList<MeituWork>();
		// adapter
		WorkListAdapter workListAdapter;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.meitu_works_layout);

			// Must run before showUserInfo and mDialog.show, since both use the views and the
			// dialog created there.
			initViews();
			// 判断是否有登录过
			userInfo = UserInfoStoreHelper.getUserInfo(this);
			// A user without a userId counts as not logged in; the list is first requested only
			// here, with page 1 and the first-page flag set to true.
			if (userInfo != null && userInfo.userId != null) {
				showUserInfo();
				mDialog.show();
				// 请求图片
				getWorkList(currentPage, true);
			} else {
				// The extra marks that login was opened from this screen; this activity stays
				// underneath, and onResume checks the user again on return.
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("MeituWorkActivity", true);
				startActivity(intent);
				
			}
		}

		@Override
		protected void onResume() {
			 // userInfo is still null here only when onCreate found no stored user; it is read
			 // again after a possible login.
			 if( userInfo == null){    
	                userInfo = UserInfoStoreHelper.getUserInfo(this);
	                showUserInfo();
		            // Leaves the screen if no login happened; showUserInfo does nothing for a null
		            // user, so nothing is drawn before finishing.
		            if(userInfo == null) finish();
	            }
			super.onResume();
		}

		private void initViews() {

			findViewById(R.id.iv_back).setOnClickListener(this);

			listView = (PullToRefreshListView) findViewById(R.id.myworks_listview);
			noresultTv = (TextView) findViewById(R.id.tv_noresult);

			View headerView = getLayoutInflater().inflate(
					R.layout.meitu_worklist_header_layout, null);
			mIvHead = (ImageView) headerView.findViewById(R.id.ivHead_user_center);
			mTvNickName = (TextView) headerView
					.findViewById(R.id.tvNickName_user_center);

			listView.getRefreshableView().addHeaderView(headerView);

			// getLoadingLayoutProxy(false, true) selects only the end loading layout, so these
			// labels apply to the pull-up indicator.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			listView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
			listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载");
			listView.getLoadingLayoutProxy(false, true).setReleaseLabel("加载完成");
			listView.setOnRefreshListener(this);

			noresultTv.setVisibility(View.GONE);
			// Not cancelable by the user; closeLoadingDialog closes it from the network callback
			// or the handler.
			mDialog = new CustomDialog(this);
			mDialog.setMessage("加载中...");
			mDialog.setCancelable(false);
		}

		private void showUserInfo() {
			// Reads the stored user on each call, so a login done in another screen shows up here.
			userInfo = UserInfoStoreHelper.getUserInfo(this);
			if (userInfo != null) {
				// 显示头像
				if (!TextUtils.isEmpty(userInfo.headImage)) {
					// Loads the avatar through Picasso, rounded by ImageUtil.toRoundedImage, with
					// the default avatar shown while loading and on error.
					Picasso.with(mContext).load(userInfo.headImage)
							.transform(new Transformation() {

								@Override
								public Bitmap transform(Bitmap source) {
									Bitmap result = ImageUtil
											.toRoundedImage(source);
									// Picasso expects the source to be recycled when a different
									// bitmap is returned; if the same object comes back it is the
									// result and must stay alive.
									if (result != source) {
										source.recycle();
									}
									return result;
								}

								@Override
								public String key() {
									// Cache key that keeps the rounded bitmap apart from other
									// transformations of the same URL in Picasso's cache.
									return "cicle";
								}
							}).placeholder(R.drawable.ico_default_avater)
							.error(R.drawable.ico_default_avater).into(mIvHead);
				} else {
					mIvHead.setImageResource(R.drawable.ico_default_avater);
				}
				// 显示昵称
				if (!TextUtils.isEmpty(userInfo.nickName)) {
					String nickname = null;
					nickname = TextUtils.isEmpty(userInfo.nickName) ? userInfo.phone
							: userInfo.nickName;
					nickname = TextUtils.isEmpty(nickname) ? userInfo.userName
							: nickname;
					mTvNickName.setText(nickname);
				} else if (!TextUtils.isEmpty(userInfo.userName)) {
					mTvNickName.setText(userInfo.userName);
				} else if (!TextUtils.isEmpty(userInfo.phone)) {
					mTvNickName.setText(userInfo.phone);
				}
			}
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.iv_back:
				// Back is handled through AppManager.finishActivity rather than calling finish
				// directly.
				AppManager.getInstance().finishActivity();
				break;
			}
		}

		/**
		 * 获取美图作品列表
		 * 
		 * @param currentPage
		 * @param isPullDownRefrsh
		 */
		void getWorkList(int currentPage, final boolean isPullDownRefrsh) {
			// Needs a non-null userInfo, which the callers guarantee; the page sent is the
			// currentPage parameter, not the field.
			String uid = userInfo.userId;
			MeituWorkParser.MyRequestBody body = new MeituWorkParser.MyRequestBody();
			AQueryUtil aq = new AQueryUtil(mContext);

			body.setParameter(uid, currentPage);
					mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, body,
							aq, new AjaxCallback<JSONObject>() {

								@Override
								public void callback(String url,
										JSONObject json, AjaxStatus status) {
									// The dialog is closed on every reply, whether it succeeds or
									// fails, before any parsing.
									closeLoadingDialog();
									Log.e("作品列表 callback():",
											json == null ? "null"
													: json.toString());

									if (json != null) {
										MeituWorkParser workParser = new MeituWorkParser(
												json);
										// Only header code "2000" counts as success; any other
										// code is sent to the handler as -1.
										if ("2000"
												.equals(workParser.getResponse().mHeader.respCode)) {
											JSONObject jo;
											try {
												// The works sit under mobileRespBody, which is
												// turned back into a string for parseData.
												jo = json.getJSONObject("mobileRespBody");
												MeituWorkParser.MeituWorkResponse meituResponse = workParser.parseData(jo.toString());
												// total is taken from the first successful reply
												// while it is still 0, and later pages leave it
												// unchanged.
												if (total == 0) {
													total = meituResponse.total;
												}
												ArrayList<MeituWork> mws = meituResponse.meituWorks;
												if (mws != null && mws.size() > 0) {
													// The first page goes straight into meituWorkList
													// because the adapter does not exist yet; later
													// pages go through the adapter, which fills the same
													// list.
													if (isPullDownRefrsh) {
														meituWorkList.addAll(mws);
														handler.sendEmptyMessage(0);
													} else {
														workListAdapter.addMeituWorks(mws);
														handler.sendEmptyMessage(1);
													}
												}else{
													// An empty first page sends 0 to show the no-result
													// text; an empty later page sends -1 to stop paging.
													handler.sendEmptyMessage(isPullDownRefrsh ? 0 : -1);
													}
												 } catch (JSONException e) {
												// A malformed body posts no message, so the handler
												// does not run for this reply.
												e.printStackTrace();
											}
										} else {// 请求失败
											handler.sendEmptyMessage(-1);
										}
									} else {
										handler.sendEmptyMessage(-1);
									}
									super.callback(url, json, status);

								}
							});
		}

		private void closeLoadingDialog() {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}

		// 下拉操作
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		}

		// 上拉操作
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page number is raised before the request, so the first pull-up after page 1 asks
			// for page 2.
			currentPage++;
			getWorkList(currentPage, false);
		}

		// 加载作品 complete
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ends the pull-up indicator for every message code.
				listView.onRefreshComplete();
				switch (msg.what) {
				case 0:// 第一次返回
					if (meituWorkList != null && meituWorkList.size() > 0) {
						// The adapter is created only when the first page brought items, and it
						// reads meituWorkList directly.
						workListAdapter = new WorkListAdapter(mContext,
								meituWorkList, itemClickListener);
						listView.setAdapter(workListAdapter);

						// For example, with total 8 and all 8 works on page 1, paging is turned
						// off at once.
						if (total == meituWorkList.size()) {
							listView.setMode(PullToRefreshBase.Mode.DISABLED);
							ToastUtil.show(mContext, "全部加载完毕");
						}
					} else {
						noresultTv.setVisibility(View.VISIBLE);
					}
					break;
				case 1:// 上拉操作返回
					workListAdapter.notifyDataSetChanged();
					// For example, with total 25, a pull-up that brings the list to 25 rows turns
					// paging off and shows the toast.
					int count = workListAdapter.getCount();
					if (count >= total) {
						listView.setMode(PullToRefreshBase.Mode.DISABLED);
						ToastUtil.show(mContext, "全部加载完毕");
					}
					break;
				// Reached through -1 on a failed or empty response; paging is switched off.
				default:// 失败
					// Also reached when the very first load fails, which is why the dialog is
					// closed here as well.
					closeLoadingDialog();
					if (meituWorkList.isEmpty()) {
						noresultTv.setVisibility(View.VISIBLE);
					}
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
					break;
				}

				super.handleMessage(msg);
			}
		};

		/**
		 * 作品列表适配器
		 * 
		 */
		class WorkListAdapter extends BaseAdapter {

			Context context;
			AdapterView.OnItemClickListener itemClick;

			public WorkListAdapter(Context context,
					ArrayList<MeituWork> meituWorks, AdapterView.OnItemClickListener listener) {
				this.context = context;
				this.itemClick = listener;
			}

			/**
			 * Appends to the activity's meituWorkList, which getCount and getView also read;
			 * handler case 1 then calls notifyDataSetChanged.
			 */
			public void addMeituWorks(ArrayList<MeituWork> meituWorks) {
				if (meituWorks != null && meituWorks.size() > 0) {
					meituWorkList.addAll(meituWorks);
				}
			}

			@Override
			public int getCount() {
				return meituWorkList != null ? meituWorkList.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself rather than the work at that position.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View v, ViewGroup parent) {
				Holder holder;
				// A new row stores its Holder as the view tag and recycled rows reuse it; every
				// call still gets a fresh GridAdapter for the row's own work.
				if (v == null) {
					v = LayoutInflater.from(context).inflate(
							R.layout.mywork_item, null);
					holder = new Holder();
					holder.datetv = (TextView) v
							.findViewById(R.id.tv_item_datetime);// 日期
					holder.gridView = (GridView) v
							.findViewById(R.id.my_meitu_gridview);// 缩图
					holder.gridView.setFocusable(false);
					holder.gridView.setFocusableInTouchMode(false);
					holder.gridView.setOnItemClickListener(itemClick);
					v.setTag(holder);
				} else {
					holder = (Holder) v.getTag();
				}

				MeituWork work = meituWorkList.get(position);
				String updatetime = DateUtil.getUploadMeituDate(work.uptime);
				SpannableStringBuilder span = new SpannableStringBuilder(
						updatetime);
				// Draws the first two characters of the formatted date at double size, so the
				// string needs at least two characters.
				span.setSpan(new RelativeSizeSpan(2f), 0, 2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.datetv.setText(span);
				// The row position is passed down so a tapped thumbnail can be traced back to its
				// work.
				holder.gridView.setAdapter(new GridAdapter(mContext, work.workImages, position));
				return v;
			}

			class Holder {
				TextView datetv;
				GridView gridView;
			}

		}

		/**
		 * gridview 适配器
		 * 
		 */
		class GridAdapter extends BaseAdapter {
			Context context;
			ArrayList<MeituWorkImage> images;
			/**
			 * Index of the parent row in meituWorkList, stored as the tag on each thumbnail view.
			 */
			int tag;
			float density;
			ColorDrawable colorDrawable;

			public GridAdapter(Context cx, ArrayList<MeituWorkImage> images,
					int parentposition) {
				context = cx;
				this.images = images;
				this.tag = parentposition;
				density = cx.getResources().getDisplayMetrics().density;
				colorDrawable = new ColorDrawable(Color.parseColor("#e5f7ff"));// 默认颜色
			}

			@Override
			public int getCount() {
				return images != null ? images.size() : 0;
			}

			@Override
			public MeituWorkImage getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View v, ViewGroup arg2) {

				ImageView iv;
				// Builds a new ImageView on every call; its tag carries the parent row index that
				// itemClickListener reads.
				iv = new ImageView(context);
				iv.setTag(tag);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setLayoutParams(lp);
				// 计算分辨率
				int resize = 200;
				if (density >= 1.5 && density < 2) {
					resize = 120;
				} else if (density >= 2 && density < 3) {
					resize = 150;
				} else if (density >= 3 && density < 4) {
					resize = 250;
				} else if (density >= 4) {
					resize = 300;
				}

				// smallUrl is relative and gets appended to the image base URL.
				String imageurl = AppConstants.MEITU_IMAGE_BASE_URL
						+ getItem(position).smallUrl;
				Picasso.with(context).load(imageurl)
						.placeholder(R.drawable.picosso_defalut).error(R.drawable.picosso_defalut)
						.resize(resize, resize).centerCrop().into(iv);
				return iv;
			}
		}

		// 跳转详情界面
		private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// view is the tapped thumbnail, whose tag holds the row index; position is the
				// image's index inside that work.
				int tag = (Integer) view.getTag();
				MeituWork work = meituWorkList.get(tag);

				// Ignores a position outside the work's image list.
				if (position < work.workImages.size()) {
					MeituWorkImage image = work.workImages.get(position);
					long ImgId = image.id;
					Intent intent = new Intent(mContext,
							MeituDetailActivity.class);
					intent.putExtra("ImgId", ImgId);
					startActivity(intent);

					// Each detail visit is counted both in Umeng analytics and through
					// EventStatisticsUtil.
					MobclickAgent.onEvent(MeituWorkActivity.this,
							"meitu_mywork_detail_pv");
					EventStatisticsUtil
							.onEvent("meitu_mywork_detail_pv");

				}
			}
		};
	}
