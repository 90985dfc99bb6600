package com.cmcc.nqweather;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
