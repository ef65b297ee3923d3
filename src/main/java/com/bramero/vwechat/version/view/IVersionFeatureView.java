package com.bramero.vwechat.version.view;

/**
 * The "what's new" dialog as its presenter sees it.
 */
public interface IVersionFeatureView {

    void dismiss();
}
