package com.zendelin.otracker;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
