/*
 * Department settings contract that writes and reads the department name and writes the leader
 * value.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

public interface ISetDeptView extends RequestView {
    void setDeptNameValue(String deptName);

    void setDeptLeader(String value);

    String getDeptNameValue();
}
