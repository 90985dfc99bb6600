/*
 * Shows the saved alarm clocks in a swipe list and keeps them in step with a file and the alarm
 * service. The list is read from a clock_info file on create and again on every resume. This
 * screen, and the add and edit screens it starts for a result, change the list in memory. It is
 * written back, and the service asked to reschedule, on a row deletion, a swipe dismissal and on
 * destroy. An edit mode, driven by the header buttons, opens every row to show a delete icon;
 * tapping it closes and reopens the row to expose a delete text that removes the clock. The add
 * buttons hide once five clocks exist.
 */
package com.cmcc.nqweather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.nqweather.alarmclock.AlarmClockServiceBinder;
import com.cmcc.nqweather.model.Clock;
import com.cmcc.nqweather.util.AlarmClockManager;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 闹钟默认主页
 * 
 */
public class AlarmclockMainActivity extends BaseActivity implements View.OnClickListener {
    private TextView     mTvHeaderFinish;
    private ImageView    mIvHeaderAdd;

    private ImageView    mIvHeaderBack;

    private ArrayList<Clock>  mClocks;            // 无闹钟时，没有数据
    private TextView     mTvHeaderEdit;
    private SwipeListView mLvAlarmclock;
    private MyMainAlarmclockAdapter adapter;
    private View  mLlMainAlarmclockAdd;
    private ImageView    mIvMainAlarmclockAdd;
    private AlarmClockManager mAlarmClockManager;
    /**
     * Bound in onResume and unbound in onPause.
     */
    private AlarmClockServiceBinder mAlarmClockService;
    private String mPath;           // 文件路径和文件名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 除去标题
        setContentView(R.layout.activity_main_alarmclock);
        mAlarmClockService = new AlarmClockServiceBinder(getApplicationContext());

        mPath = "";
        // With external storage mounted the file is <storage>/nqweather/clock_info; otherwise it
        // sits under the app's own data directory.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {//当存在SD卡时
            mPath = Environment.getExternalStorageDirectory().getPath()+"/nqweather/"+"clock_info";
        } else {
            mPath = "/data/data/"+getPackageName()+"/clock_info";
        }
        mAlarmClockManager = AlarmClockManager.getInstance(mPath);
        // If parsing throws, mClocks keeps its previous value, which is null on first create, and
        // the adapter then shows no rows.
        try {
            mClocks = mAlarmClockManager.parseFromFile(mPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked and the result code alone picks the case: 0 returns an
        // edited clock with its list position and an op code (0 replace, 1 remove), and 1 returns
        // a new clock to append.
        if (resultCode == 0 && data != null) {
            Clock clock = (Clock) data.getSerializableExtra("result_clock");
            int position = data.getIntExtra("position", -1);
            int opCode = data.getIntExtra("op_code", -1);
            if (position != -1) {
                if (opCode == 0) {  //保存
                    // The position comes from the edit screen's extra, so it must still be a valid
                    // index into mClocks or set throws.
                    mClocks.set(position, clock);
                    adapter.refresh(mClocks);
                }else if (opCode == 1) { //删除
                    // Removes by equals on the returned object rather than by the position extra.
                    mClocks.remove(clock);
                    adapter.refresh(mClocks);
                }
            }
        }
        if (resultCode == 1 && data != null) {
            Clock clock = (Clock) data.getSerializableExtra("result_clock");
            if (mClocks == null) {  //无闹钟
                mClocks = new ArrayList<Clock>();
            }
            mClocks.add(clock);
            adapter.refresh(mClocks);
        }
    }
    
    @Override
    protected void onDestroy() {
        // Persists the in-memory list and asks the service to reschedule, so edits and toggles
        // made here outlive the activity.
        mAlarmClockManager.saveToFile(mClocks,mPath);
        mAlarmClockService.scheduleAlarm();
        super.onDestroy();
    }
    
    private void setAdapter() {}

    private void setView() {

        mTvHeaderFinish = (TextView) findViewById(R.id.tv_header_finish);
        mIvHeaderAdd = (ImageView) findViewById(R.id.iv_header_add);
        mIvHeaderBack = (ImageView) findViewById(R.id.iv_header_back);
        mTvHeaderEdit = (TextView) findViewById(R.id.tv_header_edit);
        mLvAlarmclock = (SwipeListView) findViewById(R.id.listview_alarmclock);
        mLlMainAlarmclockAdd = findViewById(R.id.ll_main_alarmclock_add);
        mIvMainAlarmclockAdd = (ImageView) findViewById(R.id.iv_main_alarmclock_add);
        // Runs before the listeners and the adapter exist; it reads only mClocks and the header
        // views assigned just above.
        setClockAddIvVisibility();
        mTvHeaderFinish.setOnClickListener(this);
        mIvHeaderAdd.setOnClickListener(this);
        mIvHeaderBack.setOnClickListener(this);
        mTvHeaderEdit.setOnClickListener(this);
        mIvMainAlarmclockAdd.setOnClickListener(this);
        
        mLvAlarmclock.setSwipeActionLeft(0);
        mLvAlarmclock.setSwipeActionRight(0);
        // Rows animate open and closed in 200 ms, and a long press does not open a row.
        mLvAlarmclock.setAnimationTime(200);
        mLvAlarmclock.setSwipeOpenOnLongPress(false);
        
        // mClocks may still be null here; getCount then reports 0.
        adapter = new MyMainAlarmclockAdapter(AlarmclockMainActivity.this, mClocks, mLvAlarmclock);
        mLvAlarmclock.setAdapter(adapter);
        
        mLvAlarmclock.setSwipeListViewListener(new SwipeListViewListener() {
            @Override
            public void onStartOpen(int position, int action, boolean right) {  
            }
            @Override
            public void onStartClose(int position, boolean right) {
            }
            @Override
            public void onOpened(int position, boolean toRight) {
            }
            @Override
            public void onMove(int position, float x) {
            }
            @Override
            public void onListChanged() {
            }
            @Override
            public void onLastListItem() {
            }
            @Override
            public void onFirstListItem() {
            }
            @Override
            public void onDismiss(int[] reverseSortedPositions) {
                // Dismissal follows a deletion from the delete text in getView, so the list is
                // saved and alarms rescheduled once more after the row animates away.
                mAlarmClockManager.saveToFile(mClocks,mPath);
                mAlarmClockService.scheduleAlarm();
            }
            
            @Override
            public void onClosed(int position, boolean fromRight) {
                // 编辑状态点击删除按钮
                if(!fromRight && isOpenAfterClose){
                    // The flag is cleared first so this reopen happens only once per tap on the
                    // left icon; the row is reopened to expose its delete text.
                    isOpenAfterClose = false;
                    mLvAlarmclock.openAnimate(position, true);//打开删除按钮
                }
            }
            
            @Override
            public void onClickFrontView(int position) {
            }
            
            @Override
            public void onClickBackView(int position) {
            }
            
            @Override
            public void onChoiceStarted() {
            }
            
            @Override
            public void onChoiceEnded() {
            }
            
            @Override
            public void onChoiceChanged(int position, boolean selected) {
            }

            @Override
            public int onChangeSwipeMode(int position) {
                return 0;
            }
        });
        
        //item点击事件，进入闹钟编辑页面
        mLvAlarmclock.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Clicks are ignored while there are no clocks. Request code 1 is shared with the
                // add screen, and onActivityResult tells the two apart by result code.
                if (mClocks != null && mClocks.size() > 0) {
                    Intent intent = new Intent(AlarmclockMainActivity.this,AlarmclockEditEditActivity.class);
                    intent.putExtra("position", position);
                    startActivityForResult(intent,1);
                }
            }
        });
    }
    
    /**
     * Binds Clock rows and holds the edit-mode flag state (0 normal, 1 edit), which the header
     * buttons in onClick set.
     */
    class MyMainAlarmclockAdapter extends BaseAdapter {
        private SwipeListView listView;
        private Context context;
        private List<Clock> clocks;
        public int state=0;
        
        public MyMainAlarmclockAdapter(Context context,
                List<Clock> clocks, SwipeListView swipeListView) {
            this.context = context;
            this.clocks = clocks;
            listView = swipeListView;
        }
        
        /**
         * Every caller passes mClocks, whose reference may have been replaced by a reread or a new
         * list, so the adapter's reference is swapped too and the add buttons are re-evaluated.
         */
        public void refresh(ArrayList<Clock> clocks) {
            this.clocks = clocks;
            notifyDataSetChanged();
            setClockAddIvVisibility();
        }

        @Override
        public int getCount() {
            return clocks != null ? clocks.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return clocks != null && clocks.size()>=0 ? clocks.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            // Recycled rows reuse the HolderView stored as the tag, so findViewById runs only for
            // newly inflated rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_main_alarmclock_layout, null);
                holderView = new HolderView();
                holderView.ivAlarmclockState = (ImageView)convertView.findViewById(R.id.iv_alarmclock_state);
                holderView.tvAlarmclockTime = (TextView)convertView.findViewById(R.id.tv_alarmclock_time);
                holderView.tvAlarmclockTag = (TextView)convertView.findViewById(R.id.tv_alarmclock_tag);
                holderView.ivToRightArrow = (ImageView)convertView.findViewById(R.id.to_right_arrow);
                holderView.txtSwipeRight=(TextView)convertView.findViewById(R.id.swipe_item_right);
                holderView.imgSwipeLeft = (ImageView)convertView.findViewById(R.id.swipe_item_left);
                convertView.setTag(holderView);
            }else {
                holderView = (HolderView)convertView.getTag();
            }

            final Clock c = clocks.get(position);
            final HolderView view = holderView;
            // Reset on every bind because a recycled holder may still carry 1 from the row it
            // showed before.
            view.state = 0;
            holderView.txtSwipeRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete text removes only after the left icon has set state to 1.
                        // Outside edit mode, any pending 1 is cleared first, so a tap there does
                        // nothing.
                        if(adapter.state  == 0){
                            view.state = 0;
                        }
                        if(view.state == 1){
                            // Removes by the position captured when this row was bound, then saves
                            // and reschedules, then closes and dismisses the row and rebinds the
                            // list.
                            mClocks.remove(position);
                            mAlarmClockManager.saveToFile(mClocks,mPath);
                            mAlarmClockService.scheduleAlarm();
                            listView.closeAnimate(position);
                            listView.dismiss(position);
                            adapter.refresh(mClocks);
                        }
                    }
                });
                
                holderView.imgSwipeLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the flag read by onClosed, which reopens this row once the close
                        // animation ends, and arms this row's delete text.
                        isOpenAfterClose = true;
                        listView.closeAnimate(position);
                        view.state = 1;
                    }
                });
                
            // The wake time in milliseconds is shown as 24-hour hours and minutes in the default
            // time zone; for example, 7:05 pm gives 19:05.
            Date wakeTime = new Date(c.getWakeTimeMiliseconds());
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String strTime = format.format(wakeTime);
            holderView.tvAlarmclockTime.setText(strTime);
            holderView.tvAlarmclockTag.setText(c.getLabel());
            // Icon 01 marks an enabled clock and icon 02 a disabled one.
            if (c.getState()) {
                holderView.ivAlarmclockState.setImageResource(R.drawable.htq_nz_ico01);
            }else {
                holderView.ivAlarmclockState.setImageResource(R.drawable.htq_nz_ico02);
            }
            holderView.ivAlarmclockState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling changes the Clock object held in mClocks and tells the service by
                    // uid; the file is written on the next save.
                    if (c.getState()) {
                        c.setState(false);
                        mAlarmClockService.setAlarmState(c.getUid(), false);
                        ((ImageView)v).setImageResource(R.drawable.htq_nz_ico02);
                    }else {
                        c.setState(true);
                        mAlarmClockService.setAlarmState(c.getUid(), true);
                        ((ImageView)v).setImageResource(R.drawable.htq_nz_ico01);
                    }
                }
            });
            return convertView;
        }
        
        /**
         * state 1 means the left icon of this row was tapped in edit mode, arming its delete text.
         */
        class HolderView{
            public ImageView ivAlarmclockState;
            public TextView tvAlarmclockTime;
            public TextView tvAlarmclockTag;
            public ImageView ivToRightArrow;
            public TextView txtSwipeRight;
            public ImageView imgSwipeLeft;
            public int state = 0;//状态
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_header_finish://完成
            // Leaving edit mode restores the back and edit buttons and clears the adapter flag so
            // pending deletes are disarmed. It then closes open rows, and setClockAddIvVisibility
            // hides the header add because finish is now gone.
            mTvHeaderFinish.setVisibility(View.GONE);
            mIvHeaderBack.setVisibility(View.VISIBLE);
            mIvHeaderAdd.setVisibility(View.GONE);
            mTvHeaderEdit.setVisibility(View.VISIBLE);
            adapter.state = 0;
            mLvAlarmclock.closeOpenedItems();
            setClockAddIvVisibility();
            break;
        case R.id.tv_header_edit://编辑
            // Edit mode needs at least one clock; each row is then opened to show its delete icon,
            // and the header add appears if fewer than five exist.
            if (mClocks!=null && mClocks.size()>0) {
                mIvHeaderBack.setVisibility(View.GONE);
                mTvHeaderFinish.setVisibility(View.VISIBLE);
                mTvHeaderEdit.setVisibility(View.GONE);
                setClockAddIvVisibility();
                adapter.state = 1;
                int c = mClocks.size();
                for(int i=0;i<c;i++){
                mLvAlarmclock.openAnimate(i);  //打开删除按钮
                }
            }else {
                Toast.makeText(mContext, "还没有闹钟", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.iv_header_add://添加
            Intent intent = new Intent(AlarmclockMainActivity.this,AlarmclockAddActivity.class);
            startActivityForResult(intent,1);
            break;
        case R.id.iv_header_back://返回
            finish();
            break;
        case R.id.iv_main_alarmclock_add://图中加号
            intent = new Intent(AlarmclockMainActivity.this,AlarmclockAddActivity.class);
            startActivityForResult(intent,1);
            break;
        default:
            break;
        }
        
    }
    
    /**
     * 变量说明：
     * isOpenAfterClose，是否在删除按钮被移动到位后依然要显示
     */
    private boolean isOpenAfterClose = false;
    
    /**
     * 设置添加闹钟的按钮是否可见
     */
    private void setClockAddIvVisibility(){
        // Example: with 4 clocks the add area shows, and the header add also shows in edit mode;
        // at 5 or more both hide. Null counts as no clocks.
        if (mClocks == null || mClocks.size() < 5) {
            mLlMainAlarmclockAdd.setVisibility(View.VISIBLE);
            if (mTvHeaderFinish.getVisibility() == View.VISIBLE) {
                mIvHeaderAdd.setVisibility(View.VISIBLE);
            }else {
                mIvHeaderAdd.setVisibility(View.GONE);
            }
        }else {
            mLlMainAlarmclockAdd.setVisibility(View.GONE);
            mIvHeaderAdd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAlarmClockService.bind();
        // 编辑闹钟时的重复界面直接写文件，回到本界面时重新读取，以免退出时旧列表把它覆盖
        try {
            mClocks = mAlarmClockManager.parseFromFile(mPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Refreshes even after a failed parse, so the rows and add buttons match whatever mClocks
        // now holds.
        adapter.refresh(mClocks);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAlarmClockService.unbind();
    }
}
