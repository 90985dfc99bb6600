/*
 * Hosts four bottom-tab screens (weather, weather big data, RTV and discovery) and swaps them into
 * R.id.content. onCreate wires the navigation bar and the icon arrays, then setDefault shows a
 * WeatherFragment. onClick switches tabs, creating each fragment lazily and caching it in
 * fragments at the index held by current_fragment. Key presses and activity results go to the
 * fragment at current_fragment. Statistics are saved through EventStatisticsUtil on focus loss and
 * on the first back-exit, and isSaved tracks whether that has happened.
 */
package com.cmcc.nqweather;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.nqweather.fragment.BaseFragment;
import com.cmcc.nqweather.fragment.DiscoveryFragment;
import com.cmcc.nqweather.fragment.OnFragmentInteractionListener;
import com.cmcc.nqweather.fragment.RTVFragment;
import com.cmcc.nqweather.fragment.WeatherBigDataFragment;
import com.cmcc.nqweather.fragment.WeatherFragment;
import com.cmcc.nqweather.util.EventStatisticsUtil;
import com.cmcc.nqweather.util.ExitUtil;
import com.cmcc.nqweather.view.NavigationBarView;
import com.umeng.analytics.MobclickAgent;

public class Main2Activity extends BaseActivity implements OnFragmentInteractionListener, View.OnClickListener {

    private NavigationBarView navBarView;
    /**
     * bottomTextViews, drawableNormal, drawableHit and fragments are parallel: slot i belongs to
     * tab i.
     */
    private TextView[] bottomTextViews;
    private Drawable[] drawableNormal;
    private Drawable[] drawableHit;

    private FragmentManager fragmentManager;
    /**
     * Ranges over 0 to 3. The slot it names is always filled, because setDefault fills slot 0 and
     * onClick fills a slot right after selecting it.
     */
    private int current_fragment = 0;
    /**
     * Each instance is kept and reused across tab switches; replace() takes the old one out of the
     * container, but this array still holds it.
     */
    private BaseFragment[] fragments = new BaseFragment[4];

    private ExitUtil mExitUtil = null;
    /**
     * Only the back-key path sets this to true, so until then every focus loss saves statistics
     * again.
     */
    boolean isSaved = false;//退出时统计数据是否已保存
    /**
     * Built during field initialisation, so it posts to the thread that constructs the activity.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);
        // Must come before setContentView, because Android rejects feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main2);

        fragmentManager = getFragmentManager();
        mExitUtil = new ExitUtil(mActivity);

        navBarView = (NavigationBarView) findViewById(R.id.nav_bar);
        navBarView.setListener(this);

        bottomTextViews = new TextView[4];
        bottomTextViews[0] = (TextView) navBarView.findViewById(R.id.fragment_weather_tv);
        bottomTextViews[1] = (TextView) navBarView.findViewById(R.id.fragment_weatherdata_tv);
        bottomTextViews[2] = (TextView) navBarView.findViewById(R.id.fragment_meitu_tv);
        bottomTextViews[3] = (TextView) navBarView.findViewById(R.id.fragment_discovery_tv);

        drawableNormal = new Drawable[4];
        drawableNormal[0] = getResources().getDrawable(R.drawable.ic_weather0);
        drawableNormal[1] = getResources().getDrawable(R.drawable.ic_weather_data0);
        drawableNormal[2] = getResources().getDrawable(R.drawable.ico_meitu0);
        drawableNormal[3] = getResources().getDrawable(R.drawable.icon_discovery0);

        drawableHit = new Drawable[4];
        drawableHit[0] = getResources().getDrawable(R.drawable.ic_weather1);
        drawableHit[1] = getResources().getDrawable(R.drawable.ic_weather_data1);
        drawableHit[2] = getResources().getDrawable(R.drawable.ico_meitu1);
        drawableHit[3] = getResources().getDrawable(R.drawable.icon_discovery1);

        setDefault();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Highlights tab hitIndex with the hit icon and a blue text colour and resets the other three.
     * setCompoundDrawables draws with the bounds as given, so each drawable is first sized to its
     * minimum width and height.
     */
    private void hitTextView(int hitIndex) {
        for (int i = 0; i < 4; i++) {
            if (hitIndex == i) {
                drawableHit[i].setBounds(0, 0, drawableHit[i].getMinimumWidth(), drawableHit[i].getMinimumHeight());
                bottomTextViews[i].setCompoundDrawables(null, drawableHit[i], null, null);
                bottomTextViews[i].setTextColor(Color.parseColor("#70cff3"));
            } else {
                drawableNormal[i]
                        .setBounds(0, 0, drawableNormal[i].getMinimumWidth(), drawableNormal[i].getMinimumHeight());
                bottomTextViews[i].setCompoundDrawables(null, drawableNormal[i], null, null);
                bottomTextViews[i].setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    private void setDefault() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Fills slot 0 before anything reads fragments[current_fragment], and the cast in
        // onKeyDown relies on this.
        WeatherFragment fragment = WeatherFragment.newInstance(null, null);
        fragments[current_fragment] = fragment;
        fragmentTransaction.replace(R.id.content, fragment);
        // Commits even if state has already been saved, accepting that the change may be lost when
        // the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Every focus change is broadcast as "action_main_focus" with the new state in the
        // "hasFocus" extra.
        Intent intent = new Intent("action_main_focus");
        intent.putExtra("hasFocus", hasFocus);
        sendBroadcast(intent);

        if (!hasFocus && !isSaved) {
            EventStatisticsUtil.saveData(mContext);
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only back, reaches the shown fragment's onButtonPressed first.
        fragments[current_fragment].onButtonPressed(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The cast holds because slot 0 only ever gets WeatherFragment instances. If that
            // fragment returns true, the back press ends here.
            if (current_fragment == 0 && ((WeatherFragment) fragments[current_fragment]).onKeyDown(keyCode, event)) {
                return true;
            }
            // The first unconsumed back saves statistics and schedules exit() 1500 ms later. A
            // later back calls exit() at once, since isSaved is already true.
            if (!isSaved) {//退出时上传统计
                EventStatisticsUtil.saveData(mContext);
                isSaved = true;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mExitUtil.exit();
                    }
                }, 1500);
            } else {
                mExitUtil.exit();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_weather_tv:
                // Tapping the tab already shown does nothing. Of the four tabs, only this one and
                // the meitu tab log a page-view event.
                if (current_fragment != 0) {
                    current_fragment = 0;
                    hitTextView(current_fragment);
                    MobclickAgent.onEvent(mActivity, "activity_pv");
                    EventStatisticsUtil.onEvent("activity_pv");
                    BaseFragment hitFragment = fragments[current_fragment];
                    if (null == hitFragment) {
                        hitFragment = WeatherFragment.newInstance("", "");
                        fragments[current_fragment] = hitFragment;
                    }
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content, fragments[current_fragment]);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
            case R.id.fragment_weatherdata_tv:
                if (current_fragment != 1) {
                    current_fragment = 1;
                    hitTextView(current_fragment);
                    BaseFragment hitFragment = fragments[current_fragment];
                    if (null == hitFragment) {
                        hitFragment = WeatherBigDataFragment.newInstance("", "");
                        fragments[current_fragment] = hitFragment;
                    }
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content, fragments[current_fragment]);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
            case R.id.fragment_meitu_tv:
                if (current_fragment != 2) {
                    current_fragment = 2;
                    hitTextView(current_fragment);
                    MobclickAgent.onEvent(mActivity, "meitu_entrance_pv");
                    EventStatisticsUtil.onEvent("meitu_entrance_pv");
                    BaseFragment hitFragment = fragments[current_fragment];
                    if (null == hitFragment) {
                        hitFragment = RTVFragment.newInstance("", "");
                        fragments[current_fragment] = hitFragment;
                    }
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content, fragments[current_fragment]);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
            case R.id.fragment_discovery_tv:
                if (current_fragment != 3) {
                    current_fragment = 3;
                    hitTextView(current_fragment);
                    BaseFragment hitFragment = fragments[current_fragment];
                    if (null == hitFragment) {
                        hitFragment = DiscoveryFragment.newInstance("", "");
                        fragments[current_fragment] = hitFragment;
                    }
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content, fragments[current_fragment]);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment of the shown tab, and super is not called.
        fragments[current_fragment].onActivityResult(requestCode, resultCode, data);
    }
}
