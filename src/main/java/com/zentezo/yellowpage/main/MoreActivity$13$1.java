package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.utils.ApplicationUtils;

class MoreActivity$13$1
  implements Runnable
{
  final MoreActivity$13 listener;

  MoreActivity$13$1(MoreActivity$13 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      // The signature is the MD5 of the salt followed by the number. The same number must go into
      // both the signature and the request.
      String sign = ApplicationUtils.md5("YOUR_SIGN_SALT" + "13900000000");
      this.listener.activity.service = new YellowPageApi();
      // The balance response is kept only in the activity's result field.
      this.listener.activity.result = this.listener.activity.service.getBalance("13900000000", sign);
  }
}
