/*
 * Holds one app entry as string fields, each with a getter and setter. Equality and hashing use
 * appId alone, while ordering parses type as an int. The two can therefore disagree: different
 * apps at the same position compare as 0, and one app listed at two positions is equal to itself
 * yet orders apart.
 */
package com.bramero.vwechat.ui.im.serverno.model;
/**
 * A service number or H5 app of the company's app list (biSquare.do?act=getAppInfoList): id, name, logo, source URL, menus and parameters. type is its place in the list, appType 0 for the company's apps and 1 for system ones.
 */
public class AppInfo implements Comparable<AppInfo> {
    private String appId;
    private String appName;
    private String appLogo;
    private String appSrc;
    /**
     * compareTo reads this as the app's position in the list. Text that is not numeric sorts last.
     */
    private String type;
    private String appType;
    private String htmlType;
    private String isFreeLogin;
    private String token;
    private String menuInfoList;
    private String paramFlag;
    private String paramList;
    private String securityKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppSrc() {
        return appSrc;
    }

    public void setAppSrc(String appSrc) {
        this.appSrc = appSrc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getHtmlType() {
        return htmlType;
    }

    public void setHtmlType(String htmlType) {
        this.htmlType = htmlType;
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

    public String getMenuInfoList() {
        return menuInfoList;
    }

    public void setMenuInfoList(String menuInfoList) {
        this.menuInfoList = menuInfoList;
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

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    /** Two entries are the same app when their ids match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        // Two entries whose appId is null count as equal.
        return appId == null ? ((AppInfo) o).appId == null : appId.equals(((AppInfo) o).appId);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same id gives the same hash, and a null id hashes to 0.
        return appId == null ? 0 : appId.hashCode();
    }

    /** Apps keep the order of the list they came in (type holds the position). */
    @Override
    public int compareTo(AppInfo another) {
        // Integer.compare avoids the overflow that subtracting Integer.MAX_VALUE would cause.
        // Example: "2" against "10" compares 2 with 10, so "2" comes first, unlike a string
        // comparison.
        return Integer.compare(position(this), position(another));
    }

    private static int position(AppInfo app) {
        try {
            return Integer.parseInt(app.type);
        } catch (NumberFormatException e) {
            // Integer.parseInt throws NumberFormatException for null as well as for bad text. Such
            // apps go after every numbered one and tie with each other.
            return Integer.MAX_VALUE;
        }
    }
}
