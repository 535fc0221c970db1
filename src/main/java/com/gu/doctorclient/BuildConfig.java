package com.gu.doctorclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
