package com.bramero.vwechat.ui.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.view.UpdateAddressBookDilog;
import com.bramero.vwechat.common.glide.GlideCircleTransform;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.BaseActivityGroup;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.version.model.VersionModel;
import com.bramero.vwechat.version.view.VersionFeatureDialog;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The home screen: the message, contacts and workbench screens as tabs, and a left drawer with the
 * user and the user's companies with their unread counts. The tab screens run inside this group
 * and reach it through getParent(). On start it connects the chat service, loads the company's
 * permissions and listens for scheduled video meetings.
 */
public class HomeTabHostAcitivity extends BaseActivityGroup {

    /** Broadcast of a scheduled video meeting; extra "content" is the meeting JSON. */
    public static final String ACTION_MEETING = "com.bramero.vwechat.VIDEO_MEETING";

    /** Local broadcast from the tabs, chats and the chat service to this screen; extra "type" says what to do. */
    public static final String ACTION_V1 = "com.bramero.vwechat.V1";

    /** Shared pools for the tabs' background tasks. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public static final ExecutorService threadPool = Executors.newFixedThreadPool(5);

    /** The home screen while it exists. */
    public static HomeTabHostAcitivity currentInstance;

    private static final String MSG_TAB = "com.bramero.vwechat.ui.im.list.MsgListActivity";
    private static final String ADDRESS_TAB = "com.bramero.vwechat.ui.address.AddressMainActivity";
    private static final String CONTACTS_TAB = "com.bramero.vwechat.ui.contact.AddressBookActivity";
    private static final String WORK_TAB = "com.bramero.vwechat.work.beach.view.WorkBeachActivity";
    private static final String ME_SCREEN = "com.bramero.vwechat.ui.setting.MeActivity";

    public boolean drawerOpened;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String[] tabs;
    private TextView[] tabViews;
    private FrameLayout content;
    private DrawerLayout drawer;
    private ImageView drawerAvatar;
    private TextView drawerName;
    private CorpAdapter corpAdapter;
    private int currentTab = -1;
    private Broad broad;
    private final BroadcastReceiver v1Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onV1(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
        setContentView(R.layout.home_tab_host);
        // The OLE edition shows the newer contacts screen, the VWT edition the address book group.
        tabs = new String[]{MSG_TAB,
                VWeChatApplication.getInstance().oleFilter(this) ? CONTACTS_TAB : ADDRESS_TAB, WORK_TAB};
        content = (FrameLayout) findViewById(R.id.home_tab_content);
        tabViews = new TextView[]{(TextView) findViewById(R.id.home_tab_msg),
                (TextView) findViewById(R.id.home_tab_contacts), (TextView) findViewById(R.id.home_tab_work)};
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        initDrawer();

        broad = new Broad(this);
        registerReceiver(broad, new IntentFilter(ACTION_MEETING));
        LocalBroadcastManager.getInstance(this).registerReceiver(v1Receiver, new IntentFilter(ACTION_V1));

        HomeWatcher homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                VWeChatApplication.getInstance().setGoBack(true);
            }
        });
        homeWatcher.startWatch();

        ConnUtil.startConnect(getApplicationContext());
        new CorpSystemPermisonTask().start();
        // After a login (the splash passes isLogin false) the login screen closes with its dialogs and
        // the address book syncs in the background.
        if (getIntent().getBooleanExtra("isLogin", true)) {
            LoginUtil.sendCloseLogin(this);
            new UpdateAddressBookDilog().startSilentUpdate(this);
        }

        // The workbench loads its lists with the home screen, unseen: the messages tab's bar
        // (IMTopModel) and Me's customer manager read the apps it keeps.
        getLocalActivityManager().startActivity(WORK_TAB, new Intent().setClassName(this, WORK_TAB));
        selectTab(startTab(getIntent()));
        if (VersionModel.getInstance().isFeatureToShow()) {
            new VersionFeatureDialog().show(getFragmentManager(), "version_feature");
        }
    }

    /** On a fresh start, or back from the background after more than five minutes, the gesture password is asked. */
    @Override
    protected void onResume() {
        super.onResume();
        VWeChatApplication app = VWeChatApplication.getInstance();
        if (app.isAuto) {
            LoginUtil.startGestures(this);
        } else if (app.isGoBack()) {
            String time = ACache.get(this).getAsString("GO_BACK_TIME");
            if (time != null && System.currentTimeMillis() - Long.parseLong(time) > 5 * 60 * 1000) {
                LoginUtil.startGestures(this);
            }
            app.setGoBack(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(startTab(intent));
    }

    private int startTab(Intent intent) {
        return "address".equals(intent.getStringExtra("path")) ? 1 : Math.max(currentTab, 0);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broad);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(v1Receiver);
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDestroy();
    }

    /** Shows tab 0 (messages), 1 (contacts) or 2 (workbench). */
    public void selectTab(int index) {
        if (index < 0 || index >= tabs.length) {
            return;
        }
        Intent intent = new Intent().setClassName(this, tabs[index]);
        View view = getLocalActivityManager().startActivity(tabs[index], intent).getDecorView();
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup && parent != content) {
            ((ViewGroup) parent).removeView(view);
        }
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        currentTab = index;
        Common.selectedTabIndex = index;
    }

    public int currentTabIndex() {
        return currentTab;
    }

    /** Back in a tab leaves the app running in the background instead of closing the home. */
    @Override
    public void finishFromChild(Activity child) {
        moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        if (drawerOpened) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            moveTaskToBack(true);
        }
    }

    private void initDrawer() {
        drawer = (DrawerLayout) findViewById(R.id.home_drawer);
        drawerAvatar = (ImageView) findViewById(R.id.home_drawer_avatar);
        drawerName = (TextView) findViewById(R.id.home_drawer_name);
        View.OnClickListener openMe = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent().setClassName(HomeTabHostAcitivity.this, ME_SCREEN));
            }
        };
        drawerAvatar.setOnClickListener(openMe);
        drawerName.setOnClickListener(openMe);
        corpAdapter = new CorpAdapter();
        ((ListView) findViewById(R.id.home_drawer_corps)).setAdapter(corpAdapter);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpened = true;
                loadUnreadCounts();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpened = false;
            }
        });
    }

    public void openDrawer() {
        drawerName.setText(LoginUtil.getLNName());
        loadHeadAvatar(LoginUtil.getMemberID(), drawerAvatar);
        corpAdapter.setCorps(LoginUtil.parseEnterpriseInfo(null));
        drawer.openDrawer(GravityCompat.START);
    }

    public void onHeadAvatarClick() {
        openDrawer();
    }

    public void setDrawerLocked(boolean locked) {
        drawer.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /** Shows a member's avatar, round, or the default one when the member has none. */
    public void loadHeadAvatar(String memberId, ImageView view) {
        String avatar = LoginUtil.getUserAvatar(memberId);
        if (TextUtils.isEmpty(avatar)) {
            view.setImageResource(R.drawable.home_default_avatar);
            return;
        }
        Glide.with(this).load(URLConnect.createNewFileUrl(avatar)).placeholder(R.drawable.home_default_avatar)
                .error(R.drawable.home_default_avatar).transform(new GlideCircleTransform(this)).into(view);
    }

    /** Refreshes each company's unread count in the drawer. */
    public void loadUnreadCounts() {
        final List<EnterpriseInfo> corps = LoginUtil.parseEnterpriseInfo(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Map<String, Integer> counts = new HashMap<String, Integer>();
                for (EnterpriseInfo info : corps) {
                    counts.put(info.getCorpId(), IMService.getUnreadCount(info.getCorpId(), HomeTabHostAcitivity.this));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        corpAdapter.setCounts(corps, counts);
                    }
                });
            }
        });
    }

    /** Unread messages in the user's other companies (not the one in use). */
    int otherUnreadCount() {
        String current = LoginUtil.getCorpID();
        int count = 0;
        for (EnterpriseInfo info : LoginUtil.parseEnterpriseInfo(null)) {
            if (!current.equals(info.getCorpId())) {
                count += IMService.getUnreadCount(info.getCorpId(), this);
            }
        }
        return count;
    }

    /**
     * Shows the other companies' unread count on a tab's avatar badge. A negative count means
     * "not known": it is counted here first.
     */
    public void updateLeftBadge(final TextView badge, int count) {
        if (badge == null) {
            return;
        }
        if (count >= 0) {
            showBadge(badge, count);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final int counted = otherUnreadCount();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBadge(badge, counted);
                    }
                });
            }
        });
    }

    public void showUnreadCount(TextView badge, int count) {
        updateLeftBadge(badge, count);
    }

    /** Fills the workbench's badge when the workbench is built. */
    public void bindUnreadView(TextView badge) {
        updateLeftBadge(badge, -1);
    }

    /** Refreshes a tab's badge once the tab is laid out. */
    public void postUnreadRefresh(final TextView badge) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateLeftBadge(badge, -1);
            }
        });
    }

    private static void showBadge(TextView badge, int count) {
        if (count > 0) {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /** What the senders of ACTION_V1 ask of the home screen, by "type". */
    void onV1(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            case 1: // unread messages changed: "nums" is the new total, or absent when not counted
            case 3: // a chat was read or removed: counted again
                showMessageBadge(type == 1 ? intent.getIntExtra("nums", -1) : -1);
                break;
            case 2: // back in a tab
                moveTaskToBack(true);
                break;
            case 4: // a chat opens from a contact or a tab: back from it lands on the messages
            case 24: // back from a chat
                selectTab(0);
                break;
            case 20: // the address book has new data, or no longer
                String hasNew = String.valueOf(intent.getBooleanExtra("isHasNew", false));
                ACache.get(this).put("AddressBook_HasNew", hasNew);
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                        new Intent("AddressBook_HasNew").putExtra("isHasNew", hasNew));
                break;
            case 257: // my avatar changed
                loadHeadAvatar(LoginUtil.getMemberID(), drawerAvatar);
                break;
            case 259: // 重新下载通讯录 confirmed in the settings: the book's forced update, with its dialog
                new UpdateAddressBookDilog().startForcedUpdate(this);
                break;
            case 1005: // a department notice: open that department in the contacts
                selectTab(1);
                ContactsBuilder.openSearchHistory(this, intent.getStringExtra("departId"));
                break;
            case 1009: // sign in from the Me page: the points page signs the day in
                startActivity(new Intent(this, ServiceBrowserActivity.class).putExtra("app_name", "")
                        .putExtra("url", URLConnect.createHtmlUrl("/h5/integral/integralIndex.html"))
                        .putExtra("hideRight", true));
                break;
            case 1011: // my companies changed
                corpAdapter.setCorps(LoginUtil.parseEnterpriseInfo(null));
                break;
            case 1111: // the workbench is being edited: the drawer stays shut
            case 1112:
                setDrawerLocked(type == 1111);
                break;
            default:
                break;
        }
    }

    /** The messages tab's unread badge; a negative count is counted here first. */
    private void showMessageBadge(int count) {
        final TextView badge = (TextView) findViewById(R.id.home_tab_msg_badge);
        if (count >= 0) {
            showBadge(badge, count);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final int counted = IMService.getUnreadCount(LoginUtil.getMemberID(HomeTabHostAcitivity.this),
                        HomeTabHostAcitivity.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBadge(badge, counted);
                    }
                });
            }
        });
    }

    /** The creator confirmed a scheduled meeting: start it. */
    void videoCreateMeeting(String content) {
        JSONObject meeting = JSON.parseObject(content);
        VideoMeetingUtil.getInstance().joinMeeting(this, meeting.getString("meetId"), meeting.getString("meetingNo"));
    }

    /**
     * Receives ACTION_MEETING: gets a meeting token, then asks the creator to start the meeting
     * or rings the invited member (TokenHttpListener and the classes after it).
     */
    public static class Broad extends BroadcastReceiver {

        final HomeTabHostAcitivity activity;

        Broad(HomeTabHostAcitivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("content");
            if (content != null) {
                MeetingHttpUtil.getInstance().GetToken(new TokenHttpListener(this, content, context));
            }
        }
    }

    private class CorpAdapter extends BaseAdapter {

        private List<EnterpriseInfo> corps = new ArrayList<EnterpriseInfo>();
        private Map<String, Integer> counts = new HashMap<String, Integer>();

        void setCorps(List<EnterpriseInfo> corps) {
            this.corps = corps;
            notifyDataSetChanged();
        }

        void setCounts(List<EnterpriseInfo> corps, Map<String, Integer> counts) {
            this.corps = corps;
            this.counts = counts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return corps.size();
        }

        @Override
        public EnterpriseInfo getItem(int position) {
            return corps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.home_drawer_corp_item, parent, false);
            EnterpriseInfo info = getItem(position);
            ((TextView) view.findViewById(R.id.home_corp_name)).setText(info.getShortName());
            Integer count = counts.get(info.getCorpId());
            showBadge((TextView) view.findViewById(R.id.home_corp_unread), count == null ? 0 : count);
            return view;
        }
    }
}
