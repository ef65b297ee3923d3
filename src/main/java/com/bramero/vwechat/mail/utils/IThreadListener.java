package com.bramero.vwechat.mail.utils;

/**
 * Asked by a long search running on a worker thread whether its caller has given it up.
 */
public interface IThreadListener {
    boolean isCancelled();
}
