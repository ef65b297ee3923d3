/*
 * Shows which group members have and have not read one message. It sends a receipt request over
 * the chat connection, polls the application object for the reply, and lays out each member's
 * avatar and name across two pager pages. Intent extras set the message, group and title before
 * the request is built. A reply with code 0 supplies comma-separated id lists, while a missing
 * reply or any other code falls back to strings kept in MsgRelatedSharedPre. showReceipts builds
 * one CommonLayout page per list, each showing at most 24 members in rows of six until its "more"
 * bar is tapped, with names and avatars taken from the shared memberInfoMap.
 */
package com.bramero.vwechat.ui.im.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.MemberBasicModel;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 消息关注==>消息发送状态界面
 */
@NBSInstrumented
public class MessageRelatedActivity extends BaseActivity {

    ACache mCache;
    /**
     * Per-message store keyed by msgId: it supplies fallback read/unread id strings when the
     * server gives no usable answer, and receives the unread string whenever showReceipts gets a
     * non-empty one.
     */
    MsgRelatedSharedPre msgRelatedPref;

    /**
     * msgId keys both the receipt request and the preference lookups; groupId becomes the
     * request's taskId; groupName only feeds the title bar.
     */
    String msgId;
    String groupId;
    String groupName;

    TextView titleText;
    TextView descView;
    LinearLayout contentLayout;

    LinearLayout tab1Layout;
    LinearLayout tab2Layout;
    TextView readCountView;
    TextView unreadCountView;
    TextView tab1Line;
    TextView tab2Line;

    ViewPager viewPager;

    LoadingDialog loadingDialog;

    /**
     * Member ids parsed from the comma-separated lists; they survive reloads, because a list is
     * only replaced when a new non-empty string arrives.
     */
    private ArrayList<String> readPersons = new ArrayList<String>();
    private ArrayList<String> unReadPersons = new ArrayList<String>();

    /**
     * Page views in pager order: index 0 holds the unread page and index 1 the read page; this
     * same list object is handed to MyPagerAdapter.
     */
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Parallel lists indexed by tab: entry i of tabLayouts pairs with entry i of tabLines and with
     * pager page i in selectTab.
     */
    List<LinearLayout> tabLayouts = new ArrayList<LinearLayout>();
    /**
     * Filled by every CommonLayout through putAll, so entries from both pages accumulate and a
     * repeated id takes the model from the later page.
     */
    List<TextView> tabLines = new ArrayList<TextView>();

    /**
     * 群成员信息姓名和id对应的map
     */
    Map<String, MemberBasicModel> memberInfoMap = new HashMap<String, MemberBasicModel>();

    /**
     * 群成员头像每页展示的个数
     */
    final int pageSize = 24;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MessageRelatedActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_state);

        mCache = ACache.get(this);
        msgRelatedPref = new MsgRelatedSharedPre(ctx);

        // initView must run before initListener and loadReceiptState, since both use descView,
        // which initView looks up; initData comes first so groupName is set before the title is
        // filled.
        initData();
        initView();
        initListener();
        loadReceiptState();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initData() {
        Intent intent = getIntent();

        msgId = StringUtils.defaultIfEmpty(intent.getStringExtra("msg_id"));
        groupId = StringUtils.defaultIfEmpty(intent.getStringExtra("group_id"));
        groupName = StringUtils.defaultIfEmpty(intent.getStringExtra("group_name"));

    }

    private void initListener() {
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Tapping the description reruns the whole request; the view is made visible only after a
        // null result, so this retry is offered only in that case.
        descView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                loadReceiptState();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void initView() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        // Stays hidden until onPostExecute, which reveals it on every outcome.
        contentLayout.setVisibility(View.GONE);

        tab1Layout = (LinearLayout) findViewById(R.id.ll_tab_1);
        readCountView = (TextView) findViewById(R.id.tv_yidu);
        tab1Line = (TextView) findViewById(R.id.tv_tab1_line);
        tab2Layout = (LinearLayout) findViewById(R.id.ll_tab_2);
        unreadCountView = (TextView) findViewById(R.id.tv_weidu);
        tab2Line = (TextView) findViewById(R.id.tv_tab2_line);

        titleText = (TextView) findViewById(R.id.a_topbar_title_text);
        titleText.setText(groupName);
        descView = (TextView) findViewById(R.id.tv_des);

        findViewById(R.id.a_topbar_right_btn).setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // 初始化tab的布局，并且添加点击事件
        tabLayouts.add((LinearLayout) findViewById(R.id.ll_tab_1));
        tabLayouts.add((LinearLayout) findViewById(R.id.ll_tab_2));
        tabLines.add((TextView) findViewById(R.id.tv_tab1_line));
        tabLines.add((TextView) findViewById(R.id.tv_tab2_line));

        for (int i = 0; i < tabLayouts.size(); i++) {
            // Copy the loop index into a final local so each listener captures its own tab number,
            // 0 or 1.
            final int tabIndex = i;
            tabLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    selectTab(tabIndex);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * 点击某个tab的时候，对应的tab颜色变化，下划线标注正在选中tab，并且切换到对应的viewpager
     */
    protected void selectTab(int index) {
        // The selected tab gets a white background and a visible underline; the others go gray
        // with INVISIBLE, which keeps the underline's space so the tabs do not shift.
        for (int i = 0; i < tabLayouts.size(); i++) {
            if (i == index) {
                tabLayouts.get(i).setBackgroundResource(R.color.color_white);
                tabLines.get(i).setVisibility(View.VISIBLE);
            } else {
                tabLayouts.get(i).setBackgroundResource(R.color.color_gray);
                tabLines.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // Page i is shown for tab i, so tab 0 shows the unread page built first in showReceipts.
        viewPager.setCurrentItem(index);
    }

    private void loadReceiptState() {

        // Hide the retry link while a request is in flight.
        descView.setVisibility(View.GONE);

        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
        // Not cancelable: the dialog stays until onPostExecute closes it, which can take up to the
        // 45-second polling limit.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        VWTProtocol.RequestAction.Builder builder = VWTProtocol.RequestAction.newBuilder();
        builder.setType(8);
        Map<String, String> aboutMap = new HashMap<String, String>();
        aboutMap.put("roleId", LoginUtil.getMemberID());
        aboutMap.put("msgId", msgId);
        // A decoded value of 0 sends the raw groupId string as taskId; any other value is sent as
        // its decimal string.
        long taskId = IMGroupUtil.decodeGroupId(groupId);
        if (taskId == 0) {
            aboutMap.put("taskId", groupId);
        } else {
            aboutMap.put("taskId", String.valueOf(taskId));
        }
        String aboutStr = JSON.toJSONString(aboutMap);
        builder.setContent(aboutStr);
        builder.setRequestId(UUID.randomUUID().toString());
        // Clear the shared reply slot before sending, so the poller below cannot pick up a reply
        // left from an earlier request.
        VWeChatApplication.getInstance().setAboutJson(null);
        ChatConnection.getInstance().sendRequestWithContext(this, VWTProtocol.Packet.Head.RequestAction,
                                     builder.build().toByteString());

        // The reply is stored on the application object by other code; this task polls that slot
        // off the UI thread and hands the result to onPostExecute.
        new AsyncTask<Void, Void, VWTProtocol.Response>() {
            @Override
            protected VWTProtocol.Response doInBackground(Void... params) {
                long time = System.currentTimeMillis();
                // 最多等待45秒的回执结果
                while (System.currentTimeMillis() - time <= 45000L) {
                    VWTProtocol.Response aboutJson = VWeChatApplication.getInstance().getAboutJson();
                    if (aboutJson != null) {
                        // Clear the slot after taking the reply so a later load does not reuse it.
                        VWeChatApplication.getInstance().setAboutJson(null);
                        return aboutJson;
                    }

                    if (!NetworkUtils.isConnected(ctx)) {
                        return null;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(VWTProtocol.Response result) {

                // Close the dialog on every outcome before branching.
                loadingDialog.cancel();
                loadingDialog.dismiss();

                // No reply, from a timeout or lost connection: show a toast, reveal the content
                // and the retry text, and render the stored strings instead.
                if (result == null) {
                    showToast("网络连接错误！");
                    contentLayout.setVisibility(View.VISIBLE);
                    descView.setVisibility(View.VISIBLE);

                    String readPs = msgRelatedPref.getReadPersons(msgId);
                    String unReadPs = msgRelatedPref.getUnReadPersons(msgId);
                    showReceipts(readPs, unReadPs);
                    return;
                }

                // Code 0 is success: the UTF-8 body is JSON whose readRoleIds and NoReadRoleIds
                // fields hold comma-separated ids, for example "101,102" giving two members.
                if (result.getResponseCode() == 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    descView.setVisibility(View.GONE);
                    JSONObject object = JSON.parseObject(result.getResponseContent().toStringUtf8());
                    String readPersonStr = object.getString("readRoleIds");
                    String unReadPersonStr = object.getString("NoReadRoleIds");
                    showReceipts(readPersonStr, unReadPersonStr);
                } else {
                    // 请求失败时展示本地保存的回执结果
                    contentLayout.setVisibility(View.VISIBLE);

                    String readPs = msgRelatedPref.getReadPersons(msgId);
                    String unReadPs = msgRelatedPref.getUnReadPersons(msgId);
                    showReceipts(readPs, unReadPs);
                }
            }
        }.execute();
    }

    /**
     * A null or empty string keeps the previous list for that side, so a retry with an empty
     * answer still shows earlier ids. Example: "7,8,9" yields three ids and count text "3"; split
     * keeps inner empty entries, so "7,,9" also counts three.
     */
    protected void showReceipts(String readPsStr, String unReadPsStr) {
        if (!StringUtils.isEmpty(readPsStr)) {
            readPersons.clear();
            readPersons.addAll(Arrays.asList(readPsStr.split(",")));
        }
        if (!StringUtils.isEmpty(unReadPsStr)) {
            unReadPersons.clear();
            unReadPersons.addAll(Arrays.asList(unReadPsStr.split(",")));
            // Only the unread string is written back here.
            msgRelatedPref.saveUnReadPersons(msgId, unReadPsStr);
        }

        readCountView.setText("" + readPersons.size());
        unreadCountView.setText("" + unReadPersons.size());

        // Pages are rebuilt and a new adapter replaces the old one on every call, so repeated
        // loads do not stack pages.
        pageViews.clear();
        pageViews.add(new CommonLayout(R.layout.viewpager_child, unReadPersons));
        pageViews.add(new CommonLayout(R.layout.viewpager_child, readPersons));

        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(pageViews);
        viewPager.setAdapter(mPagerAdapter);

        // Each load returns to tab 0, the unread page.
        selectTab(0);
    }

    /**
     * Serves prebuilt views directly: each page object is the View itself, which is why
     * isViewFromObject compares by identity.
     */
    class MyPagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        public MyPagerAdapter(List<View> pageViews) {
            super();
            this.pageViews = pageViews;
        }

        /**
         * 页面销毁时从容器中移除对应的组件
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem added, so the pager can add it again when the
            // page comes back into range.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * 将对应位置的页面加入container并返回该页面
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * 读与未读人员的展示页面，包含头像和姓名展示。
     */
    class CommonLayout extends LinearLayout {
        private ScrollView scrollView;
        LinearLayout getMoreLayout;
        private ArrayList<String> members = new ArrayList<String>();

        /** 超出首页数量、点击更多后展示的成员 */
        private ArrayList<String> overflowMembers = new ArrayList<String>();
        /**
         * Holds the first pageSize ids only when the list is longer than pageSize; empty
         * otherwise.
         */
        private ArrayList<String> firstPageMembers = new ArrayList<String>();

        /**
         * 读与未读人员的展示页面，包含头像和姓名展示。
         *
         * @param layoutId
         *            引用布局id
         * @param memlist
         *            展示头像的成员列表
         */
        public CommonLayout(int layoutId, ArrayList<String> memlist) {
            super(ctx);
            members.clear();
            // addAll copies the ids, so later clearing of readPersons or unReadPersons does not
            // change this page.
            members.addAll(memlist);
            inflateLayout(layoutId);
        }

        /**
         * 创建一个行布局，宽度均分为6份
         */
        private LinearLayout createRowLayout() {
            // Cells added by fillMemberItems have width 0 and weight 1, so with a weight sum of 6
            // each takes one sixth of the row, even when the row holds fewer than six.
            LinearLayout row = new LinearLayout(ctx);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(mLayoutParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setWeightSum(6); // for six weight
            row.setPadding(5, 5, 5, 5);
            return row;
        }

        private void inflateLayout(int layoutId) {
            FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Inflated with no parent and then attached with match-parent params, which replace
            // the inflated root's own layout params.
            scrollView = (ScrollView) LayoutInflater.from(ctx).inflate(layoutId, null);
            addView(scrollView, mLayoutParams);

            // findViewById on this layout searches only its own children, so it finds the
            // container inside this page, not another page's; removeAllViews drops anything the
            // layout file put there.
            final LinearLayout userContainer = (LinearLayout) findViewById(R.id.user_in_receipt);
            userContainer.removeAllViews();
            getMoreLayout = (LinearLayout) findViewById(R.id.ll_get_more);
            // The more bar appends overflowMembers once and then hides itself, so it cannot add
            // the same rows twice.
            getMoreLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    fillMemberItems(userContainer, overflowMembers, true);
                    getMoreLayout.setVisibility(View.GONE);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // Names and avatars for this page are fetched before any cell is built, since
            // fillMemberItems reads memberInfoMap.
            memberInfoMap.putAll(new WeixinService().getMemberInfoNameVSId(members));

            // 最多展示pageSize个头像，多余的放到更多中继续展示
            if (members.size() > pageSize) {
                firstPageMembers.addAll(members.subList(0, pageSize));
                overflowMembers.addAll(members.subList(pageSize, members.size()));
                fillMemberItems(userContainer, firstPageMembers, false);
                getMoreLayout.setVisibility(View.VISIBLE);
            } else {
                fillMemberItems(userContainer, members, false);
                getMoreLayout.setVisibility(View.GONE);
            }
        }

        /**
         * 根据传入的members，进行组装头像布局
         *
         * @param memberLayout
         *            展示所在的总布局
         * @param members
         *            展示的头像集合，如需展示剩余部分，则通过isOverflow标签，进行索引的定位
         * @param isOverflow
         *            是否需要展示剩余未展示出来的部分
         */
        protected void fillMemberItems(LinearLayout memberLayout, ArrayList<String> members, boolean isOverflow) {
            // Placeholder replaced at i = 0 before first use; an empty list adds no rows.
            LinearLayout row = new LinearLayout(ctx);// 记录当前行
            for (int i = 0; i < members.size(); i++) {
                // 每6个member一行展示，需要重新new一个行用来装载
                if (i % 6 == 0) {
                    row = createRowLayout();
                    if (isOverflow) {
                    	memberLayout.addView(row, (i + pageSize) / 6);
                    } else {
                        memberLayout.addView(row, i / 6);
                    }
                }

                RelativeLayout userView = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.message_read_item,
                                                                                            null);
                LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
                userView.setLayoutParams(lparams);
                // The tag is the index within the list passed in, which in overflow mode counts
                // from the start of overflowMembers.
                userView.setTag(i);

                try {
                    // i % 6 is the cell's slot in the row; if the row rejects that index, the
                    // member is skipped and no name or head is set.
                    row.addView(userView, i % 6);
                } catch (IndexOutOfBoundsException e) {
                    continue;
                }

                String name = "";
                String defaultBackground = "0";
                String defaultName = "未知";// 如果在群成员列表中没找到，则展示默认未知
                // Ids missing from memberInfoMap get the default head and the name 未知.
                MemberBasicModel mbm = memberInfoMap.get(members.get(i));
                // Relies on message_read_item's child order: image at 0, name text at 1.
                ImageView headIcon = (ImageView) userView.getChildAt(0);
                if (mbm == null) {
                    DefaultHeadUtil.getInstance().showNamedDefaultHead(defaultBackground, defaultName, headIcon);
                    name = defaultName;
                } else {
                    name = mbm.getMemberName();
                    // The default head is set first and replaced only when the member has a
                    // non-empty avatar string.
                    DefaultHeadUtil.getInstance().showDefaultHead(mbm.getMemberId(), headIcon);
                    if (!StringUtils.isEmpty(mbm.getAvatar())) {
                        HeadIconLoader.getInstance().loadAvatar(mbm.getAvatar(), headIcon);
                    }
                }
                ((TextView) userView.getChildAt(1)).setText(name);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Passes every key straight to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Lifecycle overrides wrap the superclass calls in the tracing library's begin and end
        // hooks; onStop only reports the stop.
        NBSAppInstrumentation.activityRestartBeginIns(MessageRelatedActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MessageRelatedActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MessageRelatedActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MessageRelatedActivity.class.getName());
        super.onStop();
    }

}
