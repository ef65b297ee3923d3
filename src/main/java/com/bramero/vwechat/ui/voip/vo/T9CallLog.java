/*
 * Call-log match in the T9 result list, with CallLog's fields plus spell, t9Num and highPositions,
 * all filled through setters. Its row kind is the inherited itemType, which this class never sets,
 * so it stays null until the builder of the results calls setItemType.
 */
package com.bramero.vwechat.ui.voip.vo;

import java.util.ArrayList;

/**
 * T9搜索匹配的通话记录；srcType 0 未知号码，1 单位联系人，2 本地联系人。
 */
public class T9CallLog extends T9ResultItem {
    private String memberId;
    private String name;
    private String phone;
    private String spell;
    /**
     * The setter stores the caller's list itself, not a copy, so later changes to that list show
     * here.
     */
    private ArrayList<Integer> highPositions;
    /**
     * Kept as a String, so leading zeros and length are preserved as given.
     */
    private String t9Num;
    private String time;
    /**
     * Stays 0, the unknown-number code, until setSrcType is called.
     */
    private int srcType;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public ArrayList<Integer> getHighPositions() {
        return highPositions;
    }

    public void setHighPositions(ArrayList<Integer> highPositions) {
        this.highPositions = highPositions;
    }

    public String getT9Num() {
        return t9Num;
    }

    public void setT9Num(String t9Num) {
        this.t9Num = t9Num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }
}
