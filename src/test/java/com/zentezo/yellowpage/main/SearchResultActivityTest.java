/*
 * Opens SearchResultActivity straight from an Intent carrying the keyword, the city and lastPage
 * "firstpage", then waits until the loading view stops being VISIBLE before reading results.
 * Results are NumberEntity items: a tap starts H5Activity online or NumSvcDetailActivity offline.
 * Picking another city goes through ChooseCityActivity, and the test hands its result back by
 * hand, after which the search runs again.
 */
package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.core.AppConstants;
import com.zentezo.yellowpage.YellowPageStart;
import com.zentezo.yellowpage.entity.NumberEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Searching: the server's hybrid search online, the local numbers offline, the city and empty results. */
@RunWith(AppTestRunner.class)
public class SearchResultActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshInstall() throws Exception {
		YellowPageStart.newProcess();
	}

	@After
	public void settle() throws Exception {
		YellowPageStart.waitIdle();
	}

	private static SearchResultActivity search(String content, String city) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("content", content).putExtra("city", city).putExtra("lastPage", "firstpage");
		SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		// Setup only starts the search; results appear later, so every caller gets an activity
		// whose results are already shown.
		waitForResults(activity);
		return activity;
	}

	/** The loading view goes when the results (or the notice) are shown. */
	private static void waitForResults(SearchResultActivity activity) throws Exception {
		final View loading = activity.findViewById(R.id.rl_repeat_animation_layout);
		// The loading view is looked up once and captured, so each poll only reads its visibility.
		// Reused after a city pick, since that starts a new search.
		Screens.waitFor(() -> loading.getVisibility() != View.VISIBLE);
	}

	private static ListView results(SearchResultActivity activity) {
		return (ListView) activity.findViewById(R.id.lv_search_result);
	}

	@Test
	public void onlineResultsOpenTheirNumberPage() throws Exception {
		YellowPageStart.openHome();
		SearchResultActivity activity = search("快递", "广州");

		ListView list = results(activity);
		// Six results for 快递 in 广州, with 顺丰速运 first. Online, its tap starts H5Activity with
		// urltype 2 and page id 1301 after the number-page base.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("顺丰速运", ((NumberEntity) list.getAdapter().getItem(0)).getName());
		list.performItemClick(null, 0, 0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
		assertEquals(2, page.getIntExtra("urltype", -1));
		assertEquals(AppConstants.YELLOWPAGE_NUMBER_URL + "1301", page.getStringExtra("url"));

		H5Activity h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get();
		String loaded = shadowOf((android.webkit.WebView) h5.findViewById(R.id.wv_h5)).getLastLoadedUrl();
		// H5Activity loads more than the Intent's URL: the loaded address must begin with base +
		// "1301&endpointId=".
		assertTrue(loaded, loaded.startsWith(AppConstants.YELLOWPAGE_NUMBER_URL + "1301&endpointId="));
		// A real HTTP read through java.net.URL. The body is decoded as UTF-8 and must hold both
		// the name and tel:95338.
		try (InputStream in = new URL(loaded).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("顺丰速运") && html.contains("tel:95338"));
		}
	}

	@Test
	public void theCityChoosesTheLocalEntries() throws Exception {
		YellowPageStart.openHome();
		SearchResultActivity activity = search("12345", "广州");
		// 12345 in 广州 puts that city's own line first.
		assertEquals("广州12345政务服务热线", ((NumberEntity) results(activity).getAdapter().getItem(0)).getName());

		// a city picked here is kept and the search runs again for it
		activity.findViewById(R.id.layout_city_press).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ChooseCityActivity.class.getName(), pick.intent.getComponent().getClassName());
		Intent data = new Intent().putExtra("cityName", "北京市").putExtra("cityId", 1);
		// The pick is handed back as the result of request code 1002 with cityName 北京市 and cityId
		// 1. The activity is expected to show 北京, without 市, and search again, leaving one result.
		shadowOf(activity).receiveResult(pick.intent, 1002, data);
		waitForResults(activity);
		assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_city_name)).getText().toString());
		assertEquals(1, results(activity).getAdapter().getCount());
		assertEquals("北京12345市民服务热线", ((NumberEntity) results(activity).getAdapter().getItem(0)).getName());
	}

	@Test
	public void offlineSearchUsesTheLocalNumbers() throws Exception {
		YellowPageStart.openHome();
		// The network is cut after home opens and before the search, so results come from numbers
		// on the device. A tap then passes the NumberEntity to the local detail under the entity
		// extra.
		YellowPageStart.network(false);
		SearchResultActivity activity = search("银行", "广州");

		ListView list = results(activity);
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NumSvcDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("中国工商银行", ((NumberEntity) detail.getSerializableExtra("entity")).getName());
	}

	@Test
	public void noMatchShowsTheNotice() throws Exception {
		YellowPageStart.openHome();
		SearchResultActivity activity = search("火星", "广州");
		// With no match the notice is shown and the list is GONE; waitForResults still returned,
		// so the loading view was hidden for this case too.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search_fail_notice).getVisibility());
		assertEquals(View.GONE, results(activity).getVisibility());
	}

	@Test
	public void theKeyboardSearchNeedsAKeyword() throws Exception {
		YellowPageStart.openHome();
		SearchResultActivity activity = search("银行", "广州");
		EditText input = (EditText) activity.findViewById(R.id.et_search_input);
		// Text of a single space counts as no keyword: IME_ACTION_SEND then only shows the toast.
		input.setText(" ");
		input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		assertEquals("亲，请先输入搜索关键字！！", ShadowToast.getTextOfLatestToast());
	}
}
