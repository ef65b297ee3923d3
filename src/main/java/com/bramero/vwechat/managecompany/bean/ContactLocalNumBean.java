package com.bramero.vwechat.managecompany.bean;

/**
 * One phone number of a phone contact, with the label of its type (mobile, home, ...).
 */
public class ContactLocalNumBean {

    private String numValue;

    private String describeName;

    public ContactLocalNumBean(String numValue, String describeName) {
        this.numValue = numValue;
        this.describeName = describeName;
    }

    public String getNumValue() {
        return numValue;
    }

    public String getDescribeName() {
        return describeName;
    }
}
