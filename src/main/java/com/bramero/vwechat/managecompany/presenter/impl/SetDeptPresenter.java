/*
 * Drives a department edit screen: the department comes from the launching intent, its current
 * super department is looked up through WeixinService, and the user can delete it or rename it and
 * move it under another super department. Both actions go through a DeptModel whose delete and
 * update listeners are registered in the constructor; on success each listener stops loading,
 * toasts, and finishes with RESULT_OK. Picking a new super department starts DeptSelectorActivity
 * with request code 16, and onActivityResult swaps superDept, which confirmDept later sends as the
 * parent id.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.SubDept;
import com.bramero.vwechat.managecompany.model.IDeptModel;
import com.bramero.vwechat.managecompany.model.impl.DeptModel;
import com.bramero.vwechat.managecompany.presenter.ISetDeptPresenter;
import com.bramero.vwechat.managecompany.view.ISetDeptView;
import com.bramero.vwechat.managecompany.view.impl.DeptSelectorActivity;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class SetDeptPresenter implements ISetDeptPresenter {

    private ISetDeptView view;
    private Activity activity;
    private BaseContactBean dept;
    private WeixinService weixinService;
    private BaseContactBean superDept;
    private IDeptModel deptModel;

    public SetDeptPresenter(ISetDeptView view, Activity activity) {
        this.activity = activity;
        this.view = view;
        DeptModel model = new DeptModel();
        // The listener fields are declared below, but Java runs instance field initializers before
        // the constructor body, so they are already set here.
        model.setDeleteListener(deleteListener);
        model.setUpdateListener(updateListener);
        this.deptModel = model;
        // The intent must carry "dept"; it is dereferenced on the next line.
        dept = activity.getIntent().getParcelableExtra("dept");
        view.setDeptNameValue(dept.getName());
        weixinService = new WeixinService();
        // superDept starts as the stored parent and changes only when the selector returns a
        // department.
        superDept = weixinService.getSuperDept(dept.getId());
        view.setDeptLeader(superDept.getName());
    }

    /**
     * Sends a delete request for the department.
     */
    @Override
    public void deleteDept() {
        // Only type 0 departments are checked for staff and sub-departments; any other type goes
        // straight to the delete request.
        if (dept.getType() == 0) {
            List<BaseContactBean> list = weixinService.getContactPersonList(dept.getId());
            if (list != null && !list.isEmpty()) {
                view.Toast("不能删除有员工的部门！");
                return;
            }
            list = weixinService.getContactDeptList(dept.getId());
            if (list != null && !list.isEmpty()) {
                view.Toast("不能删除有下级部门的部门！");
                return;
            }
        }
        view.startLoading();
        SubDept subDept = new SubDept();
        subDept.init();
        subDept.setPartId(dept.getId());
        deptModel.deleteDept(subDept);
    }

    /**
     * Renames the department or moves it under the chosen super department. Confirming the
     * unchanged name under the unchanged super department closes the screen without a request and
     * without RESULT_OK.
     */
    @Override
    public void confirmDept() {
        String deptName = view.getDeptNameValue();
        if (StringUtils.isEmpty(deptName)) {
            view.Toast("请输入部门名称！");
            return;
        }
        // The parent is fetched again instead of reading superDept, because superDept may already
        // hold the selector's result.
        if (deptName.equals(dept.getName())
                && TextUtils.equals(superDept.getId(), weixinService.getSuperDept(dept.getId()).getId())) {
            activity.finish();
            return;
        }
        // Rejects a name already used by a child of the target parent, e.g. renaming "Sales" to
        // "Ops" under a parent that already has "Ops".
        List<BaseContactBean> list = weixinService.getContactDeptList(superDept.getId());
        if (list != null && !list.isEmpty()) {
            for (BaseContactBean bean : list) {
                if (bean != null && deptName.equals(bean.getName())) {
                    view.Toast("部门已存在");
                    return;
                }
            }
        }
        view.startLoading();
        SubDept subDept = new SubDept();
        subDept.init();
        subDept.setPartId(dept.getId());
        subDept.setPartName(deptName);
        subDept.setParentPartId(superDept.getId());
        deptModel.updateDept(subDept);
    }

    private void finishWithResult() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void selectDeptType() {
        DeptSelectorActivity.start(activity, dept.getId(), 16);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancelled picks and results with no data.
        if (requestCode != 16 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // This local shadows the dept field, so only superDept changes and the edited department
        // stays the same.
        BaseContactBean dept = data.getParcelableExtra("dept");
        if (dept != null) {
            superDept = dept;
            view.setDeptLeader(dept.getName());
        }
    }

    private final IRequestListener updateListener = new IRequestListener() {

        @Override
        public void onSuccess(Object e) {
            view.stopLoading();
            view.Toast("更新成功");
            finishWithResult();
        }

        @Override
        public void onFailed(Object e) {
            view.stopLoading();
            // Assumes failures deliver an HttpResponse; any other payload makes this cast throw.
            ToastUtils.showToast(view, (HttpResponse) e, "更新失败");
        }
    };

    private final IRequestListener deleteListener = new IRequestListener() {

        @Override
        public void onSuccess(Object e) {
            view.stopLoading();
            view.Toast("删除成功");
            finishWithResult();
        }

        @Override
        public void onFailed(Object e) {
            view.stopLoading();
            ToastUtils.showToast(view, (HttpResponse) e, "删除失败");
        }
    };

}
