package com.bramero.wechat.library_cardholder.model.vo;

/**
 * One row of the card detail page: a label, its content and what the row offers (call, SMS, mail).
 */
public class CardInfo {

    public enum InfoType {
        TELEPHONE, MOBILE, EMAIL
    }

    private String title;
    private String cont;
    private InfoType infoType;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCont() { return cont; }
    public void setCont(String cont) { this.cont = cont; }
    public InfoType getInfoType() { return infoType; }
    public void setInfoType(InfoType infoType) { this.infoType = infoType; }
}
