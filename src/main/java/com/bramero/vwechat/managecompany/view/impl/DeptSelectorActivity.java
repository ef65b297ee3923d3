/*
 * Lists departments for the user to pick from, with a DeptSelectorPresenter driving all of the
 * behaviour. onCreate builds a DeptSelectorAdpter and hands the presenter the navigation bar view.
 * It then gives the adapter the presenter so the adapter can report row taps. The presenter pushes
 * department lists back through setDepts. Both the system back key and the top-bar back button go
 * to presenter.goBack, so back navigation is left to the presenter. The toast, loading and
 * empty-view callbacks do nothing here.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.presenter.IDeptSelectorPresenter;
import com.bramero.vwechat.managecompany.presenter.impl.DeptSelectorPresenter;
import com.bramero.vwechat.managecompany.view.IDeptSelectorView;
import com.bramero.vwechat.managecompany.view.adpter.DeptSelectorAdpter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressNavigationView;

import java.util.List;

@NBSInstrumented
public class DeptSelectorActivity extends BaseActivity implements IDeptSelectorView,
        View.OnClickListener {
    private IDeptSelectorPresenter presenter;

    private DeptSelectorAdpter adapter;


    /**
     * Starts for a result, with the department id passed as a String under the key "dept".
     * AddSubDeptActivity stores a bean under the same key.
     */
    public static void start(Activity activity, String deptId, int requestCode) {
        Intent intent = new Intent(activity, DeptSelectorActivity.class);
        intent.putExtra("dept", deptId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void Toast(CharSequence message) {

    }

    @Override
    public void setDepts(List<BaseContactBean> depts) {
        // The adapter is assigned before the presenter is constructed, so a setDepts call made
        // during construction still finds it set.
        adapter.setItems(depts);
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void stopLoading() {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity neither finishes nor goes back unless
        // goBack does so itself.
        presenter.goBack();
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(DeptSelectorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dept_selector);
        View rightText = findViewById(R.id.ll_upadte_tv);
        // INVISIBLE hides the top-right view but, unlike GONE, keeps its space in the top bar.
        rightText.setVisibility(View.INVISIBLE);
        TextView title = (TextView) findViewById(R.id.a_topbar_title_text);
        title.setText(R.string.dept_select);
        ListView listView=(ListView)findViewById(R.id.dept_list);
        adapter = new DeptSelectorAdpter();
        listView.setAdapter(adapter);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);

        // A local variable of the concrete type is used to call bindNavigation. Only afterwards is
        // the presenter stored in the interface-typed field.
        DeptSelectorPresenter presenter = new DeptSelectorPresenter(this, this);
        presenter.bindNavigation((AddressNavigationView) findViewById(R.id.navigate));
        this.presenter = presenter;
        // The adapter only receives the presenter at the end of setup. Until this line it has no
        // presenter to report taps to.
        adapter.setPresenter(this.presenter);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * These no-ops mean the presenter's empty-list signals have no visible effect on this screen.
     */
    @Override
    public void showEmptyView() {
    }

    @Override
    public void hideEmptyView() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(DeptSelectorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(DeptSelectorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(DeptSelectorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(DeptSelectorActivity.class.getName());
        super.onStop();
    }
}
