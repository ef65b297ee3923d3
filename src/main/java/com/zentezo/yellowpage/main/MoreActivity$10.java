package com.zentezo.yellowpage.main;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Opens the recharge list page in H5Activity.
 */
@NBSInstrumented
class MoreActivity$10
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$10(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    Intent intent = new Intent(this.activity, H5Activity.class);
    // Type 1021 appears both in the query and in the route after '#'. Change them together.
    intent.putExtra("url", "http://h5.example/wap/plugs/yellow.php?type=1021&nocombo=1&from=www&version=3.6&endpointId=ddedd-ddd-ddd#/chongzhi/list/1021");
    intent.putExtra("urltype", 1);
    // Goes through the overridden startActivity, so the start animation plays.
    this.activity.startActivity(intent);
  NBSActionInstrumentation.onClickEventExit();
  }
}
