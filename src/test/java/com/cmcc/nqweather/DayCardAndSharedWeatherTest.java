/*
 * Robolectric tests of two ways the stored weather is shown outside the home page.
 * WeatherActivity, the one-day card, shows a WeatherObject passed in its intent.
 * RemoteAccessService hands other apps the current city's weather, returned by bind through the
 * IRemoteSharedWeather binder. Each test stores the city's weather first through
 * CityWeather.fetched, or, with no city, clears the globals and preferences. The service's answer
 * is then checked against the weather table and the lunar date. A small check of
 * WeatherFormartUtil's wind text sits between them.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.TextView;

import com.cmcc.nqweather.aidl.IRemoteSharedWeather;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.SharedWeatherInfo;
import com.cmcc.nqweather.model.WeatherObject;
import com.cmcc.nqweather.util.CalendarUtil;
import com.cmcc.nqweather.util.WeatherFormartUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** The one-day weather card, and the current weather another app gets by binding RemoteAccessService. */
@RunWith(AppTestRunner.class)
public class DayCardAndSharedWeatherTest {

	@Test
	public void theDayCardShowsTheDayItIsGivenAndClosesOnATap() throws Exception {
		Context ctx = CityWeather.fetched();
		// The converted list holds more than today, and today is the second entry, as the day
		// assertion confirms.
		List<WeatherObject> days = WeatherFormartUtil.convertWeatherList(
				WeatherFormartUtil.getSelectedCityWeather(CityWeather.CITY, ctx));
		WeatherObject today = days.get(1);
		assertEquals("今天", today.day);
		Intent intent = new Intent(ctx, WeatherActivity.class);
		// The card shows the WeatherObject passed as "itemObj", with the temperature as
		// "low/high℃", e.g. 5 and 12 give "5/12℃".
		intent.putExtra("itemObj", today);
		WeatherActivity card = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
		assertEquals(today.lowTemp + "/" + today.highTemp + "℃", text(card, R.id.tvTemp_weather));
		assertEquals(today.weather, text(card, R.id.tvWeather_weather));
		// A tap anywhere on the outer layout closes the card.
		card.findViewById(R.id.llAll_weather).performClick();
		assertTrue(card.isFinishing());
	}

	@Test
	public void aWindChangeWithNothingAfterItKeepsTheFirstPart() throws Exception {
		WeatherObject today = WeatherFormartUtil.getSelectedCityCurrWeather(CityWeather.CITY, CityWeather.fetched());
		// A wind change that ends in "转" with nothing after it, and with no live direction, must
		// keep just "3~4级" both in the top text and from convertWindPower.
		today.windPower = "3~4级转";
		today.windDirection = "东风转";
		today.rtWindDirection = "";
		WeatherFormartUtil.convertWeather(today);
		assertEquals("3~4级", today.windPowerTopText);
		assertEquals("3~4级", WeatherFormartUtil.convertWindPower("3~4级转"));
	}

	private static IRemoteSharedWeather bind() {
		Intent intent = new Intent("com.cmcc.nqweather.aidl.IRemoteSharedWeather");
		// The service is created and bound directly with the interface's action, and asInterface
		// wraps the binder it returns.
		IBinder binder = Robolectric.buildService(RemoteAccessService.class, intent).create().get().onBind(intent);
		return IRemoteSharedWeather.Stub.asInterface(binder);
	}

	@Test
	public void anotherAppGetsTheCurrentCitysWeather() throws Exception {
		CityWeather.fetched();
		// A fresh process: the service reads the current city from the preferences.
		Globals.sCurrentCity = "";
		Globals.sCurrentCityShowName = "";
		SharedWeatherInfo info = bind().getCurrentWeather();
		assertEquals(CityWeather.CITY, info.regionName);
		assertEquals(CityWeather.SHOW_NAME, info.regionShowName);
		assertEquals(CityWeather.today(CityWeather.CITY, "currentTemp"), info.currentTemp);
		assertEquals(CityWeather.today(CityWeather.CITY, "rtweather"), info.weather);
		// The lunar text must match CalendarUtil's for today's date.
		assertEquals(CalendarUtil.getLunarInChn(new Date()), info.lunar);
		assertTrue(info.userId.length() > 0);
	}

	@Test
	public void withoutACityOnlyTheUserIsShared() throws Exception {
		CityWeather.newProcess();
		Globals.sCurrentCity = "";
		Globals.sCurrentCityShowName = "";
		// With preferences and globals both empty there is no city, so region and weather are null
		// while a user id is still given.
		RuntimeEnvironment.getApplication().getSharedPreferences("nqweather", Context.MODE_PRIVATE).edit().clear().commit();
		SharedWeatherInfo info = bind().getCurrentWeather();
		assertNull(info.regionName);
		assertNull(info.weather);
		assertTrue(info.userId.length() > 0);
	}

	private static String text(WeatherActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
