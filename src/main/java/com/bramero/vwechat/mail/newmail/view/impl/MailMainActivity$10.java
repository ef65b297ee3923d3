package com.bramero.vwechat.mail.newmail.view.impl;

/**
 * Hides the title bar and search box (8 = GONE). activity must be set before run() is called.
 */
class MailMainActivity$10
  implements Runnable
{
  MailMainActivity activity;
  
  @Override
  public void run()
  {
    this.activity.titleLayout.setVisibility(8);
    this.activity.searchLayout.setVisibility(8);
  }
}
