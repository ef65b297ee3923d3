// Stand-in for iFlytek speech recognition (com.iflytek.cloud, a recognition service; not served). There is
// no recognizer: each request is answered through the caller's listener with an error saying so.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
