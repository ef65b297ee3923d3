/*
 * Base worker-form contract: saving, clearing inputs and receiving activity results from screens
 * it launched.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface IManageWorkerPresenter extends IActivityResult {
    void saveWorker();

    void clearInputs();
}
