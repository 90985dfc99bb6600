package com.cmcc.nqweather;

/** CityWeather for the tests of other packages (the home tabs in com.cmcc.nqweather.fragment). */
public final class ChosenCities {

	private ChosenCities() {
	}

	/** Picks the city (making it current) and fetches its weather through the app. */
	public static void fetched(String city, String showName, String regionId) throws Exception {
		CityWeather.fetched(city, showName, regionId);
	}

	/** Picks the city (making it current) without fetching its weather. */
	public static void pick(String city, String showName, String regionId) throws Exception {
		CityWeather.pick(city, showName, regionId);
	}

	/** A column of today's weather row of the city. */
	public static String today(String city, String column) {
		return CityWeather.today(city, column);
	}
}
