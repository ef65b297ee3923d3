/*
 * Hosts the customer-manager screen: a title bar, three text tabs, and a container where the
 * LocalActivityManager embeds a child activity's window. initViews prepares the manager, wires the
 * views and opens tab 0. Each tab click recolors the tabs and calls switchTab, which swaps the
 * container content. The lifecycle overrides pass pause, resume, stop and destroy to the manager
 * so embedded activities follow the host. The back button first hides the keyboard of the embedded
 * question page, then finishes.
 */
package com.bramero.vwechat.ui.setting;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.ui.BaseActivityGroup;

/**
 * 客户经理界面
 */

@NBSInstrumented
public class MeCustomerManagerActivity extends BaseActivityGroup implements View.OnClickListener {
	private LinearLayout leftButton;
	LinearLayout rightButton;
	private TextView titleView;
	private TextView businessInfoView;
	private TextView imView;
	private TextView questionView;
	private LinearLayout pageContainer;
	private Intent currentIntent;
	private LocalActivityManager activityManager;
	/**
	 * Only the left top-bar button and the three tabs get this listener; rightButton is hidden in
	 * initViews and has no handler.
	 */
	private void bindClickListeners() {
		leftButton.setOnClickListener(this);
		businessInfoView.setOnClickListener(this);
		imView.setOnClickListener(this);
		questionView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);

		// A tab click gives the chosen tab the me_customermanager_end color and the other two the
		// _before color, then calls switchTab with index 0 for business info, 1 for IM or 2 for
		// questions.
		int id = v.getId();
		if (id == R.id.a_topbar_left_btn) {
			try {
				// The id string must match the one passed to startActivity in switchTab. If the
				// question tab was never opened, getActivity returns null, the dereference throws,
				// and the empty catch still lets finish run.
				RequestionAndAnswerActivity ract = (RequestionAndAnswerActivity) activityManager.getActivity("RequestionAndAnswerActivity");
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(ract.msgContentEditText.getWindowToken(), 0);
			} catch (Exception e) {
			}
			finish();
		} else if (id == R.id.businessInfoTextView) {
			businessInfoView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_end));
			imView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_before));
			questionView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_before));
			switchTab(0);
		} else if (id == R.id.IMTextView) {
			businessInfoView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_before));
			imView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_end));
			questionView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_before));
			switchTab(1);
		} else if (id == R.id.questionTextView) {
			businessInfoView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_before));
			imView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_before));
			questionView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_end));
			switchTab(2);
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(MeCustomerManagerActivity.class.getName());

		super.onCreate(savedInstanceState);
		new TitleBar().init(this);
		setContentView(R.layout.me_customermanager_layout);
      
		// 初始化所有视图控件
        initViews(savedInstanceState);
		// Must run after initViews, because the listeners are set on fields that initViews
		// assigns.
		bindClickListeners();

		NBSAppInstrumentation.activityCreateEndIns();
	}

	// 在使用activityGroup调用另一个activity时必须要调用该方法
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true tells the manager the host is finishing, so every embedded activity is
        // destroyed with it.
        activityManager.dispatchDestroy(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The true flag marks the pause as part of finishing for the embedded activities.
        activityManager.dispatchPause(true);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MeCustomerManagerActivity.class.getName());

        super.onResume();
        activityManager.dispatchResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MeCustomerManagerActivity.class.getName());

        super.onStop();
        activityManager.dispatchStop();
    }

    private void initViews(Bundle bundle) {
        // dispatchCreate restores the manager's saved state from the bundle, and it must run
        // before switchTab starts any embedded activity.
        activityManager = getLocalActivityManager();
        activityManager.dispatchCreate(bundle);
        leftButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
        rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		// INVISIBLE keeps the button's space in the top bar, so the title stays in place.
		rightButton.setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.a_topbar_title_text);
        titleView.setText(R.string.me_customermanager);
		businessInfoView = (TextView) findViewById(R.id.businessInfoTextView);
		imView = (TextView) findViewById(R.id.IMTextView);
		questionView = (TextView) findViewById(R.id.questionTextView);
		questionView = (TextView) findViewById(R.id.questionTextView);

		// Matches the switchTab(0) call below, so the business-info tab starts out looking
		// selected.
		businessInfoView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_end));
		questionView.setBackgroundColor(getResources().getColor(R.color.me_customermanager_before));
		// When LoginUtil.isHasQX("KH_FK") is false, GONE removes the question tab and its space,
		// leaving only business info and IM.
		if (LoginUtil.isHasQX("KH_FK")) {
			questionView.setVisibility(View.VISIBLE);
		} else {
			questionView.setVisibility(View.GONE);
		}

        pageContainer = (LinearLayout) findViewById(R.id.pageContainer);
        switchTab(0);
    }
    
    /**
     * Clears the container, then starts the child activity for the index, or brings it back under
     * its fixed id string. If a window comes back, its decor view is added to fill the container.
     * For index 1 and any other value, window stays null, so the container is left empty.
     */
    public void switchTab(int index) {
        Window window = null;
        pageContainer.removeAllViews();
        switch(index) {
        	case 0: {//业务信息
        		currentIntent = new Intent(MeCustomerManagerActivity.this, BusinessInfoActivity.class);
        		// With SINGLE_TOP, a child already running under the same id gets this intent and
        		// is not built again, so its state survives tab switches.
        		currentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        		currentIntent.putExtra("flag",0);
        		window = activityManager.startActivity("BusinessInfoActivity", currentIntent);
        		break;
        	}
        	case 1:{//IM
        		break;
        	}
        	case 2:{//问答
        		currentIntent = new Intent(MeCustomerManagerActivity.this, RequestionAndAnswerActivity.class);
        		currentIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        		window = activityManager.startActivity("RequestionAndAnswerActivity", currentIntent);
        		 break;
        	}
        	default:
        		break;
        }
        if (window != null) {
        	// The decor view fills the container in both width and height.
        	pageContainer.addView(window.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MeCustomerManagerActivity.class.getName());

        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MeCustomerManagerActivity.class.getName());

        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
