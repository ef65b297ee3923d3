package com.bramero.vwechat.font.observable;

import java.util.Observable;

/**
 * Tells the screens that show text at the user's font size that the size changed.
 */
public class FontSizeObservable extends Observable {

    private static final FontSizeObservable INSTANCE = new FontSizeObservable();

    public static FontSizeObservable getInstance() {
        return INSTANCE;
    }

    /** Every call is a change: each observer is told, whatever was told before. */
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
