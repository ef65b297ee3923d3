package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Activity list button.
 */
@NBSInstrumented
class MoreActivity$16
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$16(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // The fetch and the file write both run on the executor, away from the UI thread.
    App.executor.execute(new MoreActivity$16$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
