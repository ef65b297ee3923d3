/*
 * Callback a view implements to show a validation dialog on request.
 */
package com.bramero.vwechat.network.view;

public interface OnShowValidateDlg {

    void showValidateDialog();
}
