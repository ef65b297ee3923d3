package com.zentezo.yellowpage.main;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Flow lookup button.
 */
@NBSInstrumented
class MoreActivity$14
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$14(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // The network call runs on the shared executor and the click returns at once.
    App.executor.execute(new MoreActivity$14$1(this));
  NBSActionInstrumentation.onClickEventExit();
  }
}
