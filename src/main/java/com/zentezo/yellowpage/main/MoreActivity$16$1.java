package com.zentezo.yellowpage.main;

import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.network.YellowPageApi;

class MoreActivity$16$1
  implements Runnable
{
  final MoreActivity$16 listener;

  MoreActivity$16$1(MoreActivity$16 listener)
  {
    this.listener = listener;
  }

  public void run()
  {
      this.listener.activity.service = new YellowPageApi();
      // The raw response is kept in result and also written to the file "activities".
      this.listener.activity.result = this.listener.activity.service.getActivityList("2");
      FileStorage.getInstance(App.getContext()).writeFile("activities", this.listener.activity.result);
  }
}
