/*
 * Handles the edit-worker screen on top of the fields shared through ManageWorkerPresenter. The
 * constructor fills the form from the intent's ContactPersonBean and builds contact from that
 * worker's department, which a department result (code 1) may replace. update() and deleteWorker()
 * each send one request through WorkerModel; on success they close the screen with RESULT_OK, and
 * on failure they show the server response. Deleting the logged-in member's own account is refused
 * before any request is sent.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.managecompany.bean.DeleteWorkerBean;
import com.bramero.vwechat.managecompany.bean.EditWorkerBean;
import com.bramero.vwechat.managecompany.model.impl.WorkerModel;
import com.bramero.vwechat.managecompany.presenter.IEditWokerPresenter;
import com.bramero.vwechat.managecompany.view.IEditWorkerView;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.rennodor.utils.StringUtils;

public class EditWorkerPresenter extends ManageWorkerPresenter implements IEditWokerPresenter {

    /**
     * The worker passed in; its id identifies the member targeted by update and delete.
     */
    private BaseContactBean worker;

    /**
     * Both listeners are initialized after super() and before the rest of the constructor, so they
     * exist when registered below.
     */
    private final IRequestListener deleteListener = new IRequestListener() {
        @Override
        public void onFailed(Object result) {
            view.stopLoading();
            ToastUtils.showToast(view, (HttpResponse) result,"删除失败");
        }

        @Override
        public void onSuccess(Object result) {
            view.stopLoading();
            view.Toast("删除成功");
            finishWithResult();
        }
    };

    private final IRequestListener updateListener = new IRequestListener() {
        @Override
        public void onFailed(Object result) {
            view.stopLoading();
            ToastUtils.showToast(view, (HttpResponse) result,"更新失败");
        }

        @Override
        public void onSuccess(Object result) {
            view.stopLoading();
            view.Toast("更新成功");
            finishWithResult();
        }
    };

    public EditWorkerPresenter(IEditWorkerView view, Activity activity) {
        super(view, activity);
        // The intent must hold a ContactPersonBean under "worker"; its values prefill the form
        // fields.
        ContactPersonBean worker = activity.getIntent().getParcelableExtra("worker");
        view.setWorkerPosition(worker.getName());
        view.setWorkerDept(worker.getDeptName());
        view.setWorkerName(worker.getPhoneNum());
        view.setWorkerPhone(worker.getJob());
        this.worker = worker;
        // A new ContactDeptBean holds the worker's current department id and name, so update sends
        // that department unless a code-1 result replaced it.
        contact = new ContactDeptBean();
        contact.setId(((ContactPersonBean) this.worker).getDept());
        contact.setName(((ContactPersonBean) this.worker).getDeptName());
        ((WorkerModel) model).setUpdateListener(updateListener);
        ((WorkerModel) model).setDeleteListener(deleteListener);
    }

    private void finishWithResult() {
        // RESULT_OK with no data is returned after both a successful update and a successful
        // delete.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void deleteWorker() {
        // Compares the logged-in member id with the worker's id, so a member cannot remove their
        // own administrator account from this screen.
        if (LoginUtil.getMemberID().equals(worker.getId())) {
            view.Toast("不能删除管理员账号！");
            return;
        }
        DeleteWorkerBean deleteWorkerBean = new DeleteWorkerBean();
        deleteWorkerBean.init();
        deleteWorkerBean.setDeleteMemberId(worker.getId());
        view.startLoading();
        model.deleteWorker(deleteWorkerBean);
    }

    @Override
    public void update() {

        // The member name is read through getWorkerPhone and must be non-empty; the duty, read
        // through getWorkerName, has no check.
        String memberName = view.getWorkerPhone();
        if (StringUtils.isEmpty(memberName)) {
            view.Toast("请输入员工姓名！");
            return;
        }

        EditWorkerBean editWorkerBean = new EditWorkerBean();
        editWorkerBean.init();
        editWorkerBean.setEditMemberDuty(view.getWorkerName());
        editWorkerBean.setEditMemberId(worker.getId());
        try {
            // When the worker being edited is the logged-in member, the cached "USERNAME_VWT"
            // entry is removed before the request; any exception there is ignored, so the update
            // is still sent.
            if (worker.getId().equals(LoginUtil.getMemberID())) {
                ACache.create().remove("USERNAME_VWT");
            }
        } catch (Exception e) {

        }
        editWorkerBean.setEditMemberName(memberName);
        // The part id is the current contact's id: either the original department or a newly
        // picked one.
        editWorkerBean.setEditPartId(contact.getId());

        view.startLoading();
        model.editWorker(editWorkerBean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK and data updates the department; anything else is
        // ignored.
        if (requestCode != 1
                || resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }

        BaseContactBean contactBeanResult = data.getParcelableExtra("dept");
        if (contactBeanResult != null) {
            this.contact = contactBeanResult;
            view.setWorkerDept(contactBeanResult.getName());
        }
    }
}
