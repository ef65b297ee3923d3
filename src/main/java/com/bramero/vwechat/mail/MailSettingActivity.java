package com.bramero.vwechat.mail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.model.EmailStoreModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.view.impl.MailLoginActivity;

/**
 * Mail account settings. Opened with "delMailUser", it asks to unbind the account; on yes the
 * saved settings and password are cleared and the login screen opens.
 */
public class MailSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra("delMailUser", false)) {
            finish();
            return;
        }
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
        EmailStoreModel.getInstance().reset();
        MailConfigModel.clearLoginData();
        Intent intent = new Intent(this, MailLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
