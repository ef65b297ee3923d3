package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Service detail button.
 */
@NBSInstrumented
class MoreActivity$8
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$8(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // Queues the detail fetch on the executor. Nothing is done on the UI thread.
    App.executor.execute(new MoreActivity$8$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
