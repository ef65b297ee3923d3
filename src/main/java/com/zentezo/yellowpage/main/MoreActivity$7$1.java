package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.parser.DataParser2;

class MoreActivity$7$1
  implements Runnable
{
  final MoreActivity$7 listener;

  MoreActivity$7$1(MoreActivity$7 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      this.listener.activity.service = new YellowPageApi();
      this.listener.activity.result = this.listener.activity.service.getProvinceList();
      // The province response is stored in result and handed to parseProvinces. The parser's
      // return value is not kept.
      new DataParser2().parseProvinces(this.listener.activity.result);
  }
}
