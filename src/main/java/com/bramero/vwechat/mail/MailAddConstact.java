/*
 * Lets the user pick contacts from an expandable list whose adapter runs in check mode, then hands
 * their email addresses back to the caller. The OK button collects getSelectedContacts() into a
 * string list under chooseUsers and finishes with RESULT_OK; the back button finishes without
 * setting a result. Views must be found before the adapter is attached, and the child-click
 * listener is bound last.
 */
package com.bramero.vwechat.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.adapter.ContactAdapter;
import com.bramero.vwechat.mail.bean.ContactBean;

import java.util.ArrayList;

/**
 * 选择联系人界面
 */
@NBSInstrumented
public class MailAddConstact extends BaseActivity implements ExpandableListView.OnChildClickListener, View.OnClickListener {

    private ExpandableListView contactList;
    private ContactAdapter contactAdapter;

    /**
     * 返回已选联系人的邮箱
     */
    private void returnSelectedEmails() {
        // The list keeps the order the adapter returns; with nothing selected an empty list still
        // goes back with RESULT_OK.
        Intent data = new Intent();
        ArrayList<String> testStringList=new ArrayList<String>();
        for(ContactBean bean:contactAdapter.getSelectedContacts()){
            testStringList.add(bean.getEmail());
        }
        data.putStringArrayListExtra("chooseUsers",testStringList);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Runs after initViews, since contactList must exist; checked rows are what
     * returnSelectedEmails later reads through getSelectedContacts.
     */
    private void initContactAdapter() {
        contactAdapter = new ContactAdapter(this);
        contactAdapter.setCheckMode(true);
        contactList.setAdapter(contactAdapter);
    }

    private void initViews() {
        contactList = (ExpandableListView) findViewById(R.id.lv_contact);
        // A null group indicator removes the default expand arrow from group rows.
        contactList.setGroupIndicator(null);
    }

    private void bindChildClickListener() {
        contactList.setOnChildClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);//页面操作监控
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_ok:
                returnSelectedEmails();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();//页面操作监控
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MailAddConstact.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_add_contact);
        initViews();
        initContactAdapter();
        bindChildClickListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Returning false leaves the child click unconsumed, so the list's own handling still
        // runs.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MailAddConstact.class.getName());//应用重新启动 的性能监控
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MailAddConstact.class.getName());//页面恢复的性能监控
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MailAddConstact.class.getName());//应用状态监控埋点
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MailAddConstact.class.getName());//应用状态监控埋点
        super.onStop();
    }
}
