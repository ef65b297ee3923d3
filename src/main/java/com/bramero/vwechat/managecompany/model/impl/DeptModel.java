/*
 * Sends department add, update and delete requests through RequestFactor, each with its own
 * request code and its own listener. Each listener must be set through its setter before the
 * matching call, because the field is passed to RequestFactor as it stands. Results arrive on that
 * listener, not as a return value.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.SubDept;
import com.bramero.vwechat.managecompany.model.IDeptModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;

/**
 * 部门模型实现类
 * 
 */
public class DeptModel implements IDeptModel {

	IRequestListener addListener;

	IRequestListener updateListener;

	IRequestListener deleteListener;

	@Override
	public void updateDept(SubDept dept) {
		RequestFactor.request(updateListener, dept, "2602");
	}

	@Override
	public void deleteDept(SubDept dept) {
		RequestFactor.request(deleteListener, dept, "2603");
	}

	@Override
	public void addDept(SubDept dept) {
		RequestFactor.request(addListener, dept, "2601");
	}

	public void setAddListener(IRequestListener listener) {
		this.addListener = listener;
	}

	public void setDeleteListener(IRequestListener listener) {
		this.deleteListener = listener;
	}

	public void setUpdateListener(IRequestListener listener) {
		this.updateListener = listener;
	}

}
