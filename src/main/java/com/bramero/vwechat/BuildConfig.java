package com.bramero.vwechat;

/**
 * Build settings. a: whether this is a customized build for one company (the login request
 * sends it as isCustomized); this build is the general one.
 */
public final class BuildConfig {

    public static final boolean a = false;

    private BuildConfig() {
    }
}
