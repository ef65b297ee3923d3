package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Export and logo download button.
 */
@NBSInstrumented
class MoreActivity$17
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$17(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // Database reads, file writes and image downloads all run on the executor.
    App.executor.execute(new MoreActivity$17$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
