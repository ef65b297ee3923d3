package com.bramero.vwechat.ui.address.db;

/**
 * Progress of an address-book update: the tasks announce their steps (setProgress), report each
 * step done (onProgressForward) and failures (onFailed: 512 a database write, 513 the network).
 */
public interface IProgressUpdate {

    void onProgressForward();

    void setProgress(int count);

    void onFailed(int code);
}
