/*
 * Starts FeiXinCheckActivity with the extras its query screen reads and checks what it shows once
 * the test server answers. check() builds the launch intent (title, phone number, query type and
 * calling page) and runs it through setup. text() reads any TextView by id. One test waits for the
 * data-plan balance to fill and then checks every field. The other waits for the failure layout,
 * presses retry and waits for the failure to come back.
 */
package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.Screens;
import com.zentezo.yellowpage.YellowPageStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The data-plan query and a number the server does not serve. */
@RunWith(AppTestRunner.class)
public class FeiXinCheckActivityTest {

	@Before
	public void freshInstall() throws Exception {
		YellowPageStart.newProcess();
	}

	@After
	public void settle() throws Exception {
		YellowPageStart.waitIdle();
	}

	/**
	 * type selects the query: the tests use llcx for the data plan and yecx for the number the
	 * server refuses.
	 */
	private static FeiXinCheckActivity check(String number, String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeiXinCheckActivity.class)
				.putExtra("title", "流量查询").putExtra("phoneNumber", number).putExtra("type", type)
				.putExtra("lastPage", "secondpage");
		return Robolectric.buildActivity(FeiXinCheckActivity.class, intent).setup().get();
	}

	private static String text(FeiXinCheckActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theDataPlanShowsWhatIsLeft() throws Exception {
		// The number is passed with its +86 prefix so the first assert can show that the screen
		// strips it.
		final FeiXinCheckActivity a = check("+8613800138000", "llcx");
		Screens.waitFor(() -> text(a, R.id.tv_balanceflow).length() > 0);

		assertEquals("13800138000", text(a, R.id.tv_phone_number));
		assertEquals("本期套餐剩余流量", text(a, R.id.tv_balanceflow_name));
		// Worked: 1024 total less 312.5 used leaves 711.5, shown in MB with the unit in its own
		// view.
		assertEquals("711.5", text(a, R.id.tv_balanceflow));
		assertEquals("MB", text(a, R.id.tv_balanceflow_unit));
		assertEquals("1024MB", text(a, R.id.tv_dataPackageSum));
		assertEquals("312.5MB", text(a, R.id.tv_dataPackageUsed));
		assertEquals("0MB", text(a, R.id.tv_outOfPackageUsed));
	}

	@Test
	public void aNumberTheServerRefusesOffersARetry() throws Exception {
		final FeiXinCheckActivity a = check("13712345678", "yecx");
		final View fail = a.findViewById(R.id.layout_fail);
		Screens.waitFor(() -> fail.getVisibility() == View.VISIBLE);
		// While the failure shows, the result layout is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.layout_feixin_result).getVisibility());

		a.findViewById(R.id.bt_check_fail).performClick();
		// Retry hides the failure layout at once (GONE) and asks again. The second wait shows that
		// the repeated request fails the same way.
		assertEquals(View.GONE, fail.getVisibility());
		Screens.waitFor(() -> fail.getVisibility() == View.VISIBLE);
	}
}
