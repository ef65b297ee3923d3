/*
 * Holds one FTP server's address and login, built by CommonReq.getFtpInfo from the values
 * putFtpInfo stored; all four fields are fixed at construction, and the port stays a string as it
 * was stored.
 */
package com.bramero.vwechat.ui.common;

/**
 * The FTP server the IM address service (HTTP 9007) hands out for app downloads.
 */
public class FtpInfo {
    private final String ip;
    private final String port;
    private final String username;
    private final String password;

    public FtpInfo(String ip, String port, String username, String password) {
        this.ip = ip;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
