package com.bramero.vwechat.ui.dialog;

/**
 * Gets the result of a recording or location dialog: the recorded file's path, or the location
 * as JSON.
 */
public interface IRecordLisener {

    void onSuccess(String result);
}
