/*
 * Runs a department picker that drills down a tree of departments, keeping the path from a root
 * entry to the current level on deptStack. After each showDept() call the top of the stack is the
 * department being shown; showDept() pushes it, refreshes the breadcrumb, and lists its child
 * departments, except at the root, where only the top department is listed. Going back and
 * breadcrumb jumps pop entries and re-show the new top. returnSelectedDept() hands the chosen
 * department back under "dept" with RESULT_OK. bindNavigation() must run first, since it sets the
 * breadcrumb view and fills the stack.
 */
package com.bramero.vwechat.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.presenter.IDeptSelectorPresenter;
import com.bramero.vwechat.managecompany.view.IDeptSelectorView;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class DeptSelectorPresenter implements IDeptSelectorPresenter {
    private IDeptSelectorView view;
    private Activity activity;
    private AddressNavigationView navigationView;
    /**
     * The first department returned by getAllSuperDept; the root level lists only this one.
     */
    private BaseContactBean currentDept;
    private Stack<BaseContactBean> deptStack;
    private WeixinService weixinService;

    public DeptSelectorPresenter(Activity activity, IDeptSelectorView view) {
        this.activity = activity;
        this.view = view;

        weixinService = new WeixinService();

        deptStack = new Stack<>();
    }

    /**
     * Must be called once before any navigation; until then navigationView is null and the stack
     * is empty.
     */
    public void bindNavigation(AddressNavigationView navigationView) {
        this.navigationView = navigationView;
        navigationView.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, int position) {
                navigateToLevel(position);
            }
        });

        String deptId = activity.getIntent().getStringExtra("dept");
        // Departments for the intent's "dept" id; the list must hold at least one entry for get(0)
        // to succeed.
        List<BaseContactBean> contactBeanList = weixinService.getAllSuperDept(deptId);
        currentDept = contactBeanList.get(0);

        // Root entry of the navigation, shares the top department's id
        BaseContactBean rootDept = new ContactDeptBean();
        rootDept.setId(currentDept.getId());
        rootDept.setName("通讯录");
        // Example: a list [A, B] becomes [root, A, B], with root carrying A's id.
        contactBeanList.add(0, rootDept);

        deptStack.addAll(contactBeanList);
        if (deptStack != null && !deptStack.isEmpty()) {
            // Popping first is needed because showDept pushes its argument; with [root, A, B], B
            // is popped and pushed back, so the stack ends unchanged and B's children are shown.
            showDept(deptStack.pop());
        }
    }

    public void showDept(BaseContactBean dept) {
        deptStack.add(dept);
        navigationView.setContactNotes(deptStack);

        List<BaseContactBean> deptList;
        // A size of 1 means only the root entry is on the stack, so the top department itself is
        // offered.
        if (deptStack.size() > 1) {
            deptList = weixinService.getContactDeptList(dept.getId());
        } else {
            deptList = new ArrayList<>();
            deptList.add(currentDept);
        }
        view.setDepts(deptList);
    }

    @Override
    public void returnSelectedDept(BaseContactBean dept) {
        // "dept" is the key the department-picking presenters read back in onActivityResult.
        Intent data = new Intent();
        data.putExtra("dept", dept);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void goBack() {
        // Drops the department being shown; if nothing is left, the picker closes.
        if (!deptStack.isEmpty()) {
            deptStack.pop();
        }
        if (deptStack.isEmpty()) {
            activity.finish();
            return;
        }
        // The previous level is popped and then re-pushed by showDept. Example: [root, A, B]
        // becomes [root, A] showing A's children, while [root] closes the activity.
        showDept(deptStack.pop());
    }

    public void navigateToLevel(int index) {
        // An index at or past the last entry is already the current level, so nothing happens.
        if (deptStack.isEmpty() || index + 1 >= deptStack.size()) {
            return;
        }
        BaseContactBean baseContactBean = null;
        // Pops until exactly index entries remain, so the last popped entry is the one at that
        // index, and showDept pushes it back. Example: [root, A, B] with index 1 pops B, then A,
        // and shows A, leaving [root, A].
        while (deptStack.size() > index) {
            baseContactBean = deptStack.pop();
        }
        showDept(baseContactBean);
    }

    @Override
    public void navigateToDept(BaseContactBean dept) {
        // Drilling down adds a level on top of the current path.
        showDept(dept);
    }
}
