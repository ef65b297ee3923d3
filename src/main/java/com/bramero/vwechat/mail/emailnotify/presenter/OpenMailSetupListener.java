/*
 * Dialog button handler that dismisses the dialog and opens mail setup from its presenter's
 * activity; presenter must be assigned before any click.
 */
package com.bramero.vwechat.mail.emailnotify.presenter;

import android.content.DialogInterface;
import android.content.Intent;

import com.bramero.vwechat.mail.MailSetupActivity;

class OpenMailSetupListener implements DialogInterface.OnClickListener {
	EmailNotifysPresenter presenter;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		presenter.activity.startActivity(new Intent(presenter.activity,
				MailSetupActivity.class));
	}

}
