package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

/**
 * Department settings screen: delete, pick a department type, or confirm.
 */
public interface ISetDeptPresenter extends IActivityResult{

    void deleteDept();

    void selectDeptType();

    void confirmDept();
}
