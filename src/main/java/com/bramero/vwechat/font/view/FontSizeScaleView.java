package com.bramero.vwechat.font.view;

/**
 * A screen that rebuilds its content when the font size changes. The screens name the rebuild
 * reloadContentView, initUi, initContent or setupContentView; the presenter calls
 * reloadContentView, which hands on to the others.
 */
public interface FontSizeScaleView {

    default void reloadContentView() {
        initUi();
    }

    default void initUi() {
        initContent();
    }

    default void initContent() {
        setupContentView();
    }

    default void setupContentView() {
    }
}
