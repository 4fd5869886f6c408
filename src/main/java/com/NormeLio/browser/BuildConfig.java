package com.NormeLio.browser;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
