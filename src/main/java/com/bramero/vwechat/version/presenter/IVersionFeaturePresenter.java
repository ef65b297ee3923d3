package com.bramero.vwechat.version.presenter;

/**
 * The two actions of the "what's new" dialog: open the feature page, or close (marks it shown).
 */
public interface IVersionFeaturePresenter {

    void openFeatureWebPage(String url);

    void close();
}
