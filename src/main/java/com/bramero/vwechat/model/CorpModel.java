package com.bramero.vwechat.model;

/**
 * One company permission entry of the 6011 answer, kept in the application's corpMap by key.
 */
public class CorpModel {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
