/*
 * Shows the parent department's name and supplies the entered sub-department name.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

public interface IAddSubDeptView extends RequestView {
    void setParentDeptName(String parentDeptName);
    String getDeptName();
}
