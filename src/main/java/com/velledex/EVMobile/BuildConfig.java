package com.velledex.EVMobile;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
