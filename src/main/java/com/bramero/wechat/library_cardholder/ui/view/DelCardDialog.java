/*
 * Holds one shared dialog with a title, a time line, a clear action and a cancel action, bound to
 * the activity that last called getInstance. Callers get the instance, call buildDlg to inflate
 * the content and create the dialog, then call show; show and dismiss need buildDlg to have run
 * first. Clear only calls the registered listener, which decides whether to dismiss, while cancel
 * dismisses directly. A lifecycle callback registered for the bound activity drops the shared
 * references when that activity is destroyed.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.bramero.wechat.library_cardholder.R;

public class DelCardDialog {
    private Activity activity;
    private Dialog dlg;
    private ClearButtonClickListener clearButtonClickListener;

    /**
     * Single shared instance: the activity, dialog and listener persist between uses until they
     * are replaced or their activity is destroyed.
     */
    private static DelCardDialog instance = new DelCardDialog();

    private DelCardDialog() {
    }

    public static DelCardDialog getInstance(Activity activity) {
        // A callback is added only when the activity changes, so repeated calls from the same
        // activity register none.
        if (instance.activity != activity) {
            activity.getApplication().registerActivityLifecycleCallbacks(releaseOnDestroy(activity));
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * The callback ignores other activities and unregisters itself once owner is destroyed.
     */
    private static Application.ActivityLifecycleCallbacks releaseOnDestroy(final Activity owner) {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a != owner) {
                    return;
                }
                owner.getApplication().unregisterActivityLifecycleCallbacks(this);
                // A Dialog built with an Activity records it as owner, so this drops owner's
                // dialog even if another activity has since taken the instance.
                if (instance.dlg != null && instance.dlg.getOwnerActivity() == owner) {
                    instance.dlg = null;
                }
                // With owner still bound, all three references are cleared; a new getInstance and
                // buildDlg must then precede show or dismiss.
                if (instance.activity == owner) {
                    instance.activity = null;
                    instance.dlg = null;
                    instance.clearButtonClickListener = null;
                }
            }
        };
    }

    public void buildDlg(String title, String time) {
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_del_card, null);
        TextView tvTitle = v.findViewById(R.id.tv_prompt);
        TextView tvTime = v.findViewById(R.id.tv_item_title);
        RelativeLayout rlClearRec = v.findViewById(R.id.rl_clear_rec);
        RelativeLayout rlCancel = v.findViewById(R.id.rl_cancel);

        tvTitle.setText(title);
        tvTime.setText(time);

        rlClearRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (clearButtonClickListener != null) {
                    clearButtonClickListener.onClearClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        rlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Reads dlg at click time, so it dismisses whichever dialog the instance holds
                // then.
                dlg.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Replaces the previous dialog reference without dismissing it.
        dlg = new Dialog(activity, R.style.DelCacheDialogStyle);
        dlg.setContentView(v);
    }

    public void dismiss() {
        dlg.dismiss();
    }

    public void setClearButtonClickListener(ClearButtonClickListener clearButtonClickListener) {
        // Stays set on the shared instance across activities until it is replaced or the current
        // activity is destroyed.
        this.clearButtonClickListener = clearButtonClickListener;
    }

    /**
     * The window attributes are set after show, making the dialog as wide as the default display.
     */
    public void show() {
        dlg.show();

        //设置窗口显示在最下面
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.width = d.getWidth();
        params.gravity = Gravity.BOTTOM;
        dlg.getWindow().setAttributes(params);
    }

    public interface ClearButtonClickListener {
        void onClearClick();
    }
}
