package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

/**
 * Department settings screen: save, pick a department type, or confirm.
 */
public interface ISetDeptPresenter extends IActivityResult{

    void saveDept();

    void selectDeptType();

    void confirmDept();
}
