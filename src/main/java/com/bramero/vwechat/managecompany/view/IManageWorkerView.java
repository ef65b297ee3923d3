/*
 * Worker form contract that sets and reads name, phone and position, only sets the department, and
 * navigates back.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

public interface IManageWorkerView extends RequestView {
    void setWorkerDept(String deptName);

    void setWorkerName(String name);

    void setWorkerPhone(String phoneNum);

    String getWorkerPhone();

    String getWorkerPosition();

    void setWorkerPosition(String position);


    void goBack();

    String getWorkerName();


}
