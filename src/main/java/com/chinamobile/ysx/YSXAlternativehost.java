/*
 * A plain data holder for one user the account may schedule meetings for, as returned by
 * YSXAccountService.getCanScheduleForUsersList. Its setters store values without checks.
 */
package com.chinamobile.ysx;

/**
 * 可代为预约会议的用户。
 */
public class YSXAlternativehost {
    private String email;
    private String firstName;
    private String lastName;
    private String picUrl;
    /**
     * A long, so it reads 0 until set, whereas the String fields read null.
     */
    private long pmi;

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }
    public long getPmi() { return pmi; }
    public void setPmi(long pmi) { this.pmi = pmi; }
}
