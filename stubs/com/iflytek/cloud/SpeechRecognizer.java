// Stand-in for iFlytek speech recognition (com.iflytek.cloud, a recognition service; not served). There is
// no recognizer: each request is answered through the caller's listener with an error saying so.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SpeechRecognizer() {
    }

    /** The init listener hears that no recognizer could be set up. */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        final SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(SpeechError.NO_RECOGNIZER);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    /** Reports on the main thread, through the listener, that there is no recognizer. */
    public int startListening(final RecognizerListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SpeechError(SpeechError.NO_RECOGNIZER, "没有可用的语音识别"));
            }
        });
        return SpeechError.NO_RECOGNIZER;
    }

    /** Never: there is no recognizer to listen. */
    public boolean isListening() {
        return false;
    }

    public void stopListening() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
