package com.bramero.vwechat.managecompany.bean;

/**
 * One staff-size level a company may pick (id and its text, e.g. "1-50人").
 */
public class MemberLevelBean implements ISimpleString {

    private String id;
    private String desc;

    public MemberLevelBean() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** The text a single-choice list shows. */
    @Override
    public String showString() {
        return desc;
    }

}
