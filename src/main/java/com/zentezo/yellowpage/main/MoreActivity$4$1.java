package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;

class MoreActivity$4$1
  implements Runnable
{
  final MoreActivity$4 listener;

  MoreActivity$4$1(MoreActivity$4 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      // Only replaces the service instance. The result field is left unchanged.
      this.listener.activity.service = new YellowPageApi();
  }
}
