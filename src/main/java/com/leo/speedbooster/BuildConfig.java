package com.leo.speedbooster;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
