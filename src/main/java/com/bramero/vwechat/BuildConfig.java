package com.bramero.vwechat;

/**
 * Build flags. CUSTOMIZED: this is a customized build (the login request sends isCustomized "1").
 */
public final class BuildConfig {

    public static final boolean CUSTOMIZED = false;
}
