/*
 * A department node whose getType returns 0. It is parcelled as its id and name, so it can be
 * passed between screens.
 */
package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A department of the company tree.
 */
public class ContactDeptBean extends BaseContactBean {

    public ContactDeptBean() {}

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, then name) must match the read order in the Parcel
        // constructor. Otherwise the fields come back swapped.
        dest.writeString(getId());
        dest.writeString(getName());
    }

    protected ContactDeptBean(Parcel in) {
        setId(in.readString());
        setName(in.readString());
    }

    public static final Parcelable.Creator<ContactDeptBean> CREATOR = new Parcelable.Creator<ContactDeptBean>() {
        @Override
        public ContactDeptBean createFromParcel(Parcel source) {
            return new ContactDeptBean(source);
        }

        @Override
        public ContactDeptBean[] newArray(int size) {
            return new ContactDeptBean[size];
        }
    };
}
