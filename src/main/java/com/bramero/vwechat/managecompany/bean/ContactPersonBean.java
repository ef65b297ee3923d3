/*
 * A person node whose getType returns 1, carrying phone, job, head image link and department. It
 * is written to a Parcel as seven strings and read back by a constructor that takes them in the
 * same order, so adding a field means changing both places at the same position.
 */
package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * A staff member of the company tree, with the department (dept id and deptName) that lists it.
 */
public class ContactPersonBean extends BaseContactBean {

    private String phoneNum;

    private String job;

    private String headUrl;

    /**
     * dept holds the department's id, and deptName holds the text shown for it.
     */
    private String dept;

    private String deptName;

    public ContactPersonBean() {}

    @Override
    public int getType() {
        return 1;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * It returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these seven writes is the contract with the Parcel constructor below. If
        // one is moved, every later field is read into the wrong member.
        dest.writeString(getId());
        dest.writeString(getName());
        dest.writeString(phoneNum);
        dest.writeString(job);
        dest.writeString(headUrl);
        dest.writeString(dept);
        dest.writeString(deptName);
    }

    protected ContactPersonBean(Parcel in) {
        setId(in.readString());
        setName(in.readString());
        phoneNum = in.readString();
        job = in.readString();
        headUrl = in.readString();
        dept = in.readString();
        deptName = in.readString();
    }

    /**
     * Android builds instances from a Parcel through this CREATOR. Without it the bean could not
     * be read back.
     */
    public static final Parcelable.Creator<ContactPersonBean> CREATOR = new Parcelable.Creator<ContactPersonBean>() {
        @Override
        public ContactPersonBean createFromParcel(Parcel source) {
            return new ContactPersonBean(source);
        }

        @Override
        public ContactPersonBean[] newArray(int size) {
            return new ContactPersonBean[size];
        }
    };
}
