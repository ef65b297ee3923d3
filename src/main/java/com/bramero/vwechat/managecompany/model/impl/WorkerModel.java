/*
 * Sends worker add, edit and delete requests through RequestFactor with codes 2604, 2605 and 2606,
 * each reporting to its own listener. editWorker reports to updateListener, so setUpdateListener
 * must be called before any edit. Each listener must be set before its request, because the field
 * is handed to RequestFactor as it stands.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.AddWorkerBean;
import com.bramero.vwechat.managecompany.bean.DeleteWorkerBean;
import com.bramero.vwechat.managecompany.bean.EditWorkerBean;
import com.bramero.vwechat.managecompany.model.IWorkerModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;

public class WorkerModel implements IWorkerModel {
	
	private IRequestListener addListener;
	
	private IRequestListener updateListener;
	
	private IRequestListener deleteListener;

	@Override
	public void addWorker(AddWorkerBean bean) {
		RequestFactor.request(addListener, bean, "2604");
	}

	public void setAddListener(IRequestListener l) {
		this.addListener = l;
	}
	
	public void setDeleteListener(IRequestListener l) {
		this.deleteListener = l;
	}
	
	public void setUpdateListener(IRequestListener l) {
		this.updateListener = l;
	}
	@Override
	public void deleteWorker(DeleteWorkerBean bean) {
		RequestFactor.request(deleteListener, bean, "2606");
	}

	@Override
	public void editWorker(EditWorkerBean bean) {
		RequestFactor.request(updateListener, bean, "2605");
	}

}
