package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;

class MoreActivity$9$1
  implements Runnable
{
  final MoreActivity$9 listener;

  MoreActivity$9$1(MoreActivity$9 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      this.listener.activity.service = new YellowPageApi();
      // The keyword and city are fixed. The response is kept only in the result field.
      this.listener.activity.result = this.listener.activity.service.queryYellowPages("快递", "广州");
  }
}
