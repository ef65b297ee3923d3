package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;

class MoreActivity$5$1
  implements Runnable
{
  final MoreActivity$5 listener;

  MoreActivity$5$1(MoreActivity$5 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      this.listener.activity.service = new YellowPageApi();
      // The list response is stored in result and also given to parseServices. Whatever the parser
      // returns is not kept.
      this.listener.activity.result = this.listener.activity.service.getYellowPageList("185");
      new DataParser2().parseServices(this.listener.activity.result);
  }
}
