/*
 * A plain Serializable bean for one app-hall entry, filled through setters. The adapter shows its
 * name, description and downOrWatch label, and every property stays a String exactly as it was
 * set.
 */
package com.bramero.vwechat.ui.applicationSequare;
import java.io.Serializable;
/**
 * An app of the legacy app hall (appSquare.do?act=getApplicationList). downOrWatch is the label its button shows.
 */
public class ApplicationSquareInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class's
     * structure, and any field change makes earlier serialized copies unreadable.
     */
    private String id;
    private String name;
    private String category;
    private String description;
    private String logo;
    /**
     * ftpUrl is kept as given. Nothing here checks whether it is an FTP path or an http(s) URL,
     * the two forms ContinueFTP.download accepts.
     */
    private String ftpUrl;
    /**
     * version and size are text, and compared as strings "10" sorts before "9", so parse them
     * before comparing.
     */
    private String version;
    private String size;
    private String infoImages;
    /**
     * isFreeLogin is a String, not a boolean, so any check must compare its text; its getter is
     * getIsFreeLogin.
     */
    private String isFreeLogin;
    private String token;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getFtpUrl() {
        return ftpUrl;
    }

    public void setFtpUrl(String ftpUrl) {
        this.ftpUrl = ftpUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getInfoImages() {
        return infoImages;
    }

    public void setInfoImages(String infoImages) {
        this.infoImages = infoImages;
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

    public String getDownOrWatch() {
        return downOrWatch;
    }

    public void setDownOrWatch(String downOrWatch) {
        this.downOrWatch = downOrWatch;
    }
}
