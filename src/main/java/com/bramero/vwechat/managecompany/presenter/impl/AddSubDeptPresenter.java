/*
 * Drives the add-sub-department screen: it takes the parent department from the launching intent,
 * lets the user swap it through a department picker, and sends a new sub-department request once
 * the name passes local checks. complete() rejects blank names and names already used by a sibling
 * under the current parent, then hands a SubDept to DeptModel. The shared requestListener closes
 * the screen with RESULT_OK on success or shows the server response on failure. The parent is kept
 * in parentDept and is replaced only by a non-null picker result for request code 16.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.SubDept;
import com.bramero.vwechat.managecompany.model.IDeptModel;
import com.bramero.vwechat.managecompany.model.impl.DeptModel;
import com.bramero.vwechat.managecompany.presenter.IAddSubDeptPresenter;
import com.bramero.vwechat.managecompany.view.IAddSubDeptView;
import com.bramero.vwechat.managecompany.view.impl.DeptSelectorActivity;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.util.Iterator;
import java.util.List;

public class AddSubDeptPresenter implements IAddSubDeptPresenter {
    private IAddSubDeptView view;
    private IDeptModel deptModel;
    private Activity activity;
    private BaseContactBean parentDept;

    /**
     * Field initializers run before the constructor body, so this listener is already non-null
     * when passed to setAddListener; view and activity are only read once a callback fires, after
     * the constructor has set them.
     */
    private IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onFailed(Object result) {
            view.stopLoading();
            ToastUtils.showToast(view, (HttpResponse) result,"子部门添加失败");
        }

        @Override
        public void onSuccess(Object result) {
            view.stopLoading();
            view.Toast("子部门添加成功");
            // RESULT_OK tells the launching screen that a department was created.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    };
    public AddSubDeptPresenter(Activity activity, IAddSubDeptView view) {
        this.activity = activity;
        this.view = view;
        DeptModel deptModel = new DeptModel();
        deptModel.setAddListener(requestListener);
        this.deptModel = deptModel;
        // The launching intent is expected to carry the parent department under "dept"; its name
        // is shown straight away.
        parentDept = activity.getIntent().getParcelableExtra("dept");
        view.setParentDeptName(parentDept.getName());
    }

    @Override
    public void complete() {
        String name = view.getDeptName();
        if (StringUtils.isEmpty(name)) {
            view.Toast("请输入部门名称！");
            return;
        }
        // Siblings are listed by WeixinService for the current parent's id; a null or empty list
        // skips the duplicate check entirely.
        List<BaseContactBean> list = new WeixinService().getContactDeptList(parentDept.getId());
        BaseContactBean baseContactBean;
        if (list != null && !list.isEmpty()) {
            Iterator localIterator = list.iterator();
            while (localIterator.hasNext()) {
                baseContactBean = (BaseContactBean) localIterator.next();
                // The match is exact String equality: with a sibling named "Sales", the name
                // "Sales" is rejected while "sales" passes.
                if (baseContactBean != null && name.equals(baseContactBean.getName())) {
                    view.Toast("部门已存在");
                    return;
                }
            }
        }
        SubDept addSubDeptBean = new SubDept();
        addSubDeptBean.init();
        addSubDeptBean.setParentPartId(parentDept.getId());
        addSubDeptBean.setPartName(name);
        // The loading indicator started here is stopped by whichever requestListener callback
        // runs.
        view.startLoading();
        deptModel.addDept(addSubDeptBean);
    }

    @Override
    public void selectParentDept() {
        // Passes the current parent id along with request code 16, the only code onActivityResult
        // handles.
        DeptSelectorActivity.start(activity, parentDept.getId(), 16);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other request codes and missing data all leave the current parent
        // unchanged.
        if (requestCode != 16
                || resultCode != Activity.RESULT_OK
                || data == null) {
            return;
        }

        BaseContactBean contactBeanResult = data.getParcelableExtra("dept");
        if (contactBeanResult != null) {
            parentDept = contactBeanResult;
            view.setParentDeptName(parentDept.getName());
        }
    }
}
