/*
 * Holds IM server settings as strings: chat server, chat port, REST server and app key.
 * IMSdkUtil.initIM reads only getAppKey, and passing null there selects a built-in key instead.
 * The port is kept as a string, not a number.
 */
package com.chinamobile.ysx.iminterface;

public class IMServer {
    private String ChatServer;
    private String ChatPort;
    private String RestServer;
    private String AppKey;

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        AppKey = appKey;
    }

    public String getChatServer() {
        return ChatServer;
    }

    public void setChatServer(String chatServer) {
        ChatServer = chatServer;
    }

    public String getChatPort() {
        return ChatPort;
    }

    public void setChatPort(String chatPort) {
        ChatPort = chatPort;
    }

    public String getRestServer() {
        return RestServer;
    }

    public void setRestServer(String restServer) {
        RestServer = restServer;
    }
}
