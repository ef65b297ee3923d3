// Stand-in for iFlytek speech recognition (com.iflytek.cloud, a recognition service; not served). There is
// no recognizer: each request is answered through the caller's listener with an error saying so.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
