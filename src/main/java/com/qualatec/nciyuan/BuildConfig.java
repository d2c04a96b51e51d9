package com.qualatec.nciyuan;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
