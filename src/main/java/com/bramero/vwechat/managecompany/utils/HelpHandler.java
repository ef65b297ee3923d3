/*
 * Shows a chain of one-time help pages. Each handler puts its layout into a full-screen,
 * non-cancelable dialog and waits for a tap on the close view. The tap records the handler's
 * prefKey in SharedPreferences and moves on to the next handler. The same dialog is handed to the
 * next handler, so all pages reuse one dialog. A handler that was already dismissed, or that has
 * layoutId 0, skips straight to the next one, and the last handler in the chain cancels the
 * dialog.
 */
package com.bramero.vwechat.managecompany.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;

@NBSInstrumented
public class HelpHandler extends AbstractHelpHandler implements View.OnClickListener {

    private Activity activity;
    private Dialog dialog;
    private int layoutId;
    private String prefKey;

    /**
     * With this constructor layoutId stays 0 and activity stays null, so handle() always skips
     * ahead; the key is used without the LoginUtil.getLN() suffix.
     */
    public HelpHandler(String prefKey) {
        this.prefKey = prefKey;
    }

    public HelpHandler(String prefKey, int layoutId, Activity activity) {
        this.activity = activity;
        this.layoutId = layoutId;
        // The stored flag is keyed per LoginUtil.getLN() value, so a page dismissed under one
        // value shows again under another.
        this.prefKey = prefKey + LoginUtil.getLN();
    }

    private void proceedToNext() {
        // Hand the shared dialog on so the next help page reuses it
        if (getNext() != null) {
            // The cast requires every next handler in the chain to be a HelpHandler.
            HelpHandler nextHandler = (HelpHandler) getNext();
            nextHandler.setDialog(dialog);
        } else {
            dismiss();
        }
        // Runs the next handler's handle(), or does nothing at the end of the chain.
        super.handle();
    }

    private SharedPreferences getPrefs() {
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(HelpHandler.class.getName()), Context.MODE_PRIVATE);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handle() {
        if (getPrefs().getBoolean(prefKey, false) || layoutId==0) {
            proceedToNext();
        } else {
            // Only the first page that is shown creates the dialog; later pages get it through
            // setDialog and just swap the content.
            if (dialog == null) {
                dialog = new AlertDialog.Builder(activity, R.style.dialog_full_transparent_theme).setCancelable(false).show();
            }
            dialog.setContentView(layoutId);
            // If the layout has no R.id.close view, the null dereference is caught and logged, and
            // the page then has no close handler.
            try {
                View closeView = dialog.findViewById(R.id.close);
                closeView.setOnClickListener(this);
            } catch (Exception e) {
                LogFileUtil.getInstance().onException(e);
            }
        }
    }

    @Override
    void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    public boolean isDismissedForever(){
        return getPrefs().getBoolean(prefKey, false);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The flag is written before moving on, so this page stays skipped on later runs.
        getPrefs().edit().putBoolean(prefKey, true).apply();
        proceedToNext();
        NBSActionInstrumentation.onClickEventExit();
    }
}
