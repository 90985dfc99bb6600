/*
 * Exercises H5Activity, the web page a quick service opens, and the JavaScript bridge it registers
 * on its WebView under the name "contact". openQuickService taps a named cell on the home grid and
 * builds the activity that cell started. js() calls the bridge as a page would, requires "ok" back
 * and then idles. lastJs reads the WebView's last loaded URL, which records both page loads and
 * javascript: callbacks. The tests cover the launch URL's parameters, the no-network screen and
 * its retry, link routing, dial and SMS prompts, contact and city picking, and location replies.
 */
package com.zentezo.yellowpage.main;

import static com.zentezo.yellowpage.YellowPageStart.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.Screens;
import com.zentezo.yellowpage.YellowPageStart;
import com.zentezo.yellowpage.utils.JavaScriptInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A quick service's page and the "contact" bridge that its pages call. */
@RunWith(AppTestRunner.class)
public class H5ActivityTest {

	@Before
	public void freshInstall() throws Exception {
		YellowPageStart.newProcess();
	}

	@After
	public void settle() throws Exception {
		YellowPageStart.waitIdle();
	}

	/** Taps the quick service on the home screen and opens the page it starts. */
	private static H5Activity openQuickService(String name) throws Exception {
		MainActivity home = YellowPageStart.openHome().get();
		// Cells are found by their shown label inside the plug-in grid, so the name must match
		// that text exactly.
		cell(home.findViewById(R.id.plug_container), name).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(H5Activity.class, intent).setup().get();
	}

	private static WebView web(H5Activity a) {
		return (WebView) a.findViewById(R.id.wv_h5);
	}

	/** What the page would call: window.contact.callContactInteractionInterface(code, json). */
	private static void js(H5Activity a, int code, String json) throws Exception {
		// Fetched from the WebView shadow under the name pages use; every bridge test depends on
		// that name.
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web(a)).getJavascriptInterface("contact");
		assertEquals("ok", bridge.callContactInteractionInterface(code, json));
		// Idling lets the bridge's follow-up work (dialogs, callbacks, started intents) happen
		// before the caller asserts.
		YellowPageStart.idle();
	}

	private static String lastJs(H5Activity a) {
		// javascript: callbacks go through the same load path as pages, so this value is also the
		// page's latest callback.
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	@Test
	public void aQuickServiceOpensItsPageWithTheClientParameters() throws Exception {
		H5Activity a = openQuickService("天气预报");
		String loaded = lastJs(a);
		// The service's address gets client parameters appended: endpoint id, map type,
		// coordinates (0.0 when there is no fix), a source tag and a version.
		assertTrue(loaded, loaded.contains("/wap/service.php?serviceId=203&endpointId="));
		assertTrue(loaded, loaded.contains("&maptype=baidu&lon=0.0&lat=0.0&from=mcontact_hy_htq_sdk&version=1.0.0"));
		// Fetching the URL checks the served page itself, not only the address.
		try (InputStream in = new URL(loaded).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("天气预报"));
		}
	}

	@Test
	public void withoutNetworkThePageWaitsForARetry() throws Exception {
		YellowPageStart.openHome();
		YellowPageStart.network(false);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), H5Activity.class)
				.putExtra("url", "http://127.0.0.1/wap/service.php?serviceId=203").putExtra("urltype", 0);
		H5Activity a = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_network).getVisibility());
		// Nothing is loaded while offline; the page waits for the retry button.
		assertEquals(null, lastJs(a));

		YellowPageStart.network(true);
		a.findViewById(R.id.bt_no_network).performClick();
		assertEquals(View.VISIBLE, web(a).getVisibility());
		// After retry the same base URL is loaded, with the endpointId parameters appended.
		assertTrue(lastJs(a).startsWith("http://127.0.0.1/wap/service.php?serviceId=203&endpointId="));
	}

	@Test
	public void afterARetryATelLinkOpensTheDialer() throws Exception {
		YellowPageStart.openHome();
		YellowPageStart.network(false);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), H5Activity.class)
				.putExtra("url", "http://127.0.0.1/wap/service.php?serviceId=203").putExtra("urltype", 0);
		H5Activity a = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
		YellowPageStart.network(true);
		a.findViewById(R.id.bt_no_network).performClick();
		// Calls the WebViewClient directly, as the WebView would when the page follows a tel:
		// link.
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), "tel:10086");
		Intent dial = shadowOf(a).getNextStartedActivity();
		// A tel: link only opens the dialer with ACTION_DIAL, unlike the bridge's dial request
		// below, which places the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}

	@Test
	public void linksToOtherSitesOpenInTheBrowser() throws Exception {
		H5Activity a = openQuickService("天气预报");
		String next = lastJs(a).replace("service.php", "detail.php");
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), next);
		// A link on the same site stays in the WebView and becomes the last loaded URL.
		assertEquals(next, lastJs(a));

		String other = "http://www.10086.cn/index.html";
		shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), other);
		// A link to another host is not loaded. lastJs stays unchanged and an ACTION_VIEW intent
		// hands the link to the browser.
		assertEquals(next, lastJs(a));
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(other, browser.getDataString());
	}

	@Test
	public void thePageDialsAndSendsSmsAfterAsking() throws Exception {
		H5Activity a = openQuickService("话费充值");
		// Code 16 asks to dial. A confirm dialog shows the number, and the page is already
		// answered with code 0 before the user confirms.
		js(a, 16, "{\"ActionID\":\"7\",\"phone\":\"10086\"}");
		AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打 10086 ?", shadowOf(dial).getMessage().toString());
		assertEquals("javascript:javaScriptCallBack('16',{\"ActionID\":\"7\",\"code\":\"0\"})", lastJs(a));
		dial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		YellowPageStart.idle();
		Intent call = shadowOf(a).getNextStartedActivity();
		// Confirming the dialog starts ACTION_CALL with the requested number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		// Code 18 asks to send an SMS. Confirming sends it through SmsManager, and the test reads
		// it back from that shadow.
		js(a, 18, "{\"ActionID\":\"8\",\"phone\":\"10086\",\"smsBody\":\"CXYE\"}");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		YellowPageStart.idle();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sms.getDestinationAddress());
		assertEquals("CXYE", sms.getText());
	}

	@Test
	public void thePagePicksAContactAndACity() throws Exception {
		H5Activity a = openQuickService("火车票");
		// Code 0 does not answer the page at once; it starts the system contact picker for a
		// result.
		js(a, 0, "{\"ActionID\":\"1\"}");
		ShadowActivity.IntentForResult contact = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, contact.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contact.intent.getData());
		assertEquals(1011, contact.requestCode);

		// Code 22 starts ChooseCityActivity for a result, which the activity relays to the page.
		js(a, 22, "{\"ActionID\":\"2\"}");
		ShadowActivity.IntentForResult city = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChooseCityActivity.class.getName(), city.intent.getComponent().getClassName());
		assertEquals(1012, city.requestCode);
		Intent chosen = new Intent().putExtra("cityName", "深圳市").putExtra("cityId", 116)
				.putExtra("provinceName", "广东省").putExtra("provinceId", 19);
		// 1002 is the result code ChooseCityActivity returns (see its test), so the activity
		// forwards these extras.
		shadowOf(a).receiveResult(city.intent, 1002, chosen);
		// The callback reshapes the result: the ids become strings and the province name travels
		// under the key provinName.
		assertEquals("javascript:javaScriptCallBack('22',{\"ActionID\":\"2\",\"cityName\":\"深圳市\",\"cityId\":\"116\","
				+ "\"provinceId\":\"19\",\"provinName\":\"广东省\"})", lastJs(a));
	}

	@Test
	public void thePageGetsTheLocation() throws Exception {
		// The location comes from this system property, read as province, city, district, latitude
		// and longitude; the reply joins the first three into address.
		System.setProperty("nqweather.location", "广东,广州,天河,23.12,113.33");
		H5Activity a = openQuickService("违章查询");
		js(a, 23, "{\"ActionID\":\"3\"}");
		// The fix arrives asynchronously, so the test waits for the code 23 callback.
		Screens.waitFor(() -> lastJs(a).startsWith("javascript:javaScriptCallBack('23'"));
		assertEquals("javascript:javaScriptCallBack('23',{\"ActionID\":\"3\",\"lat\":\"23.12\",\"lon\":\"113.33\","
				+ "\"address\":\"广东广州天河\"})", lastJs(a));
	}

	@Test
	public void aSecondLocationRequestBeforeTheAnswerIsAnsweredToo() throws Exception {
		System.setProperty("nqweather.location", "广东,广州,天河,23.12,113.33");
		H5Activity a = openQuickService("违章查询");
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web(a)).getJavascriptInterface("contact");
		// Both requests are made before the fix arrives, and the callback that comes carries the
		// later ActionID 4.
		bridge.callContactInteractionInterface(23, "{\"ActionID\":\"3\"}");
		bridge.callContactInteractionInterface(23, "{\"ActionID\":\"4\"}");
		YellowPageStart.idle();
		Screens.waitFor(() -> lastJs(a).startsWith("javascript:javaScriptCallBack('23'"));
		assertTrue(lastJs(a), lastJs(a).contains("\"ActionID\":\"4\""));
	}
}
