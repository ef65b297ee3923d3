package com.bramero.vwechat.mail.adapter;

import android.content.Context;

import com.bramero.vwechat.mail.bean.EmailBean;

/**
 * Mail search results of the drafts: as the inbox's, with the receivers in the sender line.
 */
public class EmailDraftboxAdapter extends EmailAdapter {

    public EmailDraftboxAdapter(Context context) {
        super(context);
    }

    @Override
    protected String peerOf(EmailBean bean) {
        return bean.getTo();
    }
}
