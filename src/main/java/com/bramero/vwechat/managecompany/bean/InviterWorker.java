/*
 * A picked phone contact, kept as name and number so it can travel between screens in a Parcel.
 */
package com.bramero.vwechat.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone contact picked to be added as staff: name and number.
 */
public class InviterWorker implements Parcelable {

    private String inviterName;
    private String inviterTelNum;

    public InviterWorker() {}

    public String getInviterName() {
        return inviterName;
    }

    public void setInviterName(String inviterName) {
        this.inviterName = inviterName;
    }

    public String getInviterTelNum() {
        return inviterTelNum;
    }

    public void setInviterTelNum(String inviterTelNum) {
        this.inviterTelNum = inviterTelNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the name first and then the number. The Parcel constructor reads them in this same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inviterName);
        dest.writeString(inviterTelNum);
    }

    /**
     * If the two reads were swapped, the name and number would trade places.
     */
    protected InviterWorker(Parcel in) {
        inviterName = in.readString();
        inviterTelNum = in.readString();
    }

    /**
     * Android needs this CREATOR to build an InviterWorker from a Parcel, for example when a list
     * of them is passed in an Intent.
     */
    public static final Parcelable.Creator<InviterWorker> CREATOR = new Parcelable.Creator<InviterWorker>() {
        @Override
        public InviterWorker createFromParcel(Parcel source) {
            return new InviterWorker(source);
        }

        @Override
        public InviterWorker[] newArray(int size) {
            return new InviterWorker[size];
        }
    };
}
