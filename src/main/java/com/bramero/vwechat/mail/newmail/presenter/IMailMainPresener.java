/*
 * Presenter of the mail main screen: opens the delete-mail-user step and hands out the mail config
 * as a Bundle.
 */
package com.bramero.vwechat.mail.newmail.presenter;

import android.os.Bundle;

public interface IMailMainPresener {
    void openDeleteMailUser();

    Bundle getMailConfigBundle();
}
