/*
 * Declares staff add, delete and edit, each taking its own request bean. There is no listener
 * setter here, and each call returns void.
 */
package com.bramero.vwechat.managecompany.model;

import com.bramero.vwechat.managecompany.bean.AddWorkerBean;
import com.bramero.vwechat.managecompany.bean.DeleteWorkerBean;
import com.bramero.vwechat.managecompany.bean.EditWorkerBean;

/**
 * Staff requests of company management.
 */
public interface IWorkerModel {

    void addWorker(AddWorkerBean bean);

    void deleteWorker(DeleteWorkerBean bean);

    void editWorker(EditWorkerBean bean);
}
