/*
 * Holds one entry of the enterprise app list as plain strings, which the setters store and the
 * getters return with no checks or conversion. Because it is Serializable and has only String
 * fields, it can be put whole into an Intent or Bundle. AppDownButtonUtils reads packageName and
 * ftpUrl and writes the button label back into downOrWatch. APKSharedUtil and SNSharedUtil keep
 * settings keyed by a package name or a service number id.
 */
package com.bramero.vwechat.ui.im.serverno.model;
import java.io.Serializable;
/**
 * An enterprise app or service number of the app list (biSquare.do?act=getBiSquareList). type is 1 native, 2 H5, 3 service number; the flags hold "0" or "1". downOrWatch is the label its button shows.
 */
public class EnterpriseApp implements Serializable {
    /**
     * SNSharedUtil keys a service number's parameter setting by this id.
     */
    private String id;
    private String name;
    private String logo;
    private String type;
    private String corpId;
    private String description;
    /**
     * Only the part after the last "/" names the local download. For "apps/crm.apk",
     * AppDownButtonUtils looks for CorpApp/crm.apk under the app folder, and a null value counts
     * as an empty name.
     */
    private String ftpUrl;
    /**
     * This is checked against the installed packages to choose the open label. It is also the key
     * under which APKSharedUtil stores the app's list position.
     */
    private String packageName;
    /**
     * versionCode and sort hold numbers as text. Compared as strings, "10" orders before "9", so
     * they need parsing before any numeric comparison.
     */
    private String versionCode;
    private String sort;
    private String preset;
    private String truePreset;
    private String isCancelAttention;
    private String cancelAttention;
    private String isAttention;
    private String isHide;
    private String isFreeLogin;
    private String token;
    /**
     * SNSharedUtil keeps this flag together with paramList as one "paramFlag#paramList" text under
     * the service number's id.
     */
    private String paramFlag;
    private String paramList;
    private String ifNeedsParams;
    /**
     * The server value is not final here. AppDownButtonUtils.updateDownState overwrites it with a
     * localized string for open, install or download, so it changes with the device language and
     * the install and download state.
     */
    private String downOrWatch;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFtpUrl() {
        return ftpUrl;
    }

    public void setFtpUrl(String ftpUrl) {
        this.ftpUrl = ftpUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public String getTruePreset() {
        return truePreset;
    }

    public void setTruePreset(String truePreset) {
        this.truePreset = truePreset;
    }

    public String getIsCancelAttention() {
        return isCancelAttention;
    }

    public void setIsCancelAttention(String isCancelAttention) {
        this.isCancelAttention = isCancelAttention;
    }

    public String getCancelAttention() {
        return cancelAttention;
    }

    public void setCancelAttention(String cancelAttention) {
        this.cancelAttention = cancelAttention;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getIsHide() {
        return isHide;
    }

    public void setIsHide(String isHide) {
        this.isHide = isHide;
    }

    public String getIsFreeLogin() {
        return isFreeLogin;
    }

    public void setIsFreeLogin(String isFreeLogin) {
        this.isFreeLogin = isFreeLogin;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getParamFlag() {
        return paramFlag;
    }

    public void setParamFlag(String paramFlag) {
        this.paramFlag = paramFlag;
    }

    public String getParamList() {
        return paramList;
    }

    public void setParamList(String paramList) {
        this.paramList = paramList;
    }

    public String getIfNeedsParams() {
        return ifNeedsParams;
    }

    public void setIfNeedsParams(String ifNeedsParams) {
        this.ifNeedsParams = ifNeedsParams;
    }

    public String getDownOrWatch() {
        return downOrWatch;
    }

    public void setDownOrWatch(String downOrWatch) {
        this.downOrWatch = downOrWatch;
    }
}
