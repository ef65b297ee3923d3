package com.bramero.vwechat.network.observable;

import java.util.Observable;

/**
 * Hands each MyGroup packet and MyGroup reply from the chat server to the group observers
 * (MyGroupReceive, MyGroupChangedReceive, MyGroupDBReceive).
 */
public class MyGroupObservable extends Observable {

    private static final MyGroupObservable INSTANCE = new MyGroupObservable();

    public static MyGroupObservable getInstance() {
        return INSTANCE;
    }

    /** Every packet is news: each observer is told. */
    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
