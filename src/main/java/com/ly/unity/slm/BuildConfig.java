package com.ly.unity.slm;

/**
 * The constant a debug build generates.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
