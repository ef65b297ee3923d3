package com.bramero.vwechat.managecompany.utils;

/**
 * A link of a chain of handlers.
 */
public interface IHandler {
    void handle();
}
