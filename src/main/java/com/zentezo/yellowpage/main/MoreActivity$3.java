package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Data recharge entry button.
 */
@NBSInstrumented
class MoreActivity$3
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$3(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // The work is in MoreActivity$3$1 on the shared executor. This click only queues it.
    App.executor.execute(new MoreActivity$3$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
