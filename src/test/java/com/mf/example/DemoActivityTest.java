/*
 * Checks the framework's sample DemoActivity: pull-to-refresh on its list and a JSON request
 * through HttpRequest. The list tests feed the ListView synthetic touch events and read the toast
 * and header that follow. The request test starts the yellow-page server, sends a TestObject, and
 * waits for the AjaxCallback to store the reply.
 */
package com.mf.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.core.AppConstants;
import com.cmcc.nqweather.model.ResponseObject;
import com.google.gson.Gson;
import com.obvalin.mobileframe.R;
import com.obvalin.mobileframe.common.HttpRequest;
import com.obvalin.mobileframe.util.AQueryUtil;
import com.zentezo.yellowpage.YellowPageStart;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The framework's sample screen: its list with pull-to-refresh and its request through the framework. */
@RunWith(AppTestRunner.class)
public class DemoActivityTest {

	/**
	 * Builds one event at x 10 with equal down and event times, then recycles it back to the
	 * MotionEvent pool once it has been dispatched.
	 */
	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pullingTheListDownRefreshesIt() throws Exception {
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		ListView list = (ListView) demo.findViewById(R.id.listview);
		// header, 11 rows, footer (load-more is off)
		assertEquals(13, list.getAdapter().getCount());
		// Index 0 is the header, so index 1 is the first data row.
		assertEquals("aaaaaaaaaaaaa", list.getAdapter().getItem(1));

		// This drag goes down 300 pixels, from y 100 to 400, which is long enough to trigger a
		// refresh.
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 200);
		touch(list, MotionEvent.ACTION_MOVE, 400);
		touch(list, MotionEvent.ACTION_UP, 400);
		assertEquals("下拉刷新", ShadowToast.getTextOfLatestToast());
		View header = list.getAdapter().getView(0, null, list);
		assertNotNull(YellowPageStart.findText(header, "上次更新时间：11:30"));
		// A height of 0 for the header's first child means it has collapsed again after the
		// refresh.
		assertEquals(0, ((android.view.ViewGroup) header).getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void aShortPullDoesNotRefresh() throws Exception {
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		ListView list = (ListView) demo.findViewById(R.id.listview);
		// A 50-pixel pull, from 100 to 150, is too short, so no toast appears.
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		touch(list, MotionEvent.ACTION_UP, 150);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDemoRequestIsAnEnvelopeTheServerAnswers() throws Exception {
		YellowPageStart.server();
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
		// The callback cannot assign a local variable, so it stores the reply in this one-slot
		// array.
		final JSONObject[] reply = new JSONObject[1];
		new HttpRequest().excuteJson(AppConstants.SERVER_URL, new TestObject(), new AQueryUtil(demo),
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object, AjaxStatus s) {
						reply[0] = object;
					}
				});
		Screens.waitFor(() -> reply[0] != null);
		// the sample's body names no method, which the server does not know
		assertEquals("2004", reply[0].getJSONObject("mobileRespHeader").getString("respCode"));
		// The reply must also parse into ResponseObject through Gson.
		assertNotNull(new Gson().fromJson(reply[0].toString(), ResponseObject.class));
	}
}
