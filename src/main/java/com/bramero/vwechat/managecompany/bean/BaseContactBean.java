package com.bramero.vwechat.managecompany.bean;

import android.os.Parcelable;


/**
 * A node of the company tree as the management screens show it: a department (type 0) or a
 * person (type 1).
 */
public abstract class BaseContactBean implements Parcelable {

    private String id;

    private String name;

    public BaseContactBean() {}

    /** 0 for a department, 1 for a person. */
    public abstract int getType();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The text a list row shows. */
    public String getShowName() {
        return name;
    }
}
