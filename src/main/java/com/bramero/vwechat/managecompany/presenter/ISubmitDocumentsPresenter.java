/*
 * Contract for the documents screen: picking an image, uploading the documents and previewing
 * them.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface ISubmitDocumentsPresenter extends IActivityResult {

    public void pickImage();

    public void uploadDocuments();

    public void previewDocuments();
}
