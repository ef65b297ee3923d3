/*
 * Plain holder for a department-join push: four string fields, each with a getter and setter and
 * no checks or logic.
 */
package com.bramero.vwechat.netty.model;

/**
 * Content of a business push of type 1 (the member joined a department).
 */
public class BusinessModel {
    private String roleId;
    private String deptId;
    private String deptName;
    /**
     * serverTime is text here, unlike the long serverTime in TaskGroup, so it must be parsed
     * before it is compared or ordered as a number.
     */
    private String serverTime;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
