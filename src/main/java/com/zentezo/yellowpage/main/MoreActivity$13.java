package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Balance lookup button.
 */
@NBSInstrumented
class MoreActivity$13
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$13(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // The request does network I/O, so it runs on the shared executor rather than the UI thread.
    App.executor.execute(new MoreActivity$13$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
