/*
 * Mutable holder for what a login needs: a Context, a server address and port, credentials, role
 * ids and a flag. Each has a plain getter and setter, with no validation and no defaults beyond
 * Java's.
 */
package com.bramero.vwechat.netty.model;

import android.content.Context;

/**
 * What the netty login needs: the IM server address, the login name and token, and the role ids
 * (comma separated) the connection logs in for.
 */
public class LoginParam {
    /**
     * Holding the Context here keeps it reachable for as long as this object is reachable.
     */
    private Context ctx;
    private String ip;
    /**
     * port stays 0 until setPort is called, and nothing here checks its range.
     */
    private int port;
    private String userName;
    private String token;
    private String roleIds;
    /**
     * loginButton is false unless it is set; this class gives it no other meaning.
     */
    private boolean loginButton;

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }

    public boolean isLoginButton() {
        return loginButton;
    }

    public void setLoginButton(boolean loginButton) {
        this.loginButton = loginButton;
    }
}
