/*
 * Document submission contract that previews an image from a Uri, records its path, and reports
 * whether submission is enabled.
 */
package com.bramero.vwechat.managecompany.view;

import android.net.Uri;

import com.bramero.vwechat.network.view.RequestView;

public interface ISubmitDocumentsView extends RequestView{
     void showDocumentImage(Uri uri);
    void setDocumentPath(String path);
    boolean isSubmitEnabled();
}
