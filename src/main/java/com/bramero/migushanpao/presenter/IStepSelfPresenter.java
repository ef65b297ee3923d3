/*
 * Actions of the own-steps screen: day paging, target refresh, start, stop.
 */
package com.bramero.migushanpao.presenter;

public interface IStepSelfPresenter {
    void afterDay();

    void previousDay();

    void refreshTarget();

    void start();

    void stop();
}
