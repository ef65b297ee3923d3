package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The log upload click does no I/O itself.
 */
@NBSInstrumented
class MoreActivity$12
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$12(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // The network check runs off the UI thread.
    App.executor.execute(new MoreActivity$12$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
