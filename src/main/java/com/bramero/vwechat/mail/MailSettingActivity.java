/*
 * Opens only to confirm unbinding the mail account; without the delMailUser extra it closes at
 * once. The dialog names the current account, and dismissing it finishes the activity whichever
 * button was pressed. The yes button first runs unbind, which clears stored login data and cached
 * mail, stops mail polling, tells open mail screens to close and opens the login screen.
 */
package com.bramero.vwechat.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.model.EmailStoreModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;
import com.raizlabs.android.dbflow.sql.language.SQLite;

/**
 * Mail account settings. Opened with "delMailUser", it asks to unbind the account; on yes the
 * saved settings and password, the account's cached mail and the polling job are cleared, the open
 * mailbox closes (CONNECT_FINISH) and the login screen opens.
 */
public class MailSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, so a plain launch shows nothing and finishes.
        if (!getIntent().getBooleanExtra("delMailUser", false)) {
            finish();
            return;
        }
        // Cancel has no listener and only dismisses. Both buttons dismiss the dialog, and
        // onDismiss then finishes the activity; in the yes case this happens after unbind has run.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.mail_unbind_confirm, MailConfigModel.getUserName()))
                .setPositiveButton(R.string.mail_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbind();
                    }
                })
                .setNegativeButton(R.string.mail_cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    void unbind() {
        // The account is read before clearLoginData, which would otherwise lose the name that the
        // three deletes below filter on.
        String account = MailConfigModel.getUserName();
        EmailStoreModel.getInstance().reset();
        MailConfigModel.clearLoginData();
        // These deletes remove only this account's rows in the inbox, sent and draft tables,
        // matched by their addr column; other accounts' cached mail stays.
        SQLite.delete(InboxModel.class).where(InboxModel_Table.addr.eq(account)).execute();
        SQLite.delete(OutboxModel.class).where(OutboxModel_Table.addr.eq(account)).execute();
        SQLite.delete(DraftboxModel.class).where(DraftboxModel_Table.addr.eq(account)).execute();
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancel(VWeChatApplication.MailJobCode);
        sendBroadcast(new Intent("com.bramero.vwechat.mail.constant.CONNECT_FINISH"));
        Intent intent = new Intent(this, MailLoginActivity.class);
        // If the login screen is already in the task, the activities above it are closed and it
        // comes to the front instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
