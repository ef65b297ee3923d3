/*
 * A mutable holder of five string fields describing one member's piece of a group icon. It can be
 * built empty and filled through setters, or built in one call through the full constructor.
 */
package com.bramero.vwechat.chatgroup.common.bean;

/** One member's piece of a group's composite icon; lists of them are cached as JSON. */
public class GroupCircleIconBean {
    private String id;
    private String name;
    private String icon;
    private String roleId;
    private String telNum;

    public GroupCircleIconBean() {
    }

    /**
     * All five parameters are Strings, so the compiler cannot catch a swap. Callers must pass them
     * in the order id, name, icon, roleId, telNum.
     */
    public GroupCircleIconBean(String id, String name, String icon, String roleId, String telNum) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.roleId = roleId;
        this.telNum = telNum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }
}
