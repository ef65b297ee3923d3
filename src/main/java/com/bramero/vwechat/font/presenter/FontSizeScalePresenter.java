package com.bramero.vwechat.font.presenter;

/**
 * Rebuilds a screen when the font size changes, between attach and detach (which the screens
 * also call register/unregister or init/release).
 */
public interface FontSizeScalePresenter {

    void attach();

    void detach();

    default void register() {
        attach();
    }

    default void unregister() {
        detach();
    }

    default void init() {
        attach();
    }

    default void release() {
        detach();
    }
}
