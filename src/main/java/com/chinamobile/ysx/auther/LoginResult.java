/*
 * Holds the outcome of a login as a numeric code, a message and an optional sdktoken; the fields
 * are public, so callers can also read and write them without the accessors.
 */
package com.chinamobile.ysx.auther;

public class LoginResult{
    /**
     * code
     *
     */
    public int code;
    public String message;
    public String sdktoken;

    public LoginResult(int code, String message, String sdktoken) {
        this.code = code;
        this.message = message;
        this.sdktoken = sdktoken;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getSdktoken() {
        return sdktoken;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSdktoken(String sdktoken) {
        this.sdktoken = sdktoken;
    }

    /**
     * Leaves sdktoken at its default of null, so getSdktoken returns null for results built with
     * this constructor.
     */
    public LoginResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

}
