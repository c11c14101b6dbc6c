package com.landavia.suizhen.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
