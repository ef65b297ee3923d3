/*
 * Handles the add-worker form, building on the view, activity, model and contact fields shared
 * through ManageWorkerPresenter. The target department comes from the launching intent and can be
 * replaced by a department result (code 1), while a contact pick (code 17) prefills form fields.
 * addWorker() validates the form and sends an AddWorkerBean through WorkerModel. On success it
 * clears the form, tells the view to save, and goes back only when the caller passed 0, so any
 * other value keeps the screen open for the next entry.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.managecompany.bean.AddWorkerBean;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.bean.InviterWorker;
import com.bramero.vwechat.managecompany.model.impl.WorkerModel;
import com.bramero.vwechat.managecompany.presenter.IAddWorkerPresenter;
import com.bramero.vwechat.managecompany.utils.ValidateEmptyException;
import com.bramero.vwechat.managecompany.utils.ValidateUtils;
import com.bramero.vwechat.managecompany.view.IAddWorkerView;
import com.bramero.vwechat.managecompany.view.impl.LocalContactActivity;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.utils.ToastUtils;
import com.bramero.vwechat.util.UIHelper;

public class AddWorkerPresenter extends ManageWorkerPresenter implements IAddWorkerPresenter {

    /**
     * Set by each addWorker call and read in the success callback: 0 means leave the screen after
     * a successful add, and any other value keeps it open.
     */
    private byte backAfterAdd;

    /**
     * This final field is initialized after super() returns but before the rest of the constructor
     * runs, so it is ready when registered on the model below.
     */
    private final IRequestListener addListener = new IRequestListener() {
        @Override
        public void onFailed(Object result) {
            view.stopLoading();
            ToastUtils.showToast(view, (HttpResponse) result,"员工添加失败");
        }

        @Override
        public void onSuccess(Object result) {
            view.stopLoading();
            view.Toast("员工添加成功");
            // Clears the form so another worker can be entered if the screen stays open.
            resetForm();
            ((IAddWorkerView) view).saveWorker();
            if (backAfterAdd == 0) {
                view.goBack();
            }
        }
    };

    public AddWorkerPresenter(IAddWorkerView view, Activity activity) {
        super(view, activity);
        // The intent's "worker" extra holds a ContactDeptBean, the department the new worker
        // joins, and it becomes the initial contact.
        ContactDeptBean deptBean = activity.getIntent().getParcelableExtra("worker");
        view.setWorkerDept(deptBean.getName());
        contact = deptBean;
        ((WorkerModel) model).setAddListener(addListener);
    }
    public void resetForm() {
        clearInputs();
        view.setWorkerName("");
        view.setWorkerPhone("");
    }
    @Override
    public void selectLocalContact() {
        // key_action 1 and request code 17 tie this launch to the case 17 branch of
        // onActivityResult.
        Intent intent = new Intent(activity, LocalContactActivity.class).putExtra("key_action", 1);
        activity.startActivityForResult(intent, 17);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17:
                    // The picked contact arrives under "key_selected"; its phone number and name
                    // are copied into two of the form fields.
                    InviterWorker worker = data.getParcelableExtra("key_selected");
                    if (worker != null) {
                        view.setWorkerName(worker.getInviterTelNum());
                        view.setWorkerPosition(worker.getInviterName());
                    }
                    break;

                case 1:
                    // A department pick replaces the inherited contact, which supplies the part id
                    // in addWorker.
                    BaseContactBean contactBeanResult = data.getParcelableExtra("dept");
                    if (contactBeanResult != null) {
                        this.contact = contactBeanResult;
                        view.setWorkerDept(contactBeanResult.getName());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void addWorker(byte backAfterAdd) {
        // Stored before validation, so a failed check still updates it; the value only matters
        // once a request succeeds.
        this.backAfterAdd = backAfterAdd;
        // The name is read through getWorkerPhone and the mobile number through getWorkerPosition;
        // the same getters fill the bean's name and tel below, so the validated values are the
        // ones sent.
        String name = view.getWorkerPhone();
        String mobile = view.getWorkerPosition();
        // The first failing check ends the method with its message toasted and nothing is sent;
        // for example, a blank name stops at the first check before the mobile number is examined.
        try {

            // 姓名不能为空
            ValidateUtils.checkNotEmpty(name, "请输入员工姓名!");
            // 手机号码不能为空
            ValidateUtils.checkNotEmpty(mobile, "请输入员工手机号码!");
            // 判断手机号的格式
            ValidateUtils.checkTrue(UIHelper.isMobileNumber(mobile), "请输入正确的手机号码!");
        } catch (ValidateEmptyException e) {
            view.Toast(e.getMessage());
            return;
        }
        AddWorkerBean addWorkerBean = new AddWorkerBean();
        addWorkerBean.init();
        // contact is the intent's department unless a code-1 result replaced it.
        addWorkerBean.setPartId(contact.getId());
        // The duty comes from getWorkerName, the one field sent here without validation.
        addWorkerBean.setMemberDuty(view.getWorkerName());
        addWorkerBean.setMemberName(view.getWorkerPhone());
        addWorkerBean.setMemberTel(view.getWorkerPosition());

        // stopLoading is called in both addListener callbacks.
        view.startLoading();
        model.addWorker(addWorkerBean);
    }
}
