/*
 * Worker form contract that adds deletion and update of an existing worker.
 */
package com.bramero.vwechat.managecompany.presenter;

public interface IEditWokerPresenter extends IManageWorkerPresenter {

    void deleteWorker();

    void update();
}
