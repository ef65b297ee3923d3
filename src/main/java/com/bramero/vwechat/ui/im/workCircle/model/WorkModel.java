/*
 * Describes one openable app; equality and hashing use app_id alone, so collections treat entries
 * with the same id as one app whatever their other fields.
 */
package com.bramero.vwechat.ui.im.workCircle.model;
/**
 * An app the member may open without logging in again: type 1 native, 2 H5.
 */
public class WorkModel {
    private String title;
    private int type;
    private String className;
    private String iconUril;
    private String app_id;
    private String app_version;
    private String appSrc;
    private String sort;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getIconUril() {
        return iconUril;
    }

    public void setIconUril(String iconUril) {
        this.iconUril = iconUril;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getAppSrc() {
        return appSrc;
    }

    public void setAppSrc(String appSrc) {
        this.appSrc = appSrc;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /** Entries are the same app when their app ids match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WorkModel)) {
            return false;
        }
        // Two entries without an app_id are equal to each other; title, type, sort and the rest
        // are ignored.
        return app_id == null ? ((WorkModel) o).app_id == null : app_id.equals(((WorkModel) o).app_id);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same app_id gives the same hash, and a null app_id hashes to 0 just
        // as it equals only other nulls, so entries can be used as HashSet or HashMap keys.
        return app_id == null ? 0 : app_id.hashCode();
    }
}
