package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Province-code button.
 */
@NBSInstrumented
class MoreActivity$15
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$15(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // All work is in MoreActivity$15$1 on the executor. This click only queues it.
    App.executor.execute(new MoreActivity$15$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
