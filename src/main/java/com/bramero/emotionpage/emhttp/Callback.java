package com.bramero.emotionpage.emhttp;

/**
 * Result of an emoji request: onSucceed with the result (a local picture path), onFailure with
 * the reason.
 */
public interface Callback {
    void onSucceed(Object obj);

    void onFailure(Object obj);
}
