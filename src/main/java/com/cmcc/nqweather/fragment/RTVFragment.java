/*
 * Shows a pull-to-refresh staggered grid fed from four server lists (hot pictures, new pictures,
 * hot videos and new videos) plus a banner carousel, and starts capture or pick flows for new
 * uploads. mCurrentType picks which list the shared adapter shows, and which list pull gestures,
 * item clicks and the upload dialog act on. The tab and hot/new buttons switch it and fetch a list
 * only when its cache is empty. Each of the four list loaders is guarded by its own busy flag,
 * asks for pages of 30, and stores results with three blank placeholder items at the end. onStart
 * schedules a reload of all four lists every 600 seconds on a fresh executor that onStop shuts
 * down, and camera, gallery and video results come back through onActivityResult to the watermark
 * or share screens.
 */
package com.cmcc.nqweather.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.ActivityActivity2;
import com.cmcc.nqweather.MeituDetailActivity;
import com.cmcc.nqweather.MeituShareActivity;
import com.cmcc.nqweather.MeituWorkActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.VideoCameraActivity;
import com.cmcc.nqweather.WatermarkActivity;
import com.cmcc.nqweather.adapter.CommonGridViewAdapter;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.MeituBannerItem;
import com.cmcc.nqweather.model.MeituItem;
import com.cmcc.nqweather.model.UserInfo;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.parser.MeituBannerParser;
import com.cmcc.nqweather.parser.MeituItemParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.FileUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.util.ToastUtil;
import com.cmcc.nqweather.util.UserInfoStoreHelper;
import com.cmcc.nqweather.util.WeatherFormartUtil;
import com.cmcc.nqweather.view.CircularImageView;
import com.cmcc.nqweather.view.CustomDialog;
import com.cmcc.nqweather.view.ImageCycleView;
import com.cmcc.nqweather.view.PullStaggerdGridView;
import com.etsy.android.grid.ExtendableListView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Realtime video(实况视频) Fragment
 * 
 */
public class RTVFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

    public static final int INDEX_IN_ACTIVITY = 2;
    //当前显示内容类型标示
    public static final int VIDEO_NEW_FLAG = 3;
    /**
     * Together with VIDEO_NEW_FLAG these four values serve both as mCurrentType states and as
     * indexes into mCurrentPages, so they must stay distinct and within 0 to 3. VIDEO_NEW_FLAG is
     * also reused as the request code for recording a video, and VIDEO_NEW_FLAG + 1, that is 4,
     * for picking one from storage.
     */
    public static final int VIDEO_HOT_FLAG = 2;
    public static final int MEITU_NEW_FLAG = 1;
    public static final int MEITU_HOT_FLAG = 0;

    /**
     * Inflated only on the first onCreateView and returned again on later calls, so the grid and
     * its loaded lists outlive view re-creation.
     */
    private LinearLayout mRootView;
    /**
     * Grid header holding the hot and new buttons; it is added to the grid rather than to
     * mRootView, and resized once before the first draw to a height of two column widths.
     */
    private LinearLayout mHeaderLayout;
    // 返回
    private Button mBtnBack;
    //最热、最新
    private Button mBtnHot, mBtnNew;
    // 美图视频切换
    private TextView txtTypePic,txtTypeVideo;
    //换成图片视频按钮
    private ImageView mImgMakePic;
    //带图头像
    private CircularImageView mImgHead;
    /**
     * Host activity, bound in onAttach and cleared in onDetach; it is null outside that span,
     * which onButtonPressed checks for.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Loading dialog shown while a first fetch is pending; whichever loader callback runs first
     * dismisses it, the banner loader included.
     */
    private CustomDialog mDialog;
    private ImageCycleView mbanner;
    /**
     * One adapter serves all four lists; setData's second argument is 0 for picture lists and 1
     * for video lists, the same value sent as the "type" extra to the detail page.
     */
    private CommonGridViewAdapter mAdapter;
    private PullStaggerdGridView mGridView;
    //拍照保存的水印图片文件
    private File mWatermarkFile = null;
  //选择上传类型
    private Dialog dialog = null;

    /**
     * Cached lists, one per content type. After any successful load each ends with three blank
     * MeituItem placeholders that load-more inserts in front of; mHotData starts with three such
     * entries before any response arrives.
     */
    private ArrayList<MeituItem> mNewData = new ArrayList<MeituItem>();
    private ArrayList<MeituItem> mHotData = new ArrayList<MeituItem>();
    private ArrayList<MeituItem> mNewVideo = new ArrayList<MeituItem>();
    private ArrayList<MeituItem> mHotVideo = new ArrayList<MeituItem>();
    
    //标示当前最新和最热数据刷新状态
    private volatile boolean isNewRefreshing=false;
    /**
     * Each busy flag is set before its request is issued and cleared at the top of its callback,
     * so a second call for the same list while one is pending is dropped rather than queued; the
     * timer, pull gestures and buttons all pass through these checks.
     */
    private volatile boolean isHotRefreshing=false;
    //标示当前视频刷新状态
    private volatile boolean isNewVideoRefreshing=false;
    /**
     * The video lists have busy flags of their own, so a pending picture load never blocks a video
     * load.
     */
    private volatile boolean isHotVideoRefreshing=false;
    
    //当前正在显示的是哪一个类型的内容
    private volatile int mCurrentType;
    //每种内容当前页号
    private int[] mCurrentPages={1,1,1,1};
    

    
    
    /**
     * Created in onStart and shut down and nulled in onStop; since a shut-down executor accepts no
     * new tasks, the next onStart builds a fresh two-thread pool for the refresh timer.
     */
    private ScheduledThreadPoolExecutor mExecutor;
   /**
    * 触发定时刷新的计时器线程
    */
   private Runnable mRefreshTimerRunnable;
    
  //视图中取得banner资源和图片资源缓存
    private List<MeituBannerItem> mbanners=new ArrayList<MeituBannerItem>();
    /**
     * Full image URLs built from mbanners and kept at the same indexes, so a click position on the
     * carousel maps back to the matching banner item.
     */
    private List<String> mbannerurls=new ArrayList<String>();

    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    // TODO: Rename and change types and number of parameters
    public static RTVFragment newInstance(String param1, String param2) {
        // Stores both strings in the fragment's arguments Bundle, which onCreate copies into
        // mParam1 and mParam2.
        RTVFragment fragment = new RTVFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RTVFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    
    
    /**
     * The timer task is built once and reused across start/stop cycles. scheduleWithFixedDelay
     * first runs it 600 seconds (10 minutes) after this call, then 600 seconds after each run
     * ends. The timer left on a previous executor was cancelled by onStop's shutdownNow.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(mExecutor==null){
            mExecutor=(ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(2);
        }
  //10分钟自动刷新一次数据
        if(mRefreshTimerRunnable==null){
            mRefreshTimerRunnable=new Runnable() {
                
                @Override
                public void run() {
                    // The task hops to the UI thread because the loaders touch views and the
                    // adapter. None of the four calls is a load-more, so each asks for page 1 and
                    // replaces its list on success; any loader whose busy flag is still set skips
                    // this round.
                    mActivity.runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            Log.e("mRefreshTimerRunnable", "refresh automically");
                            loadHotData(false);
                            loadNewData(false);
                            loadHotVideo(false);
                            loadNewVideo(false);
                        }
                    });
                }
            };
        }
        mExecutor.scheduleWithFixedDelay(mRefreshTimerRunnable,
                600, 600, TimeUnit.SECONDS);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * shutdownNow cancels the pending timer run; nulling the field makes the next onStart create a
     * new executor.
     */
    @Override
    public void onStop() {
        super.onStop();
        mExecutor.shutdownNow();
        mExecutor=null;
    }
   
    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * isFirstCreat comes from the base fragment; only the first call inflates and wires the view,
     * and later calls return the same mRootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if(isFirstCreat){
            mRootView= (LinearLayout) inflater.inflate(R.layout.activity_meitu, null);
          //预布流
            mHotData.add(new MeituItem());
            mHotData.add(new MeituItem());
            mHotData.add(new MeituItem());
          //设置视图,监听和数据
            initView();
            initListener();
            initData();
            isFirstCreat=false;
        }
        return mRootView;
    }
    
    private void initView() {
      //加载对话框
        mDialog = new CustomDialog(mActivity);
        mDialog.setCancelable(true);
        mDialog.setMessage("加载中...");
        mDialog.setCanceledOnTouchOutside(false);
        
        mbanner=(ImageCycleView) mRootView.findViewById(R.id.meitu_banner);
        
        // Inflated with no parent; its layout params are replaced in the pre-draw listener below.
        mHeaderLayout=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.header_layout, null);
        //标题
        mBtnBack = (Button) mRootView.findViewById(R.id.meitu_title_back);
        //header
        mBtnHot = (Button) mHeaderLayout.findViewById(R.id.meitu_btn_hot);
        mBtnNew = (Button) mHeaderLayout.findViewById(R.id.meitu_btn_new);
        // 美图视频切换
        txtTypePic= (TextView) mRootView.findViewById(R.id.txt_type_meitu);
        txtTypeVideo= (TextView) mRootView.findViewById(R.id.txt_type_video);
        //换成图片视频按钮
        mImgMakePic = (ImageView) mRootView.findViewById(R.id.meitu_img_make_pic);
        //带图头像
        mImgHead= (CircularImageView) mRootView.findViewById(R.id.meitu_title_head_img);
        // ARGB 0 is fully transparent, so the avatar shows no visible border.
        mImgHead.setBorderColor(0);
        //主体列表
        mAdapter = new CommonGridViewAdapter(mContext);
        mGridView = (PullStaggerdGridView) mRootView.findViewById(R.id.meitu_grid_view);
        // Mode BOTH enables both gestures: pulling down refreshes page 1 and pulling up loads the
        // next page, and scrolling stays allowed while a refresh runs.
        mGridView.setScrollingWhileRefreshingEnabled(true);
        mGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView.getRefreshableView().setVerticalFadingEdgeEnabled(true);
        mGridView.getRefreshableView().setHorizontalFadingEdgeEnabled(true);

        // Runs once before the first draw. The header keeps its measured width and gets a height
        // of two column widths, e.g. a column width of 300 px gives a 600 px tall header. The
        // listener removes itself and returns false to skip that frame, so the next pass lays out
        // with the new params.
        mGridView.getRefreshableView().getViewTreeObserver()
        .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            
            @Override
            public boolean onPreDraw() {
                int h = mGridView.getRefreshableView().getColumnWidth();
                int w = mHeaderLayout.getMeasuredWidth();
                ExtendableListView.LayoutParams layoutParams = new ExtendableListView.LayoutParams(w, h * 2);
                mHeaderLayout.setLayoutParams(layoutParams);
                mGridView.getRefreshableView().getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        //先只显示header
        mGridView.getRefreshableView().addHeaderView(mHeaderLayout);
        // The header is added to the grid before the adapter is set, and it is also passed to the
        // adapter with setHeader.
        mGridView.setAdapter(mAdapter);
        mAdapter.setHeader(mHeaderLayout);
    }
    /** 初始化监听 */
    private void initListener() {
        mBtnBack.setOnClickListener(this);
        mBtnHot.setOnClickListener(this);
        mBtnNew.setOnClickListener(this);
        txtTypePic.setOnClickListener(this);
        txtTypeVideo.setOnClickListener(this);
        mImgMakePic.setOnClickListener(this);
        mImgHead.setOnClickListener(this);
        
        mGridView.setOnItemClickListener(this);
        // Both callbacks act on the list chosen by mCurrentType: pull-down reloads page 1, and
        // pull-up requests the page after the one recorded in mCurrentPages.
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<StaggeredGridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                if (mCurrentType==MEITU_NEW_FLAG) {
                    loadNewData(false);
                }else if (mCurrentType==MEITU_HOT_FLAG){
                    loadHotData(false);
                }else if(mCurrentType==VIDEO_NEW_FLAG){
                    loadNewVideo(false);
                }else if(mCurrentType==VIDEO_HOT_FLAG){
                    loadHotVideo(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
                if (mCurrentType==MEITU_NEW_FLAG) {
                    loadNewData(true);
                }else if (mCurrentType==MEITU_HOT_FLAG){
                    loadHotData(true);
                }else if(mCurrentType==VIDEO_NEW_FLAG){
                    loadNewVideo(true);
                }else if(mCurrentType==VIDEO_HOT_FLAG){
                    loadHotVideo(true);
                }
            }
        });
    }
    /** 初始化资源 */
    private void initData() {
      //进入的时候默认加载最热数据
        mCurrentType=MEITU_HOT_FLAG;
        // The page slot of the initial hot-picture list starts at 1, matching the page that
        // loadHotData(false) below requests.
        mCurrentPages[mCurrentType]=1;
        
      //加载用户头像
        final UserInfo userInfo = UserInfoStoreHelper.getUserInfo(mContext);
        // Loads the saved avatar URL with surrounding whitespace trimmed, showing the default
        // avatar while loading and on error; with no stored user or an empty URL, the default is
        // set directly.
        if (userInfo!=null&&!TextUtils.isEmpty(userInfo.headImage)) {
            Picasso.with(mActivity)
            .load(userInfo.headImage.trim())
            .placeholder(R.drawable.ico_default_avater)
            .error(R.drawable.ico_default_avater)
            .into(mImgHead);
        }else{
            mImgHead.setImageResource(R.drawable.ico_default_avater);
        }
        // Banner and hot list load in parallel; the dialog is shown after both requests are
        // issued, and the first callback to run dismisses it.
        loadHotData(false);
        loadBanner();
        
        mDialog.show();
    }

    @Override
    public void onButtonPressed(int keyCode,KeyEvent event) {
        // Forwards any key press to the host with a null argument; keyCode and event are not
        // inspected.
        LogUtil.d(TAG, "onButtonPressed");
        if (mListener != null) {
            mListener.onFragmentInteraction(null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the "tv_taking" camera action, which told the camera to write
        // into mWatermarkFile, so the image path is read from that field rather than from the
        // returned intent.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {// 拍照返回
            if (StringUtil.isEmpty(mWatermarkFile.getAbsolutePath())) {
                ToastUtil.show(mContext, R.string.cannot_get_image_source);
            } else {
                Intent intent = new Intent(mActivity, WatermarkActivity.class);
                //key=此图片在sdcard的绝对路径
                intent.putExtra("url", mWatermarkFile.getAbsolutePath());
                //1=图片来自拍照，2=图片来自本地(相册)
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        }else if(requestCode==2&&resultCode==Activity.RESULT_OK){
            // Request code 2 is the gallery pick; the content URI is forwarded as is, because no
            // file path can be taken from it.
            if (data==null||data.getData()==null) {
                ToastUtil.show(mContext, R.string.cannot_get_image_source);
                return;
            }
            Intent intent = new Intent(mActivity, WatermarkActivity.class);
            //key=此图片在sdcard的uri,由于是content,无法拿到绝对路径.
            intent.putExtra("uri", data.getData());
            //1=图片来自拍照，2=图片来自本地(相册)
            intent.putExtra("type", 2);
            startActivity(intent);
        }else if (requestCode == VIDEO_NEW_FLAG && resultCode == 5) {// 录像成功
           // VIDEO_NEW_FLAG (3) is the request code of VideoCameraActivity. That activity signals
           // success with result code 5, not RESULT_OK, and returns the saved file in the
           // "saveVideoPath" extra; a missing extra or an empty path only shows a toast.
           if (data==null||!data.hasExtra("saveVideoPath")) {
               ToastUtil.show(mContext, "未获取到视频资源，请重新拍摄");
               return;
           }
           String path= data.getStringExtra("saveVideoPath");
           if (TextUtils.isEmpty(path)) {
               ToastUtil.show(mContext, "未获取到视频资源，请重新拍摄");
               return;
           }
           // The share screen receives the video file path under "imagePath" with type 1, the same
           // extras the picked-video branch below sends.
           Intent intent=new Intent(mContext, MeituShareActivity.class);
           intent.putExtra("imagePath", path);
           intent.putExtra("type", 1);
           startActivity(intent);
           
        }else if (requestCode == VIDEO_NEW_FLAG + 1 && resultCode == Activity.RESULT_OK) {
            //判斷data有無uri
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                // Request code 4 (VIDEO_NEW_FLAG + 1) is a video picked from storage; its content
                // URI is turned into a file path through FileUtil so the file can be checked on
                // disk.
                String path = FileUtil.getPathFromUri(mActivity, uri);
                File file = new File(path);
                if (!file.exists()) {
                    ToastUtil.show(mContext, "未获取到视频文件");
                    return;
                }
                final long L = file.length();
                // 52428800 bytes is 50 × 1024 × 1024, i.e. 50 MiB. An empty file is rejected, a
                // file up to that size goes to the share screen, and a larger one gets a toast
                // suggesting the in-app recorder.
                if (L <= 0) {
                    ToastUtil.show(mContext, "未获取到视频文件");
                } else if(L<=52428800L){
                    // 跳转到分享页
                    Intent intent = new Intent(mActivity, MeituShareActivity.class);
                    intent.putExtra("imagePath", path);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }else{
                    ToastUtil.show(mContext, "视频过大，建议直接使用录像功能上传视频");
                }
            } else {
                // 未获取到视频资源，请重新选择
                ToastUtil.show(mContext, "未获取到视频资源，请重新选择");
            }

        }
    }
   //点击列表项进入详情页
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the grid header, so clicks on it open nothing.
        if (position==0) {
            return;
        }
        // The list index is taken as position + 2, e.g. a click at position 1 reads element 3 of
        // the current list.
        int index=position+2;
        Intent intent = new Intent(mActivity, MeituDetailActivity.class);
        MeituItem item = null;
        // The "type" extra is 0 for picture lists and 1 for video lists, and the chosen item's id
        // goes into "ImgId".
        if(mCurrentType==MEITU_HOT_FLAG){
            intent.putExtra("type", 0);
            item = mHotData.get(index);
        }else if(mCurrentType==MEITU_NEW_FLAG){
            intent.putExtra("type", 0);
            item = mNewData.get(index);
        }
        else if(mCurrentType==VIDEO_HOT_FLAG){
            intent.putExtra("type", 1);
            item = mHotVideo.get(index);
        }else if(mCurrentType==VIDEO_NEW_FLAG){
            intent.putExtra("type", 1);
            item = mNewVideo.get(index);
        }
        intent.putExtra("ImgId", item.id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
        // One handler serves the tabs, the hot/new buttons, the avatar, the upload button and the
        // two entries of the upload dialog, whose views initDialog registers with this fragment.
        switch (v.getId()) {
        case R.id.txt_type_meitu:
            // Switching to pictures always lands on the hot list, and does nothing if a picture
            // list is already shown. onRefreshComplete stops any pull indicator left from the
            // video list. The cached hot list is shown if it has items; otherwise it is fetched
            // behind the loading dialog.
            if(mCurrentType==MEITU_NEW_FLAG||mCurrentType==MEITU_HOT_FLAG)
                return;
            mCurrentType=MEITU_HOT_FLAG;
            mGridView.onRefreshComplete();
            
            mImgMakePic.setImageResource(R.drawable.img_make_pic);
            
            txtTypePic.setTextColor(Color.parseColor("#ffffff"));
            txtTypePic.setBackgroundResource(R.drawable.icon_discovery_left_1_new);
            
            // "#aaffffff" is ARGB white at alpha 0xaa (170 of 255), dimming the inactive tab.
            txtTypeVideo.setTextColor(Color.parseColor("#aaffffff"));
            txtTypeVideo.setBackgroundResource(R.drawable.icon_discovery_right_2_new);
            if (mHotData==null||mHotData.isEmpty()) {
                loadHotData(false);
                mDialog.show();
            }else{
                mAdapter.setData(mHotData, 0);
            }
            // The hot button is drawn as selected, since the tab switch always lands on a hot
            // list.
            mBtnHot.setBackgroundColor(Color.parseColor("#70cff3"));
            mBtnHot.setTextColor(Color.parseColor("#ffffff"));
            mBtnNew.setBackgroundColor(Color.parseColor("#ffffff"));
            mBtnNew.setTextColor(Color.parseColor("#70cff3"));
            MobclickAgent.onEvent(mContext, "meitu_hot_pv");
            EventStatisticsUtil.onEvent("meitu_hot_pv");
            break;
        case R.id.txt_type_video:
            // Mirror of the picture tab for videos: it always lands on the hot video list and
            // sends no analytics event.
            if(mCurrentType==VIDEO_NEW_FLAG||mCurrentType==VIDEO_HOT_FLAG)
                return;
            mCurrentType=VIDEO_HOT_FLAG;
            mGridView.onRefreshComplete();
            
            mImgMakePic.setImageResource(R.drawable.img_make_video);
            
            txtTypeVideo.setTextColor(Color.parseColor("#ffffff"));
            txtTypeVideo.setBackgroundResource(R.drawable.icon_discovery_right_1_new);
            
            txtTypePic.setTextColor(Color.parseColor("#aaffffff"));
            txtTypePic.setBackgroundResource(R.drawable.icon_discovery_left_2_new);
            if (mHotVideo==null||mHotVideo.isEmpty()) {
                loadHotVideo(false);
                mDialog.show();
            }else{
                mAdapter.setData(mHotVideo, 1);
            }
            mBtnHot.setBackgroundColor(Color.parseColor("#70cff3"));
            mBtnHot.setTextColor(Color.parseColor("#ffffff"));
            mBtnNew.setBackgroundColor(Color.parseColor("#ffffff"));
            mBtnNew.setTextColor(Color.parseColor("#70cff3"));
            break;
        case R.id.meitu_title_head_img:
            MobclickAgent.onEvent(mContext, "meitu_mywork_pv");
            EventStatisticsUtil.onEvent("meitu_mywork_pv");
            startActivity(new Intent(mActivity, MeituWorkActivity.class));
            break;
        case R.id.meitu_img_make_pic:
            // Uploading is allowed only when the selected city's current weather has a
            // temperature. The dialog is rebuilt on each click so its layout matches the current
            // picture or video mode.
            if (checkData()) {
                initDialog();
                dialog.show();
                MobclickAgent.onEvent(mActivity, "navigation_camera_pv");
                EventStatisticsUtil.onEvent("navigation_camera_pv");
            } else {
                ToastUtil.show(mContext, "抱歉，请更新天气数据后再试。");
            }
            break;
        case R.id.tv_taking:
            dialog.dismiss();
            // The camera writes the full image into mWatermarkFile through EXTRA_OUTPUT. The
            // request is started from the host activity with code 1, the code onActivityResult
            // handles for camera photos.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mWatermarkFile));
            intent.putExtra("file", mWatermarkFile.getAbsolutePath());
            mActivity.startActivityForResult(intent, 1);
            break;
        case R.id.tv_local:
            dialog.dismiss();
            // Gallery pick limited to openable images, with request code 2.
            Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
            intent2.addCategory(Intent.CATEGORY_OPENABLE);
            intent2.setType("image/*");
            mActivity.startActivityForResult(intent2, 2);
            break;
        case R.id.tv_taking_video:
            dialog.dismiss();
            // In-app recorder started with request code VIDEO_NEW_FLAG (3).
            mActivity.startActivityForResult(new Intent(mActivity, VideoCameraActivity.class), VIDEO_NEW_FLAG);
            break;
        case R.id.tv_local_video:
            dialog.dismiss();
            // Picks an openable video, with request code 4.
            Intent intent3 = new Intent(Intent.ACTION_GET_CONTENT);
            intent3.addCategory(Intent.CATEGORY_OPENABLE);
            intent3.setType("video/*");
            mActivity.startActivityForResult(intent3, VIDEO_NEW_FLAG + 1);
            break;
        case R.id.meitu_btn_hot:
            // Keeps the media kind and switches only the ordering: new pictures become hot
            // pictures, and new videos become hot videos. Does nothing when a hot list is already
            // shown.
            if(mCurrentType==MEITU_HOT_FLAG||mCurrentType==VIDEO_HOT_FLAG)
                return;
            mGridView.onRefreshComplete();
            if(mCurrentType==MEITU_NEW_FLAG){
                mCurrentType=MEITU_HOT_FLAG;
                if (mHotData==null ||mHotData.isEmpty()) {
                    loadHotData(false);
                    mDialog.show();
                }else{
                    mAdapter.setData(mHotData, 0);
                }
                MobclickAgent.onEvent(mContext, "meitu_hot_pv");
                EventStatisticsUtil.onEvent("meitu_hot_pv");
            }else if(mCurrentType==VIDEO_NEW_FLAG){
                mCurrentType=VIDEO_HOT_FLAG;
                if (mHotVideo==null||mHotVideo.isEmpty()) {
                    loadHotVideo(false);
                    mDialog.show();
                }else{
                    mAdapter.setData(mHotVideo, 1);
                }
            }
            mBtnHot.setBackgroundColor(Color.parseColor("#70cff3"));
            mBtnHot.setTextColor(Color.parseColor("#ffffff"));
            mBtnNew.setBackgroundColor(Color.parseColor("#ffffff"));
            mBtnNew.setTextColor(Color.parseColor("#70cff3"));
            break;
        case R.id.meitu_btn_new:
            // Mirror of the hot button: hot pictures become new pictures and hot videos become new
            // videos. The cached list is shown, or fetched behind the loading dialog when empty.
            if(mCurrentType==MEITU_NEW_FLAG||mCurrentType==VIDEO_NEW_FLAG)
                return;
            mGridView.onRefreshComplete();
            if(mCurrentType==MEITU_HOT_FLAG){
                mCurrentType=MEITU_NEW_FLAG;
                if (mNewData==null ||mNewData.isEmpty()) {
                    loadNewData(false);
                    mDialog.show();
                }else{
                    mAdapter.setData(mNewData, 0);
                }
                MobclickAgent.onEvent(mContext, "meitu_new_pv");
                EventStatisticsUtil.onEvent("meitu_new_pv");
            }else if(mCurrentType==VIDEO_HOT_FLAG){
                mCurrentType=VIDEO_NEW_FLAG;
                if (mNewVideo==null||mNewVideo.isEmpty()) {
                    loadNewVideo(false);
                    mDialog.show();
                }else{
                    mAdapter.setData(mNewVideo, 1);
                }
               
            }
            mBtnNew.setBackgroundColor(Color.parseColor("#70cff3"));
            mBtnNew.setTextColor(Color.parseColor("#ffffff"));
            mBtnHot.setBackgroundColor(Color.parseColor("#ffffff"));
            mBtnHot.setTextColor(Color.parseColor("#70cff3"));
            break;

        default:
            break;
        }
    }
    /** 判断当前城市天气数据是否可用 */
    private boolean checkData() {
        // Returns true only when a weather object exists for Globals.sCurrentCity and its
        // temperature string is not empty.
        WeatherObject obj = WeatherFormartUtil.getSelectedCityCurrWeather(Globals.sCurrentCity,
                mContext);
        if (null != obj && StringUtil.isNotEmpty(obj.temperature)) {
            return true;
        } else {
            return false;
        }
    }
    /** 初始化上传图片/视频选择框 */
    private void initDialog() {
        // A new Dialog is built on each call. Picture mode first creates a fresh watermark file so
        // the camera has a target, and both layouts route their two entries to this fragment's
        // onClick.
        dialog = new Dialog(mActivity, R.style.CustomDialog);
        if (mCurrentType==MEITU_HOT_FLAG||mCurrentType==MEITU_NEW_FLAG) {
            createWatermarkFile();
            dialog.setContentView(R.layout.dialog_pick_image);
            dialog.findViewById(R.id.tv_taking).setOnClickListener(RTVFragment.this);
            dialog.findViewById(R.id.tv_local).setOnClickListener(RTVFragment.this);
        }else if(mCurrentType==VIDEO_HOT_FLAG||mCurrentType==VIDEO_NEW_FLAG){
            dialog.setContentView(R.layout.dialog_pick_video);
            dialog.findViewById(R.id.tv_taking_video).setOnClickListener(this);
            dialog.findViewById(R.id.tv_local_video).setOnClickListener(this);
        }
    }
  //创建水印图片文件
    public void createWatermarkFile() {
        // Chooses /nqweather/screenshots/ on external storage when it is mounted, else a
        // screenshots folder in the app cache, creating it if absent. The file name is
        // "cmweather", then the current milliseconds, then ".jpg". An existing file of that name
        // is deleted so the camera writes a new one; the file itself is not created here.
        File imgDirFile;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 有SD卡
            imgDirFile = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/nqweather/screenshots/");
        } else {
            imgDirFile = new File(mContext.getCacheDir() + "/screenshots/");
        }
        if (!imgDirFile.exists()) { // 不存在则创建
            imgDirFile.mkdirs();
        }
        mWatermarkFile = new File(imgDirFile, "cmweather" + System.currentTimeMillis() + ".jpg");
        if (mWatermarkFile.exists()) {
            mWatermarkFile.delete();
        }
    }
    
    /*****************************网络请求*****************************************/
    /**
     * 获取美图视频Banner图及点击后跳转页面的链接
     */
    private void loadBanner(){
        // Fetches banners from "/picspanner" on the picture server. A response counts only with
        // respCode "2000", and its "mobileRespBody" object is re-parsed as a string. Only a
        // non-empty banner list replaces mbanners and mbannerurls and shows the carousel. Null
        // JSON, other codes and parse errors are logged and leave the current banners in place.
        final MeituBannerParser.MeituBannerRequest request = new MeituBannerParser.MeituBannerRequest();
        request.setAPI("/picspanner");
        final AQueryUtil aq = new AQueryUtil(mActivity);
        mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, request, aq, new AjaxCallback<JSONObject>(){
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                // Dismissed here too, since initData shows the dialog while this request and the
                // hot list are pending.
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (object != null) {
                    Log.e("loadbanner===json", object.toString());
                    try {
                        MeituBannerParser parser = new MeituBannerParser(object);
                        if (parser.getResponse().mHeader.respCode.equals("2000")) {
                            JSONObject jo = object.getJSONObject("mobileRespBody");
                           MeituBannerParser.MeituBannerResponse response = parser.parseData(jo.toString());        
                          if(response.meituBanners.size()>0){
                              mbanners.clear();
                              mbannerurls.clear();
                              for (MeituBannerItem item:response.meituBanners) {
                                  // Each carousel URL is MEITU_IMAGE_BASE_URL followed directly by
                                  // the item's url1, while url2 stays in mbanners for clicks.
                                  String bannerurl=AppConstants.MEITU_IMAGE_BASE_URL+item.url1;
                                  mbannerurls.add(bannerurl);
                              }
                              mbanners.addAll(response.meituBanners);
                              mbanner.setImageResources(mbannerurls, new ImageCycleView.ImageCycleViewListener() {
                                
                                @Override
                                public void onImageClick(int position, View imageView) {
                                    // position indexes mbanners, which is kept parallel to
                                    // mbannerurls. A banner with no url2 opens nothing; otherwise
                                    // its link opens in ActivityActivity2.
                                    String url=mbanners.get(position).url2;
                                    if (url==null||TextUtils.isEmpty(url)) {
                                        return;
                                    }
                                    Intent i = new Intent(getActivity(), ActivityActivity2.class );
                                    i.putExtra("url", url);
                                    startActivity(i);
                                }

                                @Override
                                public void displayImage(String imageURL, ImageView imageView) {
                                }
                            });
                             mbanner.setVisibility(View.VISIBLE);
                          } 
                        }
                    } catch (Exception e) {
                        Log.e("loadBanner()",e.toString() );
                    }
                } else {
                    Log.e("loadBanner()","json is null!!!");
                }
            }
        
        });
    }
    /*实况视频*/
    //加载最新视频
    private  void loadNewVideo(final boolean isLoadMore) {
        // Fetches the newest videos from "/loadAudtiVedioIndex". On a "2000" response, a refresh
        // replaces mNewVideo and resets its page slot to 1, while a load-more appends the new
        // items and raises the slot. The adapter is updated only when this list is the one shown,
        // so a background load just fills the cache.
        if (isNewVideoRefreshing) {
            return;
        }
        isNewVideoRefreshing=true;
        final MeituItemParser.MeituItemRequest request = new MeituItemParser.MeituItemRequest();
        request.setAPI("/loadAudtiVedioIndex");
        if (isLoadMore) {
            // Pages hold 30 items. Load-more asks for the page after the one recorded for this
            // list, e.g. recorded page 2 requests page 3; a plain refresh always asks for page 1.
            request.setParameter(mCurrentPages[VIDEO_NEW_FLAG]+1, 30);
        }else {
            request.setParameter(1, 30);
        }
        
        AQueryUtil aq = new AQueryUtil(mActivity);
        mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, request, aq, new AjaxCallback<JSONObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // The dialog, pull indicator and busy flag are all released before parsing, so an
                // early return, an error or a null body still lets the next pull or timer run
                // issue a request.
                mGridView.onRefreshComplete();
                isNewVideoRefreshing=false;
                if (object != null) {
                    Log.e("loadNewVideo===json", object.toString());
                    try {
                        MeituItemParser parser = new MeituItemParser(object);
                        if (parser.getResponse().mHeader.respCode.equals("2000")) {
                            JSONObject jo = object.getJSONObject("mobileRespBody");
                            MeituItemParser.MeituItemResponse response = parser.parseData(jo.toString());
                            // An empty page returns without changing the list or its page slot, so
                            // the next pull-up asks for the same page again.
                            if (response.meituItems.size()<=0) {
                                return;
                            }
                            // Load-more drops items already in the list (List.removeAll compares
                            // with equals) and inserts the rest before the three trailing
                            // placeholders. E.g. a list of 33 (30 real plus 3 placeholders) gets
                            // 30 more at index 30 and ends with 60 real items, then the
                            // placeholders. The page slot rises only here, after a non-empty page.
                            if (isLoadMore) {
                                mCurrentPages[VIDEO_NEW_FLAG]++;
                                if(mNewVideo==null){
                                    mNewVideo=new ArrayList<MeituItem>();
                                }
                              //去除已加载过的重复内容
                                response.meituItems.removeAll(mNewVideo);
                              //因为有三个占位item，所以插入位置要减3，
                                mNewVideo.addAll(mNewVideo.size()-3,response.meituItems);
                                if (mCurrentType==VIDEO_NEW_FLAG) {
                                    mAdapter.setData(mNewVideo, 1);
                                }
                            } else {
                                mCurrentPages[VIDEO_NEW_FLAG]=1;
                                // A refresh adopts the parsed list itself as the cache and then
                                // appends the three placeholders.
                                mNewVideo=response.meituItems;
                              //占位3个item
                                mNewVideo.add(new MeituItem());
                                mNewVideo.add(new MeituItem());
                                mNewVideo.add(new MeituItem());
                                if (mCurrentType==VIDEO_NEW_FLAG) {
                                    mAdapter.setData(mNewVideo, 1);
                                }
                            }
                            return;
                        }
                        
                    } catch (Exception e) {
                        Log.e("loadNewVideo()",e.toString() );
                    }
                } else {
                    Log.e("loadNewVideo()","json is null!!!");
                }
                // Reached on null JSON, a respCode other than "2000", or an exception; the adapter
                // is then given the cached mNewVideo as it stands.
                mAdapter.setData(mNewVideo, 1);
            }
        });
    }
  //加载最热视频
    private  void loadHotVideo(final boolean isLoadMore) {
        // Same flow as loadNewVideo for the hot video list: it calls "/getHostVedioList" and uses
        // the VIDEO_HOT_FLAG page slot and mHotVideo, with adapter type 1.
        if (isHotVideoRefreshing) {
            return;
        }
        isHotVideoRefreshing=true;
        final MeituItemParser.MeituItemRequest request = new MeituItemParser.MeituItemRequest();
        request.setAPI("/getHostVedioList");
        if (isLoadMore) {
            // Load-more asks for page slot + 1 with 30 items, e.g. slot 1 requests page 2; a
            // refresh asks for page 1.
            request.setParameter(mCurrentPages[VIDEO_HOT_FLAG]+1, 30);
        }else {
            request.setParameter(1, 30);
        }
        AQueryUtil aq = new AQueryUtil(mActivity);
        mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, request, aq, new AjaxCallback<JSONObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Released before parsing, so any outcome allows the next request.
                mGridView.onRefreshComplete();
                isHotVideoRefreshing=false;
                if (object != null) {
                    Log.e("loadHotVideo===json", object.toString());
                    try {
                        MeituItemParser parser = new MeituItemParser(object);
                        if (parser.getResponse().mHeader.respCode.equals("2000")) {
                            JSONObject jo = object.getJSONObject("mobileRespBody");
                            MeituItemParser.MeituItemResponse response = parser.parseData(jo.toString());
                            // An empty page leaves both the list and its page slot untouched.
                            if (response.meituItems.size()<=0) {
                                return ;
                            }
                            if (isLoadMore) {
                                mCurrentPages[VIDEO_HOT_FLAG]++;
                                if(mHotVideo==null){
                                    mHotVideo=new ArrayList<MeituItem>();
                                }
                //去除已加载过的重复内容
                                response.meituItems.removeAll(mHotVideo);
              //因为有三个占位item，所以插入位置要减3，
                                mHotVideo.addAll(mHotVideo.size()-3,response.meituItems);
                                if (mCurrentType==VIDEO_HOT_FLAG) {
                                    mAdapter.setData(mHotVideo, 1);
                                }
                            } else {
                                mCurrentPages[VIDEO_HOT_FLAG]=1;
                                // A refresh replaces the cache with the parsed list and resets the
                                // page slot to 1.
                                mHotVideo=response.meituItems;
                //占位3个item
                                mHotVideo.add(new MeituItem());
                                mHotVideo.add(new MeituItem());
                                mHotVideo.add(new MeituItem());
                                if (mCurrentType==VIDEO_HOT_FLAG) {
                                    mAdapter.setData(mHotVideo, 1);
                                }
                            }
                            return;
                        }
                        
                    } catch (Exception e) {
                        Log.e("loadHotVideo()",e.toString() );
                    }
                } else {
                    Log.e("loadHotVideo()","json is null!!!");
                }
                // Fallback after null JSON, a non-"2000" code or an exception: the cached hot
                // videos are handed to the adapter.
                mAdapter.setData(mHotVideo, 1);
            }
        });
    }
    
    /*换脸换景*/
    
    /** 最新 */
    private void loadNewData(final boolean isLoadMore) {
        // Loads the newest pictures from "/newest" into mNewData with adapter type 0. It follows
        // the same busy-flag, refresh, load-more and placeholder rules as the video loaders, using
        // the MEITU_NEW_FLAG page slot.
        if (isNewRefreshing) {
            return;
        }
        isNewRefreshing=true;
        final MeituItemParser.MeituItemRequest request = new MeituItemParser.MeituItemRequest();
        request.setAPI("/newest");
        if (isLoadMore) {
            // E.g. a recorded page of 3 makes load-more request page 4; a refresh always asks for
            // page 1.
            request.setParameter(mCurrentPages[MEITU_NEW_FLAG]+1, 30);
        }else {
            request.setParameter(1, 30);
        }
        /*最新数据*/
        AQueryUtil aQueryUtil = new AQueryUtil(mActivity);
        mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, request, aQueryUtil, new AjaxCallback<JSONObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mGridView.onRefreshComplete();
                isNewRefreshing=false;
                if (object != null) {
                    Log.e("loadNewData===json", object.toString());
                    try {
                        MeituItemParser parser = new MeituItemParser(object);
                        if (parser.getResponse().mHeader.respCode.equals("2000")) {
                            JSONObject jo = object.getJSONObject("mobileRespBody");
                            MeituItemParser.MeituItemResponse response = parser.parseData(jo.toString());
                            if (response.meituItems.size()<=0) {
                                return ;
                            }
                            // Load-more drops duplicates, inserts before the placeholders and
                            // bumps the MEITU_NEW_FLAG slot; the adapter sees the result only
                            // while new pictures are shown.
                            if (isLoadMore) {
                                mCurrentPages[MEITU_NEW_FLAG]++;
                                if(mNewData==null){
                                    mNewData=new ArrayList<MeituItem>();
                                }
                                //去除已加载过的重复内容
                                response.meituItems.removeAll(mNewData);
                                //因为有三个占位item，所以插入位置要减3，
                                mNewData.addAll(mNewData.size()-3,response.meituItems);
                                if (mCurrentType==MEITU_NEW_FLAG) {
                                    mAdapter.setData(mNewData, 0);
                                }
                            } else {
                                mCurrentPages[MEITU_NEW_FLAG]=1;
                                // A refresh makes the parsed list the new cache, which then gets
                                // three placeholders appended below.
                                mNewData=response.meituItems;
                                //占位3个item
                                mNewData.add(new MeituItem());
                                mNewData.add(new MeituItem());
                                mNewData.add(new MeituItem());
                                if (mCurrentType==MEITU_NEW_FLAG) {
                                    mAdapter.setData(mNewData, 0);
                                }
                            }
                            return;
                        }
                    } catch (Exception e) {
                        Log.e("loadNewData()",e.toString() );
                    }
                } else {
                    Log.e("loadNewData()","json is null!!!");
                }
                // Fallback for null JSON, a non-"2000" code or an exception: the cached new
                // pictures go to the adapter.
                mAdapter.setData(mNewData, 0);
            }
        });
    
    }
    
    /** 最热 */
    private void loadHotData(final boolean isLoadMore) {
        // Loads the hot pictures from "/hotList" into mHotData. initData, the picture tab, the hot
        // button and the timer all use it, and it follows the same busy-flag, page and placeholder
        // rules as the other loaders, with adapter type 0.
        if (isHotRefreshing) {
            return;
        }
        isHotRefreshing=true;
        final MeituItemParser.MeituItemRequest request = new MeituItemParser.MeituItemRequest();
        request.setAPI("/hotList");
        if (isLoadMore) {
            // The MEITU_HOT_FLAG slot holds the last page fetched, so slot 2 makes load-more
            // request page 3.
            request.setParameter(mCurrentPages[MEITU_HOT_FLAG]+1, 30);
        }else {
            request.setParameter(1, 30);
        }
        AQueryUtil aQueryUtil = new AQueryUtil(mActivity);
        mRequest.excuteJson(AppConstants.MEITU_SERVER_URL, request, aQueryUtil, new AjaxCallback<JSONObject>() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mGridView.onRefreshComplete();
                isHotRefreshing=false;
                if (object != null) {
                    Log.e("loadHotData===json", object.toString());
                    try {
                        MeituItemParser parser = new MeituItemParser(object);
                        if (parser.getResponse().mHeader.respCode.equals("2000")) {
                            JSONObject jo = object.getJSONObject("mobileRespBody");
                            MeituItemParser.MeituItemResponse response = parser.parseData(jo.toString());
                            if (response.meituItems.size()<=0) {
                                return ;
                            }
                            // Before the first refresh succeeds, mHotData holds only the three
                            // placeholders from onCreateView, so an appended page goes in at index
                            // 0, ahead of them.
                            if (isLoadMore) {
                                mCurrentPages[MEITU_HOT_FLAG]++;
                                if(mHotData==null){
                                    mHotData=new ArrayList<MeituItem>();
                                }
                //去除已加载过的重复内容
                                response.meituItems.removeAll(mHotData);
                                //因为有三个占位item，所以插入位置要减3，
                                mHotData.addAll(mHotData.size()-3,response.meituItems);
                                if (mCurrentType==MEITU_HOT_FLAG) {
                                    mAdapter.setData(mHotData, 0);
                                }
                            } else {
                                mCurrentPages[MEITU_HOT_FLAG]=1;
                                // A refresh resets the hot-picture page slot to 1 and makes the
                                // parsed list the cache before placeholders are added.
                                mHotData=response.meituItems;
                //占位3个item
                                mHotData.add(new MeituItem());
                                mHotData.add(new MeituItem());
                                mHotData.add(new MeituItem());
                                if (mCurrentType==MEITU_HOT_FLAG) {
                                    mAdapter.setData(mHotData, 0);
                                }
                            }
                            return;
                        }
                    } catch (Exception e) {
                        Log.e("loadHotData()",e.toString() );
                    }
                } else {
                    Log.e("loadHotData()","json is null!!!");
                }
                // Fallback for null JSON, a non-"2000" code or an exception: the cached hot
                // pictures go to the adapter.
                mAdapter.setData(mHotData, 0);
            }
        });
    }
}
