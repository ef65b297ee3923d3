package com.bramero.library_tbs;

/**
 * Answer of the host to an asynchronous WebListener query.
 */
public interface WebCallback {
    void willWork(Object result);
}
