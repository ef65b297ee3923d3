// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): initialisation parameters.
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String jwtToken;
    public boolean enableLog;
    public int logSize;
    public String domain;
    public boolean autoRetryVerifyApp;
}
