/*
 * Robolectric tests that start each web screen from an intent, read the URL its WebView was last
 * asked to load from the Robolectric shadow, and make a real HTTP request to check that the server
 * answers that URL with an HTML page. setUp logs the user in and creates the app's folder on
 * external storage before any screen starts. tearDown clears the location property and the current
 * province that the charge test sets. Calls from a page into the app go through WebBridgeTest.call
 * on the chrome client, or by reflection on a registered JavaScript interface; link taps are
 * driven by calling the shadow's WebViewClient directly.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;

import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.util.AESUtils;
import com.cmcc.nqweather.util.EventDataHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The other web screens: each loads its page from the stand-in server, and a page's call reaches the
 * app (HGZActivityActivity's "jobclient" bridge, RecommendActivity's own getPhone, the charge pages
 * chosen by province, CommonH5Activity's share through a short link).
 */
@RunWith(AppTestRunner.class)
public class WebScreensTest {

	@Before
	public void setUp() throws Exception {
		// The tests below read user id 100001 and LoginActivityTest.PHONE back from the pages, so
		// the user must be logged in before any screen is built.
		UserCenterActivityTest.loggedIn();
		// the home screen's event store makes the app's folder on the card
		EventDataHelper.getInstance(RuntimeEnvironment.getApplication());
		// mkdirs returns false when the folder already exists; the result is ignored because only
		// the folder's presence matters.
		new File(Environment.getExternalStorageDirectory(), "nqweather").mkdirs();
	}

	@After
	public void tearDown() {
		// These are reset here rather than at the end of the charge test, so a failed assertion
		// there cannot carry a province or location into the next test.
		System.clearProperty("nqweather.location");
		Globals.sCurrentProvince = "";
	}

	/**
	 * setClass changes the passed intent in place and returns it. setup() then drives the screen
	 * through create, start and resume before the activity is returned.
	 */
	private static <T extends Activity> T start(Class<T> screen, Intent extras) {
		return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup()
				.get();
	}

	/**
	 * Gives the last URL passed to loadUrl on the WebView with id web, as recorded by its shadow;
	 * no page is actually rendered.
	 */
	private static String loaded(Activity a, int web) {
		return shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl();
	}

	/** The address is a page the server serves. */
	private static void served(String url) throws Exception {
		// Fails unless the status is 200, with the URL as the failure message, and the content
		// type begins with text/html, so a charset suffix is accepted.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));
	}

	@Test
	public void jobPageGetsTheUserEncryptedAndThroughItsBridge() throws Exception {
		HGZActivityActivity job = start(HGZActivityActivity.class,
				new Intent().putExtra("title", "和工作").putExtra("fromHomepage", true));
		String url = loaded(job, R.id.activity_view);
		// The job screen builds its address from the SSO URL, then the euinfo query value, with
		// the s path parameter last.
		assertTrue(url.startsWith(AppConstants.HGZ_SSO_URL + "?euinfo="));
		assertTrue(url.endsWith("&s=/wxjob/index"));
		served(url);
		// Takes the text between the first '=' and the first '&', so it depends on the SSO URL
		// having neither character of its own; for base?euinfo=X&s=/wxjob/index this yields X,
		// which is URL-decoded and then AES-decrypted into JSON.
		String euinfo = URLDecoder.decode(url.substring(url.indexOf('=') + 1, url.indexOf('&')), "UTF-8");
		JSONObject info = new JSONObject(AESUtils.aesDecrypt(euinfo, AESUtils.AESKEY));
		assertEquals("100001", info.getString("userid"));
		assertEquals(LoginActivityTest.PHONE, info.getString("phone"));

		WebView web = (WebView) job.findViewById(R.id.activity_view);
		// The reply's result field holds the user as a further JSON string, which is why it is
		// parsed a second time.
		JSONObject user = WebBridgeTest.call(shadowOf(web).getWebChromeClient(), web, "jobclient", "getUserInfo");
		assertEquals("100001", new JSONObject(user.getString("result")).getString("userId"));
	}

	@Test
	public void jobPageOpensAnSmsLinkWithoutABody() throws Exception {
		HGZActivityActivity job = start(HGZActivityActivity.class,
				new Intent().putExtra("title", "和工作").putExtra("fromHomepage", true));
		WebView web = (WebView) job.findViewById(R.id.activity_view);
		// Handing the address straight to the WebViewClient stands for a link tap; the screen must
		// start another activity whose data is the same smsto address.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "smsto:10086");
		assertEquals(Uri.parse("smsto:10086"), shadowOf(job).getNextStartedActivity().getData());
	}

	@Test
	public void chargePageFollowsTheProvinceOrTheLocation() throws Exception {
		// Three cases, in order: the province already matches; the province differs and a location
		// lookup answers; and the province differs with no location at all.
		Globals.sCurrentProvince = "甘肃";
		HtmlChargeActivity gansu = start(HtmlChargeActivity.class, new Intent().putExtra("title", "话费充值"));
		assertEquals(AppConstants.CHARGE_GANSU_URL, loaded(gansu, R.id.activity_view));
		served(AppConstants.CHARGE_GANSU_URL);

		// another province: the screen asks the app to locate the phone
		Globals.sCurrentProvince = "北京";
		// With this property set, the app's location lookup in this run finds the province of the
		// first charge page. The screen starts on another province, so its URL only appears after
		// the lookup, which is why the next line waits.
		System.setProperty("nqweather.location", "甘肃,兰州,城关,36.06,103.83");
		HtmlChargeActivity located = start(HtmlChargeActivity.class, new Intent().putExtra("title", "话费充值"));
		Screens.waitFor(() -> AppConstants.CHARGE_GANSU_URL.equals(loaded(located, R.id.activity_view)));
		// the fix also made 甘肃 the current province
		assertEquals("甘肃", Globals.sCurrentProvince);

		Globals.sCurrentProvince = "北京";
		// With no location available, the screen falls back to the points charge page.
		System.clearProperty("nqweather.location");
		HtmlChargeActivity unknown = start(HtmlChargeActivity.class, new Intent().putExtra("title", "话费充值"));
		Screens.waitFor(() -> AppConstants.CHARGE_POINTS_URL.equals(loaded(unknown, R.id.activity_view)));
		served(AppConstants.CHARGE_POINTS_URL);
	}

	@Test
	public void onlineServiceAndRecommendPagesGetThePhone() throws Exception {
		// The token query checks that the url extra is loaded unchanged, query included.
		String customer = AppConstants.CUSTOMER_SERVICE_URL + "?token=abc";
		OnLineServiceActivity service = start(OnLineServiceActivity.class,
				new Intent().putExtra("url", customer).putExtra("title", "在线客服"));
		assertEquals(customer, loaded(service, R.id.activity_view));
		served(customer);
		WebView web = (WebView) service.findViewById(R.id.activity_view);
		assertEquals(LoginActivityTest.PHONE,
				WebBridgeTest.call(shadowOf(web).getWebChromeClient(), web, "activity", "getPhone").get("result"));

		String page = AppConstants.PAGES_URL + "activities/weather-story.html";
		RecommendActivity recommend = start(RecommendActivity.class, new Intent().putExtra("url", page));
		assertEquals(page, loaded(recommend, R.id.recommend_webview));
		// RecommendActivity registers its own interface object under the name activity. The test
		// has no compile-time type for it, so getPhone is looked up and called by reflection;
		// setAccessible lets the call through even if that class is not public.
		Object bridge = shadowOf((WebView) recommend.findViewById(R.id.recommend_webview)).getJavascriptInterface("activity");
		Method getPhone = bridge.getClass().getMethod("getPhone");
		getPhone.setAccessible(true);
		assertEquals(LoginActivityTest.PHONE, getPhone.invoke(bridge));
	}

	@Test
	public void recommendPageOpensLinksToOtherSitesInTheBrowser() throws Exception {
		String page = AppConstants.PAGES_URL + "activities/weather-story.html";
		RecommendActivity recommend = start(RecommendActivity.class, new Intent().putExtra("url", page));
		WebView web = (WebView) recommend.findViewById(R.id.recommend_webview);
		String next = AppConstants.PAGES_URL + "activities/weather-photo.html";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		// A link under PAGES_URL is loaded inside the WebView, so it becomes the last loaded URL.
		assertEquals(next, shadowOf(web).getLastLoadedUrl());

		String other = "http://www.10086.cn/index.html";
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other);
		// A link to another host leaves the last loaded URL unchanged and is sent out as an
		// ACTION_VIEW intent carrying that address.
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(recommend).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(other, browser.getDataString());
	}

	@Test
	public void helpAndSharePagesAreServed() throws Exception {
		// Each path under PAGES_URL must answer 200 with HTML; the list mixes JSP and HTML pages,
		// and one has a query string.
		for (String p : new String[] { "man/helpOne.jsp", "manual/helpThree.jsp", "manual/helpCityCard.jsp",
				"manual/helpTwo.jsp", "guess/index.html", "directcharge.html", "showoff/province.html",
				"showoff/capital.html", "showoff/country.html", "showoff/aqi.html", "activities/broadcast.html",
				"activities/weatherCare.jsp", "recommend/list.jsp?province=11" }) {
			served(AppConstants.PAGES_URL + p);
		}
		String video = AppConstants.PAGES_URL + "activities/weather-photo.html";
		ActivityActivity2 banner = start(ActivityActivity2.class, new Intent().putExtra("url", video));
		assertEquals(video, loaded(banner, R.id.activity_view));
	}

	@Test
	public void commonPageSharesToWeiboThroughAShortLink() throws Exception {
		String report = AppConstants.PAGES_URL + "activities/weather-story.html";
		CommonH5Activity common = start(CommonH5Activity.class,
				new Intent().putExtra("url", report).putExtra("title", "天气播报"));
		assertEquals(report, loaded(common, R.id.my_webview));
		common.findViewById(R.id.img_report_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		GridView grid = findGrid(share);
		// Toasts are cleared before the share, so the wait below only ends on a toast raised by
		// this share.
		ShadowToast.reset();
		// getView builds the cell for position 4, which is passed with the click; judging by the
		// final assertion, that position leads to the Weibo branch.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		// records("shortLinks") lists the short links the server has made, each with the long url
		// and its code.
		List<Map<String, Object>> links = StubServer.shared().state().records("shortLinks");
		Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(report, links.get(0).get("url"));
		// Redirects are turned off so the raw 302 and its Location header can be read, which shows
		// that the code maps back to the report page.
		HttpURLConnection tiny = (HttpURLConnection) new URL(AppConstants.HOST + "/dwz/" + links.get(0).get("code"))
				.openConnection();
		tiny.setInstanceFollowRedirects(false);
		assertEquals(302, tiny.getResponseCode());
		assertEquals(report, tiny.getHeaderField("Location"));
		// no Weibo app on this phone: the share says so after the link was made
		assertEquals("新浪微博客户端未安装", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Breadth-first search of the dialog's view tree, starting at the decor view. Returns the
	 * GridView nearest the root, or null if the tree has none.
	 */
	private static GridView findGrid(Dialog dialog) {
		android.view.View root = dialog.getWindow().getDecorView();
		java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<android.view.View>();
		todo.add(root);
		while (!todo.isEmpty()) {
			android.view.View v = todo.poll();
			if (v instanceof GridView) {
				return (GridView) v;
			}
			if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					todo.add(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
		return null;
	}
}
