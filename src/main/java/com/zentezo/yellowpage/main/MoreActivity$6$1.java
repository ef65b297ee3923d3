package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;

class MoreActivity$6$1
  implements Runnable
{
  final MoreActivity$6 listener;

  MoreActivity$6$1(MoreActivity$6 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      this.listener.activity.service = new YellowPageApi();
      // The city response is stored in result, then parsed through the static parseCities call.
      this.listener.activity.result = this.listener.activity.service.getCityList("200");
      new DataParser2();
      DataParser2.parseCities(this.listener.activity.result);
  }
}
