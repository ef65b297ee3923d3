package com.bramero.wechat.library_cardholder.model;

/**
 * Holds the host's ModelInterface, set by the app before it opens the card holder.
 */
public class InterfaceService {

    private static ModelInterface listener;

    public static ModelInterface getListener() {
        return listener;
    }

    public static void setListener(ModelInterface modelInterface) {
        listener = modelInterface;
    }
}
