// Stand-in for iFlytek speech recognition (com.iflytek.cloud, a recognition service; not served). There is
// no recognizer: each request is answered through the caller's listener with an error saying so.
package com.iflytek.cloud;

/** A recognized text, as the JSON string the service sends. */
public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
