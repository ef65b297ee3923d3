package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.utils.ApplicationUtils;

class MoreActivity$14$1
  implements Runnable
{
  final MoreActivity$14 listener;

  MoreActivity$14$1(MoreActivity$14 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      // Signed the same way as the balance request: MD5 of the salt plus the number that is sent.
      String sign = ApplicationUtils.md5("YOUR_SIGN_SALT" + "13900000000");
      this.listener.activity.service = new YellowPageApi();
      // The flow response is kept only in the activity's result field.
      this.listener.activity.result = this.listener.activity.service.getFlow("13900000000", sign);
  }
}
