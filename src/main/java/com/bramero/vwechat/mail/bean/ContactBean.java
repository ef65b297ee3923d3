/*
 * A plain holder of a contact's name, address and phone whose identity is the e-mail address
 * alone, compared without regard to case, so a set of contacts holds one entry per address.
 */
package com.bramero.vwechat.mail.bean;

/**
 * A phone contact offered as a mail receiver. Two are equal when their e-mail addresses are.
 */
public class ContactBean {
    private String name;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null address into "null". Two contacts with no address are
        // therefore equal, and so are one with no address and one whose address is the text
        // "null".
        return o instanceof ContactBean && String.valueOf(email).equalsIgnoreCase(String.valueOf(((ContactBean) o).email));
    }

    @Override
    public int hashCode() {
        // Lower-casing matches the case-blind equals, so "A@x" and "a@x" hash alike.
        return String.valueOf(email).toLowerCase().hashCode();
    }
}
