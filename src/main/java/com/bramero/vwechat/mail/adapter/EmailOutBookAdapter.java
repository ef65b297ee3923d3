package com.bramero.vwechat.mail.adapter;

import android.content.Context;

import com.bramero.vwechat.mail.bean.EmailBean;

/**
 * Mail search results of the sent box: as the inbox's, with the receivers in the sender line.
 */
public class EmailOutBookAdapter extends EmailAdapter {

    public EmailOutBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected String peerOf(EmailBean bean) {
        return bean.getTo();
    }
}
