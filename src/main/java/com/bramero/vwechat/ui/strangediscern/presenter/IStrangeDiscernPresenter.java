/*
 * Presenter contract: switch discern on or off, switch auto-update, start an update.
 */
package com.bramero.vwechat.ui.strangediscern.presenter;

public interface IStrangeDiscernPresenter {

    void setDiscernEnabled(boolean discern);

    void setAutoUpdate(boolean update);

    void startUpdate(boolean forbidAutoUpdate);
}
