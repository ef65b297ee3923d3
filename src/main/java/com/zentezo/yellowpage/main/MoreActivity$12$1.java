package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.utils.TelephonyUtils;

class MoreActivity$12$1
  implements Runnable
{
  final MoreActivity$12 listener;

  MoreActivity$12$1(MoreActivity$12 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      // Without a network this does nothing. The upload itself runs as a second executor job.
      if (TelephonyUtils.isNetworkAvailable())
        App.executor.execute(new MoreActivity$12$1$1(this));
  }
}
