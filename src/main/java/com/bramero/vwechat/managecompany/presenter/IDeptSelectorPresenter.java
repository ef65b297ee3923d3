/*
 * Department navigation extended with handing the chosen department back to the caller.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;

public interface IDeptSelectorPresenter extends IDeptManagePresenter{

    void returnSelectedDept(BaseContactBean dept);

}
