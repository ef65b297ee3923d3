package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Local search button.
 */
@NBSInstrumented
class MoreActivity$9
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$9(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // The query runs on the shared executor and the click returns without waiting.
    App.executor.execute(new MoreActivity$9$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
