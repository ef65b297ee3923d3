/*
 * Shows a list of contacts that can be invited, lets the user pick them and hands each action to a
 * presenter. The activity is the presenter's view: the presenter pushes each page of users in
 * through showUsers, toggles the change-more row, and reads the picks back through
 * getSelectedUsers. Selection state lives in the adapter, and the select-all checkbox only mirrors
 * it; the box is set by the click handler, by showUsers and by the adapter's selectAll callback.
 * onCreate must build the adapter before initView attaches it, and it creates the presenter only
 * after the views are bound.
 */
package com.bramero.vwechat.contact.userinvite.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.contact.userinvite.presenter.IuserInvitePresenter;
import com.bramero.vwechat.contact.userinvite.presenter.impl.UserInvitePresenter;
import com.bramero.vwechat.contact.userinvite.view.IuserInviteView;
import com.bramero.vwechat.contact.userinvite.view.inviteAdapter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

@NBSInstrumented
public class UserInviteActivity extends BaseActivity implements IuserInviteView, View.OnClickListener{

    private TextView titleView;
    private ImageView topImage;
    private LinearLayout editLayout;

    private NestedScrollView scrollView;
    private RecyclerView memberList;
    private RelativeLayout changeMoreLayout;
    private RelativeLayout selectAllLayout;
    private Button submitButton;
    private CheckBox selectAllCheckBox;
    private inviteAdapter adapter;
    private IuserInvitePresenter presenter;

    /**
     * Both starters open this screen and differ only in the "type" extra they put on the intent:
     * "1" here and "2" below.
     */
    public static void startInviteByType1(Context context) {
        Intent in = new Intent(context, UserInviteActivity.class);
        in.putExtra("type", "1");
        context.startActivity(in);
    }

    public static void startInviteByType2(Context context) {
        Intent in = new Intent(context, UserInviteActivity.class);
        in.putExtra("type", "2");
        context.startActivity(in);
    }

    /**
     * Needs initView to have run first, because each of these fields is null until then.
     */
    private void initClick() {
        editLayout.setOnClickListener(this);
        topImage.setOnClickListener(this);
        changeMoreLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        selectAllLayout.setOnClickListener(this);
    }

    private void initView() {
        editLayout = (LinearLayout) this.findViewById(R.id.btn_edit);
        titleView = (TextView) findViewById(R.id.detail_title);
        topImage = (ImageView) findViewById(R.id.TopImage);
        memberList = (RecyclerView) this.findViewById(R.id.memberRecyclerView);
        // Turning off nested scrolling lets the enclosing NestedScrollView scroll the whole page,
        // list included, so the list does not scroll on its own.
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.setNestedScrollingEnabled(false);
        // onCreate has already built adapter by this point, so the list shows whatever members the
        // adapter later receives.
        memberList.setAdapter(adapter);
        changeMoreLayout = (RelativeLayout)this.findViewById(R.id.changeMore);
        selectAllLayout = (RelativeLayout)this.findViewById(R.id.selectAllCheckLayout);
        submitButton = (Button)this.findViewById(R.id.btn_submit);
        selectAllCheckBox = (CheckBox)this.findViewById(R.id.selectAllCheckbox);
        scrollView = (NestedScrollView)this.findViewById(R.id.SmoothScrollView);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setChangeMoreVisible(boolean visible) {
        // Hiding uses INVISIBLE rather than GONE, so the row keeps its space and the layout below
        // it does not shift.
        if (visible){
            changeMoreLayout.setVisibility(View.VISIBLE);
        }else {
            changeMoreLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public List<String> getSelectedUsers() {
        // Reads the current picks straight from the adapter, which returns them as phone strings
        // rather than WeixinInfo objects.
        return adapter.getSelectedPhones();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this) ;
        switch (v.getId()) {
            case R.id.btn_edit:
                finish();
                break;
            case R.id.TopImage:
                presenter.openShareActivity();
                break;
            case R.id.selectAllCheckLayout:
                // The checkbox state decides the direction: unchecked means select every member,
                // checked means clear all, and the adapter is updated to match in either case.
                if (!selectAllCheckBox.isChecked()){
                    selectAllCheckBox.setChecked(true);
                    adapter.selectAll();
                }else {
                    selectAllCheckBox.setChecked(false);
                    adapter.clearSelection();
                }
                break;
            case R.id.changeMore:
                presenter.loadNextPage();
                break;
            case R.id.selectAllLayout:
                if (!selectAllCheckBox.isChecked()){
                    selectAllCheckBox.setChecked(true);
                    adapter.selectAll();
                }else {
                    selectAllCheckBox.setChecked(false);
                    adapter.clearSelection();
                }
                break;
            case R.id.btn_submit:
                presenter.inviteContacts();
                break;
        }
        NBSActionInstrumentation.onClickEventExit() ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(UserInviteActivity.class.getName());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_userinvite);
        // The adapter is handed a callback whose two methods only check or uncheck the select-all
        // box, which lets the adapter keep that box in step with its own selection.
        adapter = new inviteAdapter(new selectAll() {
            @Override
            public void onSelectAll() {
                selectAllCheckBox.setChecked(true);
            }

            @Override
            public void onDeselectAll() {
                selectAllCheckBox.setChecked(false);
            }
        });
        initView();
        initClick();
        // The presenter is created last, after the adapter and every view exist, because it
        // receives this activity as both view and context and may call back into it.
        presenter = new UserInvitePresenter(this, this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void showUsers(List<WeixinInfo> users) {
        adapter.setMembers(users);
        selectAllCheckBox.setChecked(true);
        adapter.selectAll();
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void showToast(String msg) {
        super.showToast(msg);
    }


    public interface selectAll{
        void onSelectAll();
        void onDeselectAll();
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the superclass call between tracing hooks; that superclass
        // call is the only screen logic here.
        NBSAppInstrumentation.activityRestartBeginIns(UserInviteActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(UserInviteActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(UserInviteActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(UserInviteActivity.class.getName());
        super.onStop();
    }
}
