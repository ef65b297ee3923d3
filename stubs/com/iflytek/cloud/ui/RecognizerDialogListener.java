// Stand-in for iFlytek speech recognition (com.iflytek.cloud, a recognition service; not served). There is
// no recognizer: each request is answered through the caller's listener with an error saying so.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
