package com.tp.android.christmasmakeup;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
