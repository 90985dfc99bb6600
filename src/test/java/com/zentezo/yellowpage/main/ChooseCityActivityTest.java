/*
 * Drives ChooseCityActivity under Robolectric, both from the home screen and on its own, and
 * checks the result it hands back. Each test starts from YellowPageStart.newProcess() and ends by
 * waiting for idle. The first test picks a province, backs out to the province list, picks the
 * province again and taps a city. It then feeds that result to MainActivity and checks the shown
 * city and the stored preferences. The other tests cover a municipality, which returns at once
 * with no province, and the city id found after the first home open.
 */
package com.zentezo.yellowpage.main;

import static com.zentezo.yellowpage.YellowPageStart.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.cmcc.nqweather.AppTestRunner;
import com.zentezo.yellowpage.YellowPageStart;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.CityDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Choosing the city from the home screen: a province, then one of its cities; a municipality at once. */
@RunWith(AppTestRunner.class)
public class ChooseCityActivityTest {

	/**
	 * Application context for the preference and database lookups in the asserts.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshInstall() throws Exception {
		YellowPageStart.newProcess();
	}

	@After
	public void settle() throws Exception {
		YellowPageStart.waitIdle();
	}

	@Test
	public void aProvinceThenACityBecomesTheHomeCity() throws Exception {
		// The home is opened first because the city strip starts the chooser for a result, and the
		// captured intent is needed later to route that result back.
		MainActivity home = YellowPageStart.openHome().get();
		home.findViewById(R.id.layout_city_press).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ChooseCityActivity.class.getName(), pick.intent.getComponent().getClassName());

		// The chooser is built from the captured intent, so it gets the same extras the home
		// passed.
		ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class, pick.intent).setup().get();
		cell(choose.getWindow().getDecorView(), "广东省").performClick();
		TextView title = (TextView) choose.findViewById(R.id.tv_title);
		assertEquals("广东省", title.getText().toString());
		// back returns to the provinces, then the same way to the city
		choose.onBackPressed();
		// Back from a province's cities returns the title to the province list and does not finish
		// the activity.
		assertEquals("选择省份", title.getText().toString());
		assertFalse(choose.isFinishing());
		cell(choose.getWindow().getDecorView(), "广东省").performClick();
		// the city table shows names without 市
		cell(choose.getWindow().getDecorView(), "深圳").performClick();

		assertTrue(choose.isFinishing());
		// The test expects result code 1002 and later feeds the same code back to the home through
		// receiveResult.
		assertEquals(1002, shadowOf(choose).getResultCode());
		Intent data = shadowOf(choose).getResultIntent();
		// cityName carries the 市 suffix that the tapped cell lacked. The ids 116 and 19 are the
		// values the test expects for these names.
		assertEquals("深圳市", data.getStringExtra("cityName"));
		assertEquals(116, data.getIntExtra("cityId", 0));
		assertEquals("广东省", data.getStringExtra("provinceName"));
		assertEquals(19, data.getIntExtra("provinceId", 0));

		shadowOf(home).receiveResult(pick.intent, 1002, data);
		// The home shows the city without 市. It stores that same form in preferences, together
		// with the province name.
		assertEquals("深圳", ((TextView) home.findViewById(R.id.tv_city_name)).getText().toString());
		assertEquals("深圳", YellowPageSharePreferences.getInstance(app).cityGetfromSPs());
		assertEquals("广东省", YellowPageSharePreferences.getInstance(app).provinceGetfromSPs());
	}

	@Test
	public void aMunicipalityIsChosenAtOnce() throws Exception {
		YellowPageStart.openHome();
		// Built with no launch intent, so the chooser opens straight on the province list.
		ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
		cell(choose.getWindow().getDecorView(), "上海市").performClick();

		assertEquals(1002, shadowOf(choose).getResultCode());
		Intent data = shadowOf(choose).getResultIntent();
		assertEquals("上海市", data.getStringExtra("cityName"));
		assertEquals(9, data.getIntExtra("cityId", 0));
		// No provinceName extra: choosing a municipality skips the province step entirely.
		assertFalse(data.hasExtra("provinceName"));
	}

	@Test
	public void theFirstOpenStoresTheCityOfAMunicipality() throws Exception {
		// getCityId returns the id as a string. The test expects "101" for 北京市 once the first home
		// open has run.
		YellowPageStart.openHome();
		// 北京 is a province of one city in the shipped list
		assertEquals("101", CityDBManager.getInstance(app).getCityId("北京市"));
	}
}
