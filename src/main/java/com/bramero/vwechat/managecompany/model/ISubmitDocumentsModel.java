/*
 * Declares the upload of one document file, whose result goes to the listener set here because
 * submitDocument returns void.
 */
package com.bramero.vwechat.managecompany.model;

import com.bramero.vwechat.network.listener.IRequestListener;

import java.io.File;

/**
 * Uploads the certification document photo (2502).
 */
public interface ISubmitDocumentsModel {

    void setSubmitListener(IRequestListener listener);

    void submitDocument(File file);
}
