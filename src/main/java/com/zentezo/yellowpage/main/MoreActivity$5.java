package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Get-by-id button.
 */
@NBSInstrumented
class MoreActivity$5
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$5(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // The fetch and parse run on the executor, not on the UI thread.
    App.executor.execute(new MoreActivity$5$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
