package com.bramero.vwechat.androidrn.preload;

import android.app.Activity;
import android.os.Bundle;

import javax.annotation.Nullable;

/**
 * A screen that shows one React Native component, using the root view ReactNativePreLoader built
 * ahead for it.
 */
public abstract class PreLoadReactActivity extends Activity {

    /** The name the component is registered under in JavaScript. */
    protected abstract @Nullable String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ReactNativePreLoader.getRootView(this, getMainComponentName()));
    }
}
