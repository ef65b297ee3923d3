package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;

class MoreActivity$8$1
  implements Runnable
{
  final MoreActivity$8 listener;

  MoreActivity$8$1(MoreActivity$8 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      this.listener.activity.service = new YellowPageApi();
      // The detail response is stored in result, then parsed through the static parseService call.
      this.listener.activity.result = this.listener.activity.service.getServiceDetail("203");
      new DataParser2();
      DataParser2.parseService(this.listener.activity.result);
  }
}
