package com.bramero.vwechat.mail.newmail.view.impl;

/**
 * Shows the title bar and search box again (0 = VISIBLE). activity must be set before run() is
 * called.
 */
class MailMainActivity$9
  implements Runnable
{
  MailMainActivity activity;
  
  @Override
  public void run()
  {
    this.activity.titleLayout.setVisibility(0);
    this.activity.searchLayout.setVisibility(0);
  }
}
