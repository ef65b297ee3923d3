/*
 * Bottom popup that offers sharing by WeChat, SMS or email, plus a cancel row. The constructor
 * inflates the layout, sends clicks on all four rows to onClick, and sizes the window to full
 * width and content height, with focus. Each share row first dismisses the window and then calls
 * the matching MyPopWindowListener method; cancel only dismisses. A touch released above the
 * pop_all container also dismisses it.
 */
package com.bramero.vwechat.contact.personaldetail.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.personaldetail.presenter.MyPopWindowListener;

@NBSInstrumented
public class PersonButtomPopuwindow extends PopupWindow implements View.OnClickListener {
    private LayoutInflater inflater;
    private View contentView;
    private MyPopWindowListener listener;
    private LinearLayout wechatLayout,msgLayout,emailLayout,cancelLayout;

    /**
     * The context is used only to get the inflater and is not kept. The listener must be non-null
     * before any row is clicked.
     */
    public PersonButtomPopuwindow(Context context, MyPopWindowListener listener){
        this.listener=listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
    }
    
    private void initViews() {
        // Inflated with a null root, so the root's XML layout params are dropped; the window's
        // width and height are set explicitly below.
        contentView = inflater.inflate(R.layout.popwindow_persondetail_buttom, null);
        wechatLayout      = (LinearLayout) contentView.findViewById(R.id.perosonD_btmpop_wechat_LL);
        msgLayout         = (LinearLayout) contentView.findViewById(R.id.perosonD_btmpop_msg_LL);
        emailLayout       = (LinearLayout) contentView.findViewById(R.id.perosonD_btmpop_email_LL);
        cancelLayout      = (LinearLayout) contentView.findViewById(R.id.personD_btmpop_cancel_LL);
        wechatLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take key events, so the back key closes it, and it keeps
        // touches from reaching the activity behind it.
        setFocusable(true);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // pop_all's top and the touch y are both in contentView coordinates. A release at
                // y 100 with the top at 300 dismisses the popup; every touch is consumed either
                // way.
                int height = contentView.findViewById(R.id.pop_all).getTop();
                int y = (int) event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y < height){
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
    
    
    @Override
    public void onClick(View v) {
        // The enter and exit calls wrap every click, including the default branch.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
        case R.id.perosonD_btmpop_wechat_LL://微信
            // Dismissing before the listener call closes the popup before the chosen share screen
            // or dialog opens.
            dismiss();
            listener.onWeixinSelected();
            break;
        case R.id.perosonD_btmpop_msg_LL://短信
            dismiss();
            listener.onSmsSelected();
            break;
        case R.id.perosonD_btmpop_email_LL://邮箱
            dismiss();
            listener.onMailSelected();
            break;
        case R.id.personD_btmpop_cancel_LL://取消
            dismiss();
            break;

        default:
            break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    
}
