/*
 * Shows a two-page message screen: page 0 lists system messages and page 1 lists either private
 * messages (intent extra "type" 0) or mentions fetched from the server ("type" 1). onCreate first
 * builds the pager with empty lists in initView. getMessage then loads each list from a local
 * query helper, or, when that helper returns null, from a request whose callback stores the data
 * in a field and posts to the handler. The handler rebuilds the page list and sets a fresh pager
 * adapter, so each field must be stored before its message is posted. The radio tabs and the pager
 * keep each other in step, and showNoTip toggles the empty-list label for the page shown.
 */
package com.cmcc.nqweather;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.adapter.PrivateMsgAdpter;
import com.cmcc.nqweather.adapter.SysMsgListAdpter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.AtMeObj;
import com.cmcc.nqweather.model.PrivateMsgObject;
import com.cmcc.nqweather.model.SysMessageObject;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.parser.AtMeRequest;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.MessageQueryUtil;
import com.cmcc.nqweather.util.PrivateMsgQueryUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

	private List<View> mListViews;
	private ViewPager mVpMessage;
	private ListView mLvMessageList;
	private LayoutInflater inflater;
	private List<PrivateMsgObject> pMsgs;
	private List<SysMessageObject> sMsgs;
	private MessageQueryUtil messageQueryUtil;
	private View sysMsgView;
	private View privateMsgView;
	private PrivateMsgQueryUtil privateMsgQueryUtil;
	private RadioButton mRbTabMessageLeft;
	private RadioButton mRbTabMessageRight;
	private TextView noMsgtv;
	/**
	 * Read from the launching intent: 0 fills page 1 with private messages and 1 with the at-me
	 * list. Any other value leaves page 1 with no adapter and no data loaded.
	 */
	private int type = 0;
	/**
	 * Same ListView object as the one inflated into privateMsgView in initView; it is kept so
	 * getAtMeData can read and reset its adapter.
	 */
	private ListView mAtMeListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		// Must be read before initView and getMessage, because both branch on it.
		type = this.getIntent().getIntExtra("type", 0);

		initView();
		getMessage();
		// Runs after getMessage has started its queries. It clears both new-message flags and
		// stores is_message_read = true in the "nqweather" preferences, the same write the request
		// callbacks make.
		if (Globals.isHaveNewMessage || Globals.isHaveNewPriMsg) {
			Globals.isHaveNewMessage = false;
			Globals.isHaveNewPriMsg = false;
			SharedPreferences sp = getSharedPreferences("nqweather", MODE_PRIVATE);
			sp.edit().putBoolean("is_message_read", true).commit();

		}
	}

	/**
	 * Appended to by getAtMeData and read by the at-me adapter, the item click listener and
	 * showNoTip. It is never cleared, so repeated fetches add to the same list.
	 */
	private ArrayList<AtMeObj> atDatas = new ArrayList<>();

	/**
	 * index is the pager position. Position 0 checks the system list; any other position checks
	 * atDatas when type is 1 and pMsgs otherwise, so a null or empty list shows noMsgtv.
	 */
	void showNoTip(int index){
		if(0==index){
			if(sMsgs!=null&&sMsgs.size()!=0){
				noMsgtv.setVisibility(View.GONE);
			}else {
				noMsgtv.setVisibility(View.VISIBLE);
			}

		} else if (type == 1) {
			if (atDatas.size() > 0) {
				noMsgtv.setVisibility(View.GONE);
			} else {
				noMsgtv.setVisibility(View.VISIBLE);
			}
		} else {
			if(pMsgs!=null&&pMsgs.size()!=0){
				noMsgtv.setVisibility(View.GONE);
			}else {
				noMsgtv.setVisibility(View.VISIBLE);
			}
		}
	}

	private void getMessage(){
		messageQueryUtil=new MessageQueryUtil(MessageActivity.this);
		// A null result means nothing is held locally and a request is made. A non-null list, even
		// an empty one, is posted at once with no request.
		sMsgs = messageQueryUtil.queryMessage();
		if(sMsgs==null){
			// The listener is attached after the request is started; on completion it stores the
			// list, posts message 0 and marks messages read.
			messageQueryUtil.requestMessage(mRequest, new CustomDialog(this));
			messageQueryUtil.setOnRequestDoneListener(new MessageQueryUtil.OnRequestDoneListener() {

				@Override
				public void onRequestDone(List<SysMessageObject> datas) {
					sMsgs=datas;
					handler.sendEmptyMessage(0);
					Globals.isHaveNewMessage = false;
					SharedPreferences sp = getSharedPreferences("nqweather", MODE_PRIVATE);
					sp.edit().putBoolean("is_message_read", true).commit();
				}
			});
		}else{
			handler.sendEmptyMessage(0);
		}


		// Only type 0 loads private messages, the same way as the system list, posting message 1.
		// Type 1 instead fetches mentions for the stored user, and nothing is fetched when no user
		// info is stored.
		if(type == 0){
			privateMsgQueryUtil=new PrivateMsgQueryUtil(MessageActivity.this);
			pMsgs = privateMsgQueryUtil.queryMessage();
			if(pMsgs==null){
				privateMsgQueryUtil.requestMessage(mRequest, new CustomDialog(this));
				privateMsgQueryUtil.setOnRequestDoneListener(new PrivateMsgQueryUtil.OnRequestDoneListener() {

					@Override
					public void onRequestDone(List<PrivateMsgObject> pMsgs) {
						MessageActivity.this.pMsgs=pMsgs;
						handler.sendEmptyMessage(1);
						Globals.isHaveNewPriMsg = false;
						SharedPreferences sp = getSharedPreferences("nqweather", MODE_PRIVATE);
						sp.edit().putBoolean("is_message_read", true).commit();
					}
				});
			}else{
				handler.sendEmptyMessage(1);
			}
		}else if(type == 1){
			UserInfo info = UserInfoStoreHelper.getUserInfo(mContext);
			if(info != null){
				String uid = info.userId;
				getAtMeData(uid);
			}
		}
	}
	/**
	 * Runs on the main thread. Message 0 re-inflates the system page and message 1 re-inflates the
	 * private page; each sets a list adapter only when its data is non-empty, and the other page
	 * view is kept. The list is always rebuilt in the order system then private, so those pages
	 * stay at positions 0 and 1. MsgPagerAdapter holds this same list object, so clearing it here
	 * also empties the adapter currently attached.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			mListViews.clear();
			if (msg.what == 0) {
				sysMsgView = inflater.inflate(R.layout.message_list, null);
				mListViews.add(sysMsgView);
				mListViews.add(privateMsgView);
				mLvMessageList = (ListView) sysMsgView.findViewById(R.id.lvMessageList);
				if(sMsgs!=null&&sMsgs.size()!=0){
					mLvMessageList.setAdapter(new SysMsgListAdpter(sMsgs, MessageActivity.this));
				}
			} else if (msg.what == 1) {
				privateMsgView = inflater.inflate(R.layout.message_list, null);
				mListViews.add(sysMsgView);
				mListViews.add(privateMsgView);
				mLvMessageList = (ListView) privateMsgView.findViewById(R.id.lvMessageList);
				if(pMsgs!=null&&pMsgs.size()!=0){
					mLvMessageList.setAdapter(new PrivateMsgAdpter(pMsgs, MessageActivity.this,0));
				}
			}
			// A brand-new adapter is set rather than notifying the old one, so the pager recreates
			// both pages from the rebuilt list.
			mVpMessage.removeAllViews();
			mVpMessage.setAdapter(new MsgPagerAdapter(mListViews));
		}


	};

	/**
	 * Builds both pages before getMessage runs, so sMsgs and pMsgs are still null when these
	 * adapters are created; the handler later replaces the pages with filled ones. For type 1 the
	 * private page's ListView becomes the at-me list, and tapping a row opens MeituDetailActivity
	 * with that mention's imgid.
	 */
	private void initView() {
		mVpMessage = (ViewPager) findViewById(R.id.vpMessage);
		mRbTabMessageLeft = (RadioButton) findViewById(R.id.rbTabMessage_left);
		mRbTabMessageRight = (RadioButton) findViewById(R.id.rbTabMessage_right);
		noMsgtv= (TextView) findViewById(R.id.no_msg_tv);
		inflater = this.getLayoutInflater();
		mListViews = new ArrayList<View>();
		sysMsgView = inflater.inflate(R.layout.message_list, null);
		mListViews.add(sysMsgView);
		mLvMessageList = (ListView) sysMsgView.findViewById(R.id.lvMessageList);
		mLvMessageList.setAdapter(new SysMsgListAdpter(sMsgs, MessageActivity.this));
		privateMsgView = inflater.inflate(R.layout.message_list, null);
		mListViews.add(privateMsgView);
		mLvMessageList = (ListView) privateMsgView.findViewById(R.id.lvMessageList);
		mAtMeListView = (ListView) privateMsgView.findViewById(R.id.lvMessageList);
		// A colour of 0 is fully transparent, so pressed rows on this page show no highlight.
		mLvMessageList.setSelector(new ColorDrawable(0));

		if(type == 0){
			mLvMessageList.setAdapter(new PrivateMsgAdpter(pMsgs, MessageActivity.this,type));
		}else if(type == 1){
			mAtMeListView.setAdapter(new PrivateMsgAdpter(atDatas,MessageActivity.this,type));
			mAtMeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AtMeObj amo = atDatas.get(position);
					Intent toIntent = new Intent(MessageActivity.this, MeituDetailActivity.class);
					toIntent.putExtra("ImgId", amo.imgid);
					startActivity(toIntent);
				}
			});
		}
		mVpMessage.setAdapter(new MsgPagerAdapter(mListViews));
		// Keeps the tabs in step with swipes. setChecked fires the checked-change listeners below
		// when the state changes, so a swipe also logs that tab's event and calls setCurrentItem
		// with the page already showing.
		mVpMessage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					mRbTabMessageLeft.setChecked(true);
					mRbTabMessageRight.setChecked(false);
				}
				if(position == 1){
					mRbTabMessageLeft.setChecked(false);
					mRbTabMessageRight.setChecked(true);
				}
				showNoTip(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The right tab maps to page 1 and the left tab to page 0. Each listener acts only on the
		// button that became checked and logs the same event key to both analytics services.
		mRbTabMessageRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(mRbTabMessageRight.isChecked()){
					MobclickAgent.onEvent(mContext, "message_sys_pv");
					EventStatisticsUtil.onEvent("message_sys_pv");
					mVpMessage.setCurrentItem(1);
				}				
			}
		});
		
		mRbTabMessageLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(mRbTabMessageLeft.isChecked()){
					MobclickAgent.onEvent(mContext, "message_pri_pv");
					EventStatisticsUtil.onEvent("message_pri_pv");
					mVpMessage.setCurrentItem(0);
				}				
			}
		});
		
		findViewById(R.id.ivBack_message).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Sends the user id to the "/atMe" API on the server at AppConstants.MEITU_SERVER_URL and
	 * parses the JSON array reply into atDatas.
	 */
	private void getAtMeData(String uid){
		AtMeRequest request = new AtMeRequest();
		request.setApi("/atMe");
		request.setParameter(uid);
		mRequest.excuteJsonArray(AppConstants.MEITU_SERVER_URL, request, new AQueryUtil(this),
				new AjaxCallback<JSONArray>() {

					@Override
					public void callback(String url, JSONArray object, AjaxStatus status) {
						super.callback(url, object, status);
						try {
							Log.e("getAtMeData",object==null ? "null" : object.toString());
							// A null reply leaves atDatas and the list untouched. Each element
							// needs all seven keys, because getString and getLong throw on a
							// missing one. For example, if the third of five items lacks "status",
							// the first two stay in atDatas, but the exception skips setAdapter,
							// so the list is not refreshed.
							if (object != null) {
								int len = object.length();
								ArrayList<AtMeObj> data = atDatas;
								for (int i = 0; i < len; i++) {
									JSONObject json = object.getJSONObject(i);
									AtMeObj amo = new AtMeObj();
									amo.content = json.getString("content");
									amo.exedid = json.getString("exedid");
									amo.exedname = json.getString("exedname");
									amo.exeid = json.getString("exeid");
									amo.exename = json.getString("exename");
									amo.imgid = json.getLong("imgid");
									amo.status = json.getString("status");
									data.add(amo);
								}
								// A new adapter is built only if none is attached. Setting the
								// adapter again, even the existing one, makes the ListView rebuild
								// its rows from atDatas with the new items.
								PrivateMsgAdpter adapter = (PrivateMsgAdpter) mAtMeListView.getAdapter();
								if (adapter == null) {
									adapter = new PrivateMsgAdpter(atDatas, mActivity,1);
								}
								mAtMeListView.setAdapter(adapter);
							}
						} catch (Exception e) {
							Log.e("getAtMeData error", e.toString());
							e.printStackTrace();
						}
					}
				});
	}
	
    /**
     * Pager adapter over a caller-owned list of page views. It keeps the reference, not a copy, so
     * changes to that list change its pages.
     */
    private class MsgPagerAdapter extends PagerAdapter {
        List<View>      mListViews;

        public MsgPagerAdapter(List<View> views) {
            mListViews = views;
        }

        @Override
        public int getCount() {
            return mListViews == null ? 0 : mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The view itself is returned as the page key, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }
        
        /**
         * POSITION_NONE makes the pager treat every page as moved, so all pages are destroyed and
         * recreated whenever it refreshes.
         */
        @Override
        public int getItemPosition(Object object) {
        	return POSITION_NONE;
        }

    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Drops queued messages 0 and 1 so handleMessage does not rebuild pages after the activity
    	// is destroyed.
    	if(null != handler){
    		handler.removeCallbacksAndMessages(null);
    	}
    }

}
