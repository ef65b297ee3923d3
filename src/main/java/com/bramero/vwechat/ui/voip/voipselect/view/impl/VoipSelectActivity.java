/*
 * Hosts the three selection pages in a ViewPager with matching tabs, a horizontal strip of the
 * members chosen so far, and a confirm button that shows the count. The pages, the search screen,
 * the strip and the broadcast receiver all share one VoipSelectModel singleton. This activity
 * redraws from the model when the model's change listener fires, on resume, and after a deletion
 * in the strip. Confirm turns the display members into a name#number string and either returns it
 * or starts the meeting. The model is released only when the activity is finishing.
 */
package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.voip.voipselect.bean.VoipMemBean;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipCustomFragment;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipGroupFragment;
import com.bramero.vwechat.ui.voip.voipselect.fragment.view.impl.VoipLocalFragment;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.util.VoipUseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话会议选人：单位通讯录、手机联系人、自定义号码三页与搜索，最多 8 人。
 * 以 "account" 启动时把所选的人（"姓名#号码,"）放在 "sendNames" 中返回，否则直接发起电话会议。
 */
public class VoipSelectActivity extends FragmentActivity implements View.OnClickListener {
    private TextView[] tabs;
    private ViewPager pager;
    private VoipSelectAdapter selectedAdapter;
    private TextView confirm;
    /** 部门与群组选人的结果（ContactsActivity.back 本地广播，"selected" 为所选成员 id） */
    private BroadcastReceiver pickedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (WeixinInfo info : new WeixinService(context).getGroupMemberByIds(intent.getStringArrayListExtra("selected"))) {
                VoipSelectModel.getInstance().addWeixinInfo(info);
            }
        }
    };

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android requires a
     * new task to start an activity from such a context.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, VoipSelectActivity.class);
        if (!(ctx instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voip_select);
        tabs = new TextView[]{(TextView) findViewById(R.id.voip_tab_group), (TextView) findViewById(R.id.voip_tab_local),
                (TextView) findViewById(R.id.voip_tab_custom)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        confirm = (TextView) findViewById(R.id.voip_select_confirm);
        confirm.setOnClickListener(this);
        findViewById(R.id.voip_select_back).setOnClickListener(this);
        findViewById(R.id.voip_select_search).setOnClickListener(this);

        RecyclerView selected = (RecyclerView) findViewById(R.id.voip_selected_members);
        selected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new VoipSelectAdapter();
        // A member deleted from the strip is removed from the model first, and then the count and
        // the strip are redrawn from the model.
        selectedAdapter.setDeletedListener(new VoipSelectAdapter.IDeletedListener() {
            @Override
            public void onMemberDeleted(VoipMemBean memberBean) {
                VoipSelectModel.getInstance().removeMember(memberBean);
                refreshSelection();
            }
        });
        selected.setAdapter(selectedAdapter);
        VoipSelectModel.getInstance().setItemClickListener(new VoipSelectModel.itemClicklistener() {
            @Override
            public void onChanged() {
                // Posting the redraw to the UI thread lets onChanged be called from any thread
                // without touching views off the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSelection();
                    }
                });
            }
        });

        pager = (ViewPager) findViewById(R.id.voip_select_pager);
        // The three fragments are created once here, and their order matches the tab array and the
        // indexes 0, 1 and 2 used in onClick.
        final Fragment[] pages = {new VoipGroupFragment(), new VoipLocalFragment(), new VoipCustomFragment()};
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Keeps the tab highlighting in step with swipes; tab clicks also reach this listener
        // through setCurrentItem.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Page 0 is shown first, and ViewPager does not fire onPageSelected for the initial page,
        // so its tab is highlighted here by hand.
        selectTab(0);
        refreshSelection();
        LocalBroadcastManager.getInstance(this).registerReceiver(pickedReceiver,
                new IntentFilter("com.bramero.vwechat.ui.contact.ContactsActivity.back"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSelection();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    private void refreshSelection() {
        // Fills the confirm label's format with the count and maxMembers; with 3 members chosen,
        // the label gets the arguments 3 and maxMembers.
        int count = VoipSelectModel.getInstance().getDisplayMembers().size();
        confirm.setText(getString(R.string.voip_select_confirm, count, VoipSelectModel.getInstance().maxMembers));
        selectedAdapter.setSelectedMembers(VoipSelectModel.getInstance().getDisplayMembers());
    }

    /** 所选的人，"姓名#号码," 连写 */
    static String buildMembers(List<VoipMemBean> members) {
        // Each member becomes name#number followed by a comma, with the number used as the name
        // when the name is null; members ("Wang", "123") and (null, "456") give
        // "Wang#123,456#456,".
        StringBuilder sb = new StringBuilder();
        for (VoipMemBean member : members) {
            sb.append(member.getName() == null ? member.getPhoneNum() : member.getName())
                    .append('#').append(member.getPhoneNum()).append(',');
        }
        return sb.toString();
    }

    private void confirmSelection() {
        List<VoipMemBean> members = VoipSelectModel.getInstance().getDisplayMembers();
        // With nothing chosen, a toast is shown and the activity stays open so the user can go on
        // selecting.
        if (members.isEmpty()) {
            Toast.makeText(this, R.string.voip_select_none, Toast.LENGTH_SHORT).show();
            return;
        }
        String sendNames = buildMembers(members);
        // A caller that passes "account" gets the string back as the sendNames extra with
        // RESULT_OK; otherwise the meeting starts here with LoginUtil.getLN().
        if (getIntent().hasExtra("account")) {
            setResult(RESULT_OK, VoipUseUtil.createResultIntent(this).putExtra("sendNames", sendNames));
        } else {
            // Avatars are collected in member order, so the i-th avatar belongs to the i-th entry
            // in sendNames.
            List<String> avatars = new ArrayList<String>();
            for (VoipMemBean member : members) {
                avatars.add(member.getAvatar());
            }
            VoipUseUtil.startMeeting(this, VoipSelectActivity.class, LoginUtil.getLN(), sendNames, avatars);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.voip_tab_group) {
            pager.setCurrentItem(0);
        } else if (id == R.id.voip_tab_local) {
            pager.setCurrentItem(1);
        } else if (id == R.id.voip_tab_custom) {
            pager.setCurrentItem(2);
        } else if (id == R.id.voip_select_search) {
            VoipSelectSearchActivity.start(this);
        } else if (id == R.id.voip_select_confirm) {
            confirmSelection();
        } else if (id == R.id.voip_select_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pickedReceiver);
        // Only a finishing activity releases the shared selection, so a recreation such as a
        // screen rotation keeps the members chosen so far.
        if (isFinishing()) {
            VoipSelectModel.getInstance().release();
        }
    }
}
