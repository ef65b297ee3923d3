package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Back area listener.
 */
@NBSInstrumented
class MoreActivity$2
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$2(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // Goes through the overridden finish, so the exit animation plays.
    this.activity.finish();
  NBSActionInstrumentation.onClickEventExit();
  }
}
