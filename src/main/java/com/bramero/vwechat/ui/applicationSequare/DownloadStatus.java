package com.bramero.vwechat.ui.applicationSequare;

/**
 * Outcome of a ContinueFTP download.
 */
public enum DownloadStatus {
    /** The remote file is not there. */
    Remote_File_Noexist,
    /** The local file is already as large as the remote one, so nothing was fetched. */
    Local_Bigger_Remote,
    /** A partial local file was completed. */
    Download_From_Break_Success,
    Download_From_Break_Failed,
    /** The file was fetched from the start. */
    Download_New_Success,
    Download_New_Failed
}
