package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Province list button.
 */
@NBSInstrumented
class MoreActivity$7
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$7(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // The fetch and parse run on the executor, so the click does no network I/O.
    App.executor.execute(new MoreActivity$7$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
