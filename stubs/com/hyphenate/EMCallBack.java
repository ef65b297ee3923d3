// Stand-in for the hyphenate (Easemob) IM and push SDK (com.hyphenate, a push service; not served). There
// is no server to reach: a login is answered with an error, and no message or connection event arrives.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
