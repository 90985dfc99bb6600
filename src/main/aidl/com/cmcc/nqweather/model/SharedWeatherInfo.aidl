package com.cmcc.nqweather.model;

parcelable SharedWeatherInfo;
