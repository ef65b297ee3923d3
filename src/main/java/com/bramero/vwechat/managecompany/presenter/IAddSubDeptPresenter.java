/*
 * Contract for the add-sub-department screen: choosing a parent department and completing the
 * addition.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface IAddSubDeptPresenter extends IActivityResult {

    void selectParentDept();

    void complete();
}
