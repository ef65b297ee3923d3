package com.bramero.vwechat.contact.personaldetail.view;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

/**
 * Must run on the UI thread with activity already set. It shows a non-cancellable login wait
 * dialog held in waitDialog.
 */
class  PersonalDetailActivity$18 implements java.lang.Runnable
{

	PersonalDetailActivity activity;
	
    @Override
    public void run ()
    {
        activity.waitDialog = new LoadingDialog(activity, R.style.dialogNeed, PersonalDetailActivity.loginLoadingText);
        activity.waitDialog.setCancelable(false);
        activity.waitDialog.show();
    }

}
