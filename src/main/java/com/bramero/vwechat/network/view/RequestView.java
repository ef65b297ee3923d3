package com.bramero.vwechat.network.view;

/**
 * A screen that runs server requests: it shows a loading state and short messages.
 */
public interface RequestView extends OnLoading, OnToast {
}
