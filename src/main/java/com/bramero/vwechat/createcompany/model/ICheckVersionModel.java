/*
 * Version-check contract: check against a URL, or set the must-update option.
 */
package com.bramero.vwechat.createcompany.model;

public interface ICheckVersionModel {

    void checkVersion(String url);

    void setVersionOption(boolean isMust, String url);
}
