/*
 * Holds the fields of a token reply: a result code and msg, the token with its createTime and
 * expires as int values, the owning userId, username and enterpriseId, a list of role names and a
 * nested Authorities object. Each field is private and is reached only through its getter and
 * setter, which do no checking or conversion.
 */
package com.chinamobile.ysx.auther.bean;

import java.util.List;

public class TokenBean {
    /**
     * authorities : {"canAccessKnowLedge":true,"canAccessPortal":true}
     * code : 0
     * createTime :
     * enterpriseId :
     * expires :
     * msg :
     * roles : []
     * token :
     * userId :
     * username :
     */

    private Authorities authorities;
    private int code;
    /**
     * Stored as an int, so any value here must fit the signed 32-bit range, which tops out at
     * 2147483647; expires has the same limit.
     */
    private int createTime;
    private String enterpriseId;
    private int expires;
    private String msg;
    /**
     * Null until setRoles is called. The setter keeps the caller's list reference and the getter
     * returns that same list, so a change made through either one is shared.
     */
    private List<String> roles;
    private String token;
    private String userId;
    private String username;

    /**
     * Returns null until setAuthorities is called; once an Authorities object is set, both of its
     * flags start at false.
     */
    public Authorities getAuthorities() {
        return this.authorities;
    }

    public int getCode() {
        return this.code;
    }

    public int getCreateTime() {
        return this.createTime;
    }

    public String getEnterpriseId() {
        return this.enterpriseId;
    }

    public int getExpires() {
        return this.expires;
    }

    public String getMsg() {
        return this.msg;
    }

    public List<String> getRoles() {
        return this.roles;
    }

    public String getToken() {
        return this.token;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setAuthorities(Authorities authorities) {
        this.authorities = authorities;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
