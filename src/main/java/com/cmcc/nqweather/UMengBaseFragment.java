package com.cmcc.nqweather;

import android.support.v4.app.Fragment;

/**
 * 皮肤页面（本地、在线）碎片的基类
 */
public class UMengBaseFragment extends Fragment {
}
