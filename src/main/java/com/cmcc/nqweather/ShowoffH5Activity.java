package com.cmcc.nqweather;

import com.cmcc.nqweather.core.AppConstants;

/**
 * 炫耀（排名分享）H5 页面。H5ADDR 是这些页面的地址前缀，
 * 后接 province.html、capital.html、country.html 或 aqi.html 与参数 region
 */
public class ShowoffH5Activity extends BaseActivity {

	public static String H5ADDR = AppConstants.PAGES_URL + "showoff/";
}
