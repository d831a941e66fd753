package com.talmerio;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
