package com.bramero.emotionpage.emhttp;

/**
 * Holds the app's ModelInterface for the emoji requests.
 */
public class InterfaceService {
    private static ModelInterface listener;

    public static void setListener(ModelInterface l) {
        listener = l;
    }

    public static ModelInterface getListener() {
        return listener;
    }
}
