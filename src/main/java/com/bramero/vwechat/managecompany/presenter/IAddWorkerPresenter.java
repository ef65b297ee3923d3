/*
 * Worker form contract that adds the add action and picking a worker from local contacts.
 */
package com.bramero.vwechat.managecompany.presenter;

public interface IAddWorkerPresenter extends IManageWorkerPresenter {

    void addWorker(byte isBackWhenSuccess);

    void selectLocalContact();
}
