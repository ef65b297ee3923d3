package com.bramero.vwechat.mail.utils;

/**
 * Lets a long search running off the UI thread stop early once its caller no longer wants the
 * result.
 */
public interface IThreadListener {
    boolean isCancelled();
}
