package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * City list button.
 */
@NBSInstrumented
class MoreActivity$6
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$6(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // Network fetch and parsing are queued on the shared executor and the click returns at once.
    App.executor.execute(new MoreActivity$6$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
