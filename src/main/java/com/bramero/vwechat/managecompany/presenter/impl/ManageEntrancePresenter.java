/*
 * Lets the user browse the company's department tree and open editing screens. contactStack holds
 * the path from the company root to the department on screen. enterContact pushes a node, passes
 * the stack to the navigation bar and shows that node's people and subdepartments.
 * bindNavigationView must run before anything else enters a contact, because it sets
 * navigationView and pushes the company root. Editing screens start for a result with request
 * codes 16 to 19, and any RESULT_OK reloads the address book, then re-enters the top node once
 * loading finishes.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog;
import com.bramero.vwechat.mail.model.IOnLoadSuccess;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.presenter.IManageEntrancePresenter;
import com.bramero.vwechat.managecompany.view.IManageEntranceView;
import com.bramero.vwechat.managecompany.view.impl.AddSubDeptActivity;
import com.bramero.vwechat.managecompany.view.impl.AddWorkerActivity;
import com.bramero.vwechat.managecompany.view.impl.EditWorkerActivity;
import com.bramero.vwechat.managecompany.view.impl.EnterpriseCertificationActivity;
import com.bramero.vwechat.managecompany.view.impl.SetDeptActivity;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.List;
import java.util.Stack;

public class ManageEntrancePresenter implements IManageEntrancePresenter {

    private IManageEntranceView view;
    private WeixinService weixinService;
    private Activity activity;
    private AddressNavigationView navigationView;

    /**
     * The top is the node on screen; a size of 1 means the company root is shown.
     */
    private Stack<BaseContactBean> contactStack = new Stack<>();

    private IOnLoadSuccess loadSuccessListener = new IOnLoadSuccess() {

        @Override
        public void onLoadSuccess() {
            // Pops the top node and re-enters it so refreshed data is shown; popping first keeps
            // the node from appearing twice. runOnUiThread keeps the view updates on the UI thread
            // whichever thread reports completion.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    BaseContactBean contact = contactStack.pop();
                    enterContact(contact);
                    view.stopLoading();
                }
            });
        }
    };

    public ManageEntrancePresenter(Activity activity, IManageEntranceView view) {
        this.activity = activity;
        this.view = view;
        weixinService = new WeixinService();
    }

    @Override
    public void deleteDept(BaseContactBean contact) {
        // Acts on the node on screen, not the argument; the company root (stack size 1) cannot be
        // changed.
        if (contactStack.size() > 1) {
            SetDeptActivity.start(activity, contactStack.peek(), 19);
        } else {
            view.Toast("不能修改企业！");
        }
    }

    public void editWorker(BaseContactBean contact) {
        EditWorkerActivity.start(activity, contact, 16);
    }

    public void enterContact(BaseContactBean contact) {
        contactStack.add(contact);
        navigationView.setContactNotes(contactStack);

        List baseContactBeanList = weixinService.getContactDeptList(contact.getId());
        List personBeanList = weixinService.getContactPersonList(contact.getId());

        // People are inserted ahead of the subdepartments in the returned list; if the department
        // list is null, the people list is shown alone.
        if (baseContactBeanList != null) {
            baseContactBeanList.addAll(0, personBeanList);
        } else {
            baseContactBeanList = personBeanList;
        }

        view.showContacts(baseContactBeanList);

        // Progress is shown only while the company root is on screen.
        if (contactStack != null && contactStack.size() == 1) {
            view.showProgress();
        } else {
            view.hideProgress();
        }
    }

    @Override
    public void goBack() {
        // Removes the current node, then pops the parent and re-enters it, which pushes it back;
        // leaving the root finishes the activity.
        if (!contactStack.isEmpty()) {
            contactStack.pop();
        }
        if (contactStack.isEmpty()) {
            activity.finish();
        } else {
            enterContact(contactStack.pop());
        }
    }

    @Override
    public void showWorkers() {
        EnterpriseCertificationActivity.start(activity);
    }

    public void bindNavigationView(AddressNavigationView view) {
        navigationView = view;
        view.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                backToLevel(position);
            }
        });

        WeixinInfo companyInfo = weixinService.getCompanyInfo(LoginUtil.getCorpID());
        BaseContactBean company = new ContactDeptBean();
        company.setId(companyInfo.getId());
        company.setName(companyInfo.getPartName());
        enterContact(company);
    }

    public void backToLevel(int position) {

        // position indexes the navigation bar. Nodes are popped down to and including that one,
        // which is then re-entered. For example, stack [company, A, B] with position 1 pops B and
        // A and re-enters A, giving [company, A]; clicking the last item does nothing.
        if (!contactStack.isEmpty() && position + 1 < contactStack.size()) {
            BaseContactBean contact = null;
            while (contactStack.size() > position) {
                contact = contactStack.pop();
            }
            enterContact(contact);
        }
    }

    @Override
    public void editDept(BaseContactBean contact) {
        AddWorkerActivity.start(activity, contactStack.peek(), 17);
    }

    @Override
    public void addSubDept(BaseContactBean contact) {
        AddSubDeptActivity.start(activity, contactStack.peek(), 18);
    }

    @Override
    public void navigateToDept(BaseContactBean contact) {
        // Type 0 is a department and opens in place; any other type is handled as a worker and
        // opens its edit screen.
        if (contact.getType() == 0) {
            enterContact(contact);
        } else {
            editWorker(contact);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            view.startLoading();
            new UpdateAddressBookDilog().setLoadListener(loadSuccessListener).startUpdate(activity);
            LogFileUtil.getInstance().writeAddressLog("address request-manual_ManageEntrancePresenter");
            // Request 19 comes from SetDeptActivity; popping here makes the reload callback
            // re-enter the parent instead of the changed department.
            if (requestCode == 19) {
                if (!contactStack.isEmpty()) {
                    contactStack.pop();
                }
            }
        }
    }
}
