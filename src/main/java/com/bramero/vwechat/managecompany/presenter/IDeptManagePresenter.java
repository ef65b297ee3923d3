/*
 * Navigation contract for department screens: entering a department and going back.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;

public interface IDeptManagePresenter {
    void navigateToDept(BaseContactBean dept);

    void goBack();
}
