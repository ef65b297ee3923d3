package com.bramero.vwechat.contact.personaldetail.bean;

/** One labelled line of a person's detail: the field's name and the person's value of it. */
public class ReserveFieldforPerson {
    private String reserveName;
    private String reserveDescribe;

    public ReserveFieldforPerson(String reserveName, String reserveDescribe) {
        this.reserveName = reserveName;
        this.reserveDescribe = reserveDescribe;
    }

    public String getReserveName() {
        return reserveName;
    }

    public void setReserveName(String reserveName) {
        this.reserveName = reserveName;
    }

    public String getReserveDescribe() {
        return reserveDescribe;
    }

    public void setReserveDescribe(String reserveDescribe) {
        this.reserveDescribe = reserveDescribe;
    }
}
