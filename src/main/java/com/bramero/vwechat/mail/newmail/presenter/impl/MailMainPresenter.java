/*
 * Runs the main mail screen. On construction it shows an account list built from the mailList
 * string resource, with the first entry replaced by the stored user name. It can also open the
 * settings screen in delete-user mode, and it packs the stored receive settings into a Bundle.
 */
package com.bramero.vwechat.mail.newmail.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.MailSettingActivity;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.presenter.IMailMainPresener;
import com.bramero.vwechat.mail.newmail.view.IMailMainView;

public class MailMainPresenter implements IMailMainPresener {
    private Context context;
    private IMailMainView view;

    public MailMainPresenter(Context context, IMailMainView view) {
        this.context = context;
        this.view = view;
        // Runs from the constructor, so the view must already be ready to take showAccounts when
        // this presenter is created.
        loadMailAccounts();
    }

    private void loadMailAccounts() {
        String[] mailList = context.getResources().getStringArray(R.array.mailList);
        // Only slot 0 is overwritten; an empty array goes to the view unchanged.
        if (mailList != null && mailList.length > 0) {
            mailList[0] = MailConfigModel.getUserName();
        }
        view.showAccounts(mailList);
    }

    @Override
    public void openDeleteMailUser() {
        Intent intent = new Intent(context, MailSettingActivity.class);
        // Passes delMailUser as true to MailSettingActivity.
        intent.putExtra("delMailUser", true);
        context.startActivity(intent);
    }

    @Override
    public Bundle getMailConfigBundle() {
        Bundle bundle = new Bundle();
        // Needs a saved config, which the login flow stores before opening the main screen. The
        // stored port string must be numeric, or parseInt throws.
        MailConfig config = MailConfigModel.loadMailConfig();
        bundle.putString("mail_host", config.getReceiveadderss());
        bundle.putInt("mail_port", Integer.parseInt(config.getReceiveport()));
        bundle.putString("mail_addr", MailConfigModel.getUserName());
        bundle.putString("mail_password", MailConfigModel.getPassword());
        bundle.putBoolean("mail_ssl", MailConfigModel.isReceiveSsl());
        return bundle;
    }
}
