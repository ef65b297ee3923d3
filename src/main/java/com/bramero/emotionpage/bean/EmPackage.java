package com.bramero.emotionpage.bean;

/**
 * A tab of the emoji panel: a package id (or EmViewLayout's preset/collected tab ids) and the
 * address of its tab picture.
 */
public class EmPackage {
    private String emPkgId;
    private String emPkgThn;

    public EmPackage(String emPkgId, String emPkgThn) {
        this.emPkgId = emPkgId;
        this.emPkgThn = emPkgThn;
    }

    public String getEmPkgId() {
        return emPkgId;
    }

    public String getEmPkgThn() {
        return emPkgThn;
    }
}
