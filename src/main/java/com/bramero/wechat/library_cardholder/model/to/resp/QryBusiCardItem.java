/*
 * Holds one business card's fields as plain strings, each with a getter and setter. It serves as
 * the list item of the card service's reply, and, through subclasses, as the add and update
 * request and reply bodies and the sorted list's CardModel. It is Serializable, and no method
 * checks or converts a value, so null or empty fields pass through unchanged.
 */
package com.bramero.wechat.library_cardholder.model.to.resp;

import java.io.Serializable;

/**
 * One business card as the card service sends it: up to five phone numbers with their types
 * (1 mobile, 2 work, ...), two e-mail addresses and the name's spelling for sorting.
 */
public class QryBusiCardItem implements Serializable {

    /**
     * The card's identity: CardModel's equals and hashCode compare only this id, so two items with
     * the same id count as one card in sets and list lookups.
     */
    private String busiCardId;
    private String name;
    private String company;
    private String department;
    private String title;
    /**
     * Five fixed number-and-type slots take the place of a list. Each telTypeN holds the numeric
     * type as text, which PhoneTypeTool reads once it is parsed to an int: 1 is mobile and 5 is
     * other, and any number outside 1 to 5 gets the generic phone name.
     */
    private String telNum1;
    private String telType1;
    private String telNum2;
    private String telType2;
    private String telNum3;
    private String telType3;
    private String telNum4;
    private String telType4;
    private String telNum5;
    private String telType5;
    /**
     * Address and post code are single strings; nothing here splits or validates them.
     */
    private String addr;
    private String postCode;
    /**
     * There are only two e-mail slots, so a card with more addresses has no further field to hold
     * them.
     */
    private String email1;
    private String email2;
    /**
     * Spell and spellFirst carry the name's spelling exactly as the service sends it; this class
     * neither derives nor checks them against the name.
     */
    private String spell;
    private String spellFirst;
    /**
     * The last change time is kept as text in whatever format the service uses and is never parsed
     * here.
     */
    private String changeDate;

    /**
     * Setters store the reference they are given, null included, so a caller can clear any field
     * by passing null.
     */
    public String getBusiCardId() { return busiCardId; }
    public void setBusiCardId(String busiCardId) { this.busiCardId = busiCardId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getDepartment() { return department; }
    public void setDepartment(String department) { this.department = department; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getTelNum1() { return telNum1; }
    public void setTelNum1(String telNum1) { this.telNum1 = telNum1; }
    public String getTelType1() { return telType1; }
    public void setTelType1(String telType1) { this.telType1 = telType1; }
    public String getTelNum2() { return telNum2; }
    public void setTelNum2(String telNum2) { this.telNum2 = telNum2; }
    public String getTelType2() { return telType2; }
    public void setTelType2(String telType2) { this.telType2 = telType2; }
    public String getTelNum3() { return telNum3; }
    public void setTelNum3(String telNum3) { this.telNum3 = telNum3; }
    public String getTelType3() { return telType3; }
    public void setTelType3(String telType3) { this.telType3 = telType3; }
    public String getTelNum4() { return telNum4; }
    public void setTelNum4(String telNum4) { this.telNum4 = telNum4; }
    public String getTelType4() { return telType4; }
    public void setTelType4(String telType4) { this.telType4 = telType4; }
    public String getTelNum5() { return telNum5; }
    public void setTelNum5(String telNum5) { this.telNum5 = telNum5; }
    public String getTelType5() { return telType5; }
    public void setTelType5(String telType5) { this.telType5 = telType5; }
    public String getAddr() { return addr; }
    public void setAddr(String addr) { this.addr = addr; }
    public String getPostCode() { return postCode; }
    public void setPostCode(String postCode) { this.postCode = postCode; }
    public String getEmail1() { return email1; }
    public void setEmail1(String email1) { this.email1 = email1; }
    public String getEmail2() { return email2; }
    public void setEmail2(String email2) { this.email2 = email2; }
    public String getSpell() { return spell; }
    public void setSpell(String spell) { this.spell = spell; }
    public String getSpellFirst() { return spellFirst; }
    public void setSpellFirst(String spellFirst) { this.spellFirst = spellFirst; }
    public String getChangeDate() { return changeDate; }
    public void setChangeDate(String changeDate) { this.changeDate = changeDate; }
}
