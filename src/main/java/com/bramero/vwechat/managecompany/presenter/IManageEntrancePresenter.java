/*
 * Contract for the department management entry screen: navigation plus editing a department,
 * adding a sub-department, deleting a department, showing workers and handling activity results.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;

public interface IManageEntrancePresenter extends IDeptManagePresenter, IActivityResult {


    void editDept(BaseContactBean dept);

    void addSubDept(BaseContactBean dept);

    void deleteDept(BaseContactBean dept);

    void showWorkers();
}
