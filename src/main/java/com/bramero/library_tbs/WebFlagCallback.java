package com.bramero.library_tbs;

/**
 * Answer of the host to an asynchronous WebListener query, with a flag telling which outcome the
 * result belongs to.
 */
public interface WebFlagCallback {
    void willWork(int flag, Object result);
}
