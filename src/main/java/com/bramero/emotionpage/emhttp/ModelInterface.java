package com.bramero.emotionpage.emhttp;

/**
 * What the emoji requests need from the app: the AES key of the session.
 */
public interface ModelInterface {
    String getAESKey();
}
