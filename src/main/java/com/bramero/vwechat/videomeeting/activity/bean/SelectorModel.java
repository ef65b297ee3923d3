/*
 * Describes one person in a selectable contact list, together with whether that person is
 * currently selected.
 */
package com.bramero.vwechat.videomeeting.activity.bean;

public class SelectorModel {
    /**
     * Every string field starts as the empty string, so getters return non-null values unless a
     * setter was given null.
     */
    private String memberid="";
    private String virtualid="";
    private String Name="";
    private String avatar="";
    private String phone="";
    private String partName="";
    private String duty="";
    private String email="";
    /**
     * Selection flag, false at first; click flips it and setSelector sets it outright.
     */
    private boolean isSelector=false;

    /**
     * Toggles selection, so two clicks in a row bring the flag back to where it started, e.g.
     * false, true, false.
     */
    public void click()
    {
        isSelector = !isSelector;
    }

    public String getAvatar()
    {
        return avatar;
    }
    public String getDuty()
    {
        return  duty;
    }
    public String getEmail()
    {
        return  email;
    }
    public String getMemberid()
    {
        return memberid;
    }
    public String getName()
    {
        return Name;
    }
    public String getPartName()
    {
        return partName;
    }
    public String getPhone()
    {
        return phone;
    }
    public String getVirtualid()
    {
        return virtualid;
    }
    public boolean isSelector()
    {
        return  isSelector;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public void setDuty(String duty) {
        this.duty = duty;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }
    public void setName(String name) {
        Name = name;
    }
    public void setPartName(String partName) {
        this.partName = partName;
    }
    public void setPhone(String phone)
    {
        this.phone = phone;
    }
    public void setSelector(boolean selector) {
        isSelector = selector;
    }
    public void setVirtualid(String virtualid) {
        this.virtualid = virtualid;
    }
}
