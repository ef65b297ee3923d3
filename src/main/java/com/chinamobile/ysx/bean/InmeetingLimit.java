/*
 * Pairs an int result code with a single boolean Data value.
 */
package com.chinamobile.ysx.bean;

/**
 * The fields have no access modifier, so any class in this package can read and write Code and
 * Data directly, bypassing the accessors.
 */
public class InmeetingLimit {

    /**
     * Code
     */
    int Code;

    /**
     * Data
     */
    boolean	Data;

    public int getCode() {
        return Code;
    }

    public boolean isData() {
        return Data;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setData(boolean Data) {
        this.Data = Data;
    }
}
