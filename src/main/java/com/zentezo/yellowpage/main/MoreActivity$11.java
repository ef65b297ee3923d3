package com.zentezo.yellowpage.main;

import android.app.AlertDialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Asks for confirmation before the SMS balance query.
 */
@NBSInstrumented
class MoreActivity$11
  implements View.OnClickListener
{
  final MoreActivity activity;

  MoreActivity$11(MoreActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
  NBSActionInstrumentation.onClickEventEnter(view, this);
    // Only the positive button has a listener. Cancel passes null and just dismisses the dialog.
    new AlertDialog.Builder(this.activity).setTitle("提示").setMessage("系统会向运营商发送一条短信查询余额").setPositiveButton("确定", new MoreActivity$11$1(this)).setNegativeButton("取消", null).show();
  NBSActionInstrumentation.onClickEventExit();
  }
}
