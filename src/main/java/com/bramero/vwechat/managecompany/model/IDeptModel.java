/*
 * Declares department add, update and delete, each taking a SubDept and returning nothing.
 */
package com.bramero.vwechat.managecompany.model;

import com.bramero.vwechat.managecompany.bean.SubDept;
import com.bramero.vwechat.network.listener.IRequestListener;

/**
 * Department requests of company management.
 */
public interface IDeptModel {

    /**
     * Only this listener setter is declared, so the interface offers no listener for update or
     * delete.
     */
    void setAddListener(IRequestListener listener);

    void addDept(SubDept dept);

    void updateDept(SubDept dept);

    void deleteDept(SubDept dept);
}
