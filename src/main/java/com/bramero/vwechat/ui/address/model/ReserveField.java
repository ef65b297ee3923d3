package com.bramero.vwechat.ui.address.model;

/**
 * A company-defined extra field of a member card: the label shown (reserveName) and which of the
 * member's reserveField1..10 holds its value (inputName).
 */
public class ReserveField {

    private String reserveName;

    private String inputName;

    public String getReserveName() {
        return reserveName;
    }

    public void setReserveName(String reserveName) {
        this.reserveName = reserveName;
    }

    public String getInputName() {
        return inputName;
    }

    public void setInputName(String inputName) {
        this.inputName = inputName;
    }
}
