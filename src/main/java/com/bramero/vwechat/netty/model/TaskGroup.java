/*
 * Data holder for one task group: ids, name, member lists, sender and receiver, avatar, server
 * time and a flag. Each is exposed through a getter and setter pair with no validation or derived
 * values.
 */
package com.bramero.vwechat.netty.model;

/**
 * An old-style group (task group) as the server returns it in JSON: members are a comma separated
 * list of member ids and createUserTel is the creator.
 */
public class TaskGroup {
    private String requestId;
    /**
     * type is a primitive int, so an unset type reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    private int type;
    /**
     * taskId is a long rather than a String, so a missing id reads as 0, not null.
     */
    private long taskId;
    private String taskName;
    /**
     * If this holds comma-joined ids, note that splitting an empty value with String.split(",")
     * gives one empty entry, not none, and "a,b" gives two entries.
     */
    private String taskMembers;
    private String operationMembers;
    private String createUserTel;
    private String from;
    private String to;
    private String avatar;
    /**
     * serverTime is a primitive long, so an absent time reads as 0.
     */
    private long serverTime;
    /**
     * Primitive boolean, so an absent value reads as false; the getter uses the is-prefix naming
     * that bean tools expect.
     */
    private boolean leastOrganization;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskMembers() {
        return taskMembers;
    }

    public void setTaskMembers(String taskMembers) {
        this.taskMembers = taskMembers;
    }

    public String getOperationMembers() {
        return operationMembers;
    }

    public void setOperationMembers(String operationMembers) {
        this.operationMembers = operationMembers;
    }

    public String getCreateUserTel() {
        return createUserTel;
    }

    public void setCreateUserTel(String createUserTel) {
        this.createUserTel = createUserTel;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public boolean isLeastOrganization() {
        return leastOrganization;
    }

    public void setLeastOrganization(boolean leastOrganization) {
        this.leastOrganization = leastOrganization;
    }
}
