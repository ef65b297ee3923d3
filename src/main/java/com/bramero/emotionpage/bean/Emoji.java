package com.bramero.emotionpage.bean;

/**
 * One emoji of a downloadable package: package id, emoji id, name and local thumbnail path.
 */
public class Emoji {
    private String emPkgId;
    private String emId;
    private String emName;
    private String emThn;

    public String getEmPkgId() {
        return emPkgId;
    }

    public void setEmPkgId(String emPkgId) {
        this.emPkgId = emPkgId;
    }

    public String getEmId() {
        return emId;
    }

    public void setEmId(String emId) {
        this.emId = emId;
    }

    public String getEmName() {
        return emName;
    }

    public void setEmName(String emName) {
        this.emName = emName;
    }

    public String getEmThn() {
        return emThn;
    }

    public void setEmThn(String emThn) {
        this.emThn = emThn;
    }
}
