/*
 * Shows the company's departments and members in a list and passes every user action to a
 * presenter, which answers through the view methods here. onCreate builds the screen and creates a
 * ManageEntrancePresenter, with this activity as both its Context and its IManageEntranceView. It
 * then binds the navigation view to the presenter and only afterwards stores it in the field, so
 * presenter is set once onCreate has run. Clicks, list taps and activity results all go to that
 * presenter, which calls back into showContacts, the progress and loading methods or Toast. The
 * header's more button is the one action that skips the presenter; it opens ManageSetActivity
 * directly.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.IManageEntrancePresenter;
import com.bramero.vwechat.managecompany.presenter.impl.ManageEntrancePresenter;
import com.bramero.vwechat.managecompany.view.IManageEntranceView;
import com.bramero.vwechat.managecompany.view.adpter.DeptPersonAdpter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;

import java.util.List;

/**
 * for: 企业中部门和人员管理的入口
 */
@NBSInstrumented
public class ManageEntranceActivity extends BaseActivity implements IManageEntranceView, View.OnClickListener, AdapterView.OnItemClickListener {

    private DeptPersonAdpter adapter;
    /**
     * The certification view also serves as the progress indicator: showProgress and hideProgress
     * toggle its visibility, and while it is GONE it cannot be tapped.
     */
    private View certificationView;
    private IManageEntrancePresenter presenter;

    /**
     * Launches the screen with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageEntranceActivity.class));
    }

    @Override
    public void Toast(CharSequence s) {
        showToast(s);
    }

    @Override
    public void showContacts(List<BaseContactBean> contacts) {
        adapter.setItems(contacts);
    }

    @Override
    public void showProgress() {
        certificationView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        certificationView.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter after the base class has seen it, whatever
        // its request code.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Each wired id maps to one presenter call, and calls that take a department get null here
        // because no list row is involved. Unmatched ids reach default and do nothing.
        switch (v.getId()) {
            case R.id.certification:
                presenter.showWorkers();
                break;
            case R.id.set_dept:
                presenter.deleteDept(null);
                break;
            case R.id.add_worker:
                presenter.editDept(null);
                break;
            case R.id.add_sub_dept:
                presenter.addSubDept(null);
                break;
            case R.id.a_topbar_left_btn:
                presenter.goBack();
                break;
            case R.id.ll_upadte_tv:
                // ctx comes from BaseActivity; this is the only click handled without the
                // presenter.
                ctx.startActivity(new Intent(ctx, ManageSetActivity.class));
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ManageEntranceActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_manage);
        // Kept in a field because showProgress and hideProgress reuse the same view.
        certificationView = findViewById(R.id.certification);
        certificationView.setOnClickListener(this);
        findViewById(R.id.add_worker).setOnClickListener(this);
        findViewById(R.id.add_sub_dept).setOnClickListener(this);
        findViewById(R.id.set_dept).setOnClickListener(this);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.ll_upadte_tv)).setText("更多");
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.manage_dept_worker);
        adapter = new DeptPersonAdpter();
        ListView listView = (ListView) findViewById(R.id.address_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The navigation view is bound before the presenter is stored, so every later use sees a
        // presenter that already has its navigation view.
        ManageEntrancePresenter p = new ManageEntrancePresenter(this,this);
        p.bindNavigationView((AddressNavigationView) findViewById(R.id.navigate));
        presenter = p;
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The tapped row's bean is read back through the parent's adapter and handed to
        // navigateToDept.
        presenter.navigateToDept((BaseContactBean) parent.getItemAtPosition(position));
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void startLoading() {
        showLoadingDialog();
    }

    @Override
    public void stopLoading() {
        dismissLoadingDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so the hardware back key keeps the base behaviour, while the topbar back
        // button goes through presenter.goBack.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override brackets the super call with the monitoring agent's begin and end
     * hooks so the agent can time the transition; onStop only reports the stop.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(ManageEntranceActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ManageEntranceActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ManageEntranceActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ManageEntranceActivity.class.getName());
        super.onStop();
    }

}
