package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Search button.
 */
@NBSInstrumented
class MoreActivity$4
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$4(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // Queues the job on the executor. The click itself does no work beyond that.
    App.executor.execute(new MoreActivity$4$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
