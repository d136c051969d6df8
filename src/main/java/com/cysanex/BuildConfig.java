package com.cysanex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
