/*
 * Extends the worker-editing view with one action that saves the worker.
 */
package com.bramero.vwechat.managecompany.view;

public interface IAddWorkerView extends IManageWorkerView {
    void saveWorker();

}
