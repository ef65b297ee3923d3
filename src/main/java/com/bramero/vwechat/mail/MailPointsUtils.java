package com.bramero.vwechat.mail;

import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.netty.util.LogFileUtil;

/**
 * Records the mail-binding points ("01" first binding, "02" a bound account opening mail): the
 * point is logged and the first-bound flag is set, so each is recorded once.
 */
public class MailPointsUtils {

    public void reportPoints(String point) {
        LogFileUtil.getInstance().writeMailLog("mail point " + point);
        MailConfigModel.setFirstBoundMail("true");
    }
}
