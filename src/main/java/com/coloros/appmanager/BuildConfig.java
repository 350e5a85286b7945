package com.coloros.appmanager;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
