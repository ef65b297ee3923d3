/*
 * Base of a chain of handlers: handle() only forwards to the next handler when one is set, so
 * subclasses call super.handle() to pass control along.
 */
package com.bramero.vwechat.managecompany.utils;

public abstract class Handler implements IHandler {

    public Handler next;

    public Handler getNext() {
        return next;
    }

    public void setNext(Handler next) {
        this.next = next;
    }

    public void handle() {
        if (getNext() != null) {
            getNext().handle();
        }
    }
}
