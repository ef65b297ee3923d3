/*
 * Callbacks the publish screen exposes so other code can show toasts, dialogs, upload progress and
 * the publish result.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.view;

import java.io.File;

public interface IPublishView {

    void showEmptyContentToast();

    void showSendingDialog();

    void hideLoading();

    void showFileSizeConfirmDialog(final File file);

    void showMessageToast(String message);

    void showProgress(String percent);

    void onPublishResult(String result);
}
