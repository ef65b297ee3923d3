/*
 * Hosts the address-book tab inside a parent tab activity. It embeds one child activity's window
 * as the single page of a ViewPager and switches its top bar between title, search, edit and
 * update modes in response to clicks and broadcasts. onCreate registers a receiver for two actions
 * and reads an offline flag, then calls initViews before initPager, which wires the pager
 * listeners, builds the page list and binds the two tab buttons; onDestroy unregisters the
 * receiver. Sync and back-key requests go out as local broadcasts with a type extra, while search
 * and edit requests go to the child page as global broadcasts.
 */
package com.bramero.vwechat.ui.address;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.adpater.MyDownloadDialog;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.view.UserHeadUtil;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

/**
 * View fields are looked up once in initViews. initDone is set by initPager and decides whether
 * setupPages embeds the child activity and whether page selection restyles the tab buttons.
 * Several paths cast getParent() to HomeTabHostAcitivity, so this activity must be hosted by one.
 */
@NBSInstrumented
public class AddressMainActivity extends ActivityGroup
{

    private ViewPager 		pager;//页卡内容
    private TextView 		unreadText;
    private ImageView 		headImage;
    private RelativeLayout 	headLayout;
    private LinearLayout updateLayout;//更新
    private LinearLayout editLayout;//编辑
    LinearLayout 			topSearchLayout;
    /**
     * titleLayout and searchBarLayout are shown one at a time: opening search hides the title bar,
     * and closing search, by the back control or the Back key, restores it.
     */
    RelativeLayout 			titleLayout;
    RelativeLayout 			searchBarLayout;
    LinearLayout 			topBackLayout;
    private TextView 		titleText;//页卡头标
    private EditText 		searchText;
    private Button privateButton;//私人按钮
    private Button enterpriseButton;//企业按钮
    private Button deleteButton;
    /**
     * Each setupPages call replaces this with a new list, and the adapter reads the field
     * directly, so getCount always reflects the newest list.
     */
    private ArrayList<View> pageViews;

    private ImageView		updateImage;
    private ImageView		addContactImage;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; both actions in filter
     * reach this one receiver.
     */
    private Broad 			receiver;
    private WeixinService 	weixinService;
    private IntentFilter 	filter;

    /**
     * messageHandler and dismissDialog read this field, and both check it for null and for being
     * shown before touching it.
     */
    MyDownloadDialog downloadDialog;

    private boolean initDone;
    /**
     * Read once in onCreate from the OFFLINE_INFO preferences; it is false when the key is absent.
     */
    boolean offline;

    private ACache cache;


    /**
     * Any request code is accepted. A RESULT_OK, such as from the contact selector started with
     * request code 1, triggers a sync broadcast, and any other result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            sendSyncBroadcast();
        }
    }

    /**
     * 初始化方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Tracing starts before super.onCreate, so everything up to activityCreateEndIns,
        // including layout inflation, falls inside the trace.
        NBSTraceEngine.startTracing(AddressMainActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_main);

        receiver = new Broad();
        weixinService = new WeixinService(this);
        // The V2 action carries head-image and badge updates. Intents on the other action are
        // dispatched in Broad by their numeric type extra.
        filter = new IntentFilter(
                "com.bramero.voipapp9");
        filter.addAction("com.bramero.vwechat.V2");
        registerReceiver(receiver, filter);
        cache = ACache.get(this);
        offline = getSharedPreferences("OFFLINE_INFO", Context.MODE_PRIVATE).getBoolean("isOffline", false);
        // initViews must run before initPager, because initPager and the receiver use the buttons,
        // layouts and pager that it looks up; run in the other order, they would find null fields.
        initViews();
        initPager();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 解注册广播
     */
    @Override
    protected void onDestroy()
    {
        // Pairs with the registerReceiver in onCreate, so the receiver does not outlive this
        // activity.
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first Back event is handled, and key repeats from a held key are ignored. In
        // both branches the key is consumed, so Back never finishes this activity directly.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0)
        {

            // While the search bar is open, Back clears the query and returns to the title bar
            // instead of leaving the tab.
            if (searchBarLayout.getVisibility() == View.VISIBLE)
            {
                searchText.setText("");
                titleLayout.setVisibility(View.VISIBLE);
                searchBarLayout.setVisibility(View.GONE);
                return true;
            }
            else
            {
                // Otherwise the exit is handed to listeners of type 2 on the local V1 action.
                Intent intent =new Intent("com.bramero.vwechat.V1");
                intent.putExtra("type", 2);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        // Unlocks the parent's drawer each time this tab resumes.
        NBSAppInstrumentation.activityResumeBeginIns(AddressMainActivity.class.getName());
        ((HomeTabHostAcitivity)getParent()).setDrawerLocked(false);
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Created as a field during construction, so it runs on the main thread. Message 99 adds arg1
     * percent to the download dialog's progress, and message 10 reports that the network is
     * unavailable.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 99:
                    if (downloadDialog != null && downloadDialog.isShowing())
                    {

                        int progress = downloadDialog.getProgress();

                        // Progress is capped at 100. With progress 95 and arg1 10, temp is 105 and
                        // the dialog is set to 100; with arg1 3 it becomes 98.
                        int temp = progress + msg.arg1;
                        if (temp >= 100)
                            downloadDialog.updateProgress(100);
                        else
                            downloadDialog.updateProgress(temp);
                    }
                    break;
                // The update button sends this when its network check fails; any open download
                // dialog is closed before the toast is shown.
                case 10:
                    dismissDialog();
                    UIHelper.showToast(AddressMainActivity.this, "当前网络不可用，请恢复网络后重试！");
                default:
                    break;
            }
        }
    };

    /**
     * Looks up the views and attaches the click listeners. The tab buttons are styled here with
     * the enterprise button selected, but setupPages later hides both.
     */
    private void initViews()
    {
        editLayout = (LinearLayout)findViewById(R.id.btn_edit);
        privateButton = (Button) findViewById(R.id.private1button);
        updateLayout = (LinearLayout) findViewById(R.id.ll_upadte);
        enterpriseButton = (Button) findViewById(R.id.qiyebutton);
        deleteButton = (Button) findViewById(R.id.ll_deletes);
        enterpriseButton.setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.detail_title);

        View v = new View(this);
        v.setBackgroundColor(0);

        pager = (ViewPager)findViewById(R.id.pager);//得到viewpager对象
        Resources resources = getResources();
        privateButton.setBackgroundResource(R.drawable.add_3_normal);
        enterpriseButton.setBackgroundResource(R.drawable.add_1_press);
        enterpriseButton.setTextColor(resources
                .getColor(R.color.jtl_bg));
        privateButton.setTextColor(resources.getColor(R.color.white));

        topSearchLayout = (LinearLayout)findViewById(R.id.ll_topsearch);
        titleLayout 	= (RelativeLayout)findViewById(R.id.rl_top11);
        searchBarLayout = (RelativeLayout)findViewById(R.id.rl_top_im2);
        topBackLayout 	= (LinearLayout)findViewById(R.id.ll_topimback);
        searchText 		= (EditText)findViewById(R.id.search_text);
        // Opening search first tells the child page through type 1002 on its action. It then swaps
        // the title bar for the search bar and forces the soft keyboard open on the search field.
        topSearchLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent =new Intent("com.bramero.WeixinAddressActivity");
                intent.putExtra("type", 1002);
                sendBroadcast(intent);
                titleLayout.setVisibility(View.GONE);
                searchBarLayout.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Closing search clears the query, restores the title bar and hides the keyboard using the
        // search field's window token.
        topBackLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                searchText.setText("");
                titleLayout.setVisibility(View.VISIBLE);
                searchBarLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(),0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        headLayout		= (RelativeLayout) findViewById(R.id.top_bar_head_rl);
        headLayout.setVisibility(View.VISIBLE);
        headImage 		= (ImageView) findViewById(R.id.top_bar_head_iv);
        unreadText		= (TextView)findViewById(R.id.unread_tv);
        // Tapping the head image opens the parent's drawer.
        headImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ((HomeTabHostAcitivity)getParent()).openDrawer();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The head image and unread badge are filled once here; V2 broadcasts of type 17, 18 and
        // 19 refresh them later.
        UserHeadUtil.loadUserHead(headImage);
        ((HomeTabHostAcitivity)getParent()).postUnreadRefresh(unreadText);
        updateImage = (ImageView) findViewById(R.id.iv_update);
        addContactImage = (ImageView) findViewById(R.id.iv_add_general_contact);
        // One control serves two modes. When the update icon is visible it requests a sync, and
        // when the add-contact icon is visible it opens the selector. With neither icon visible, a
        // click does nothing.
        updateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                //检查网络可用
                if (updateImage.getVisibility() == View.VISIBLE)
                {
                    if (offline)
                    {
                        updateImage.setVisibility(View.GONE);
                    }
                    else
                    {
                        updateImage.setVisibility(View.VISIBLE);
                    }
                    // Without a network the sync is skipped and message 10 shows the toast. The
                    // instrumentation exit is called before the early return so that every enter
                    // is paired with an exit.
                    if (!NetworkUtils.isAvailable(AddressMainActivity.this))
                    {
                        messageHandler.sendEmptyMessage(10);
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    sendSyncBroadcast();
                }
                else if (addContactImage.getVisibility() == View.VISIBLE)
                {
                    // The selector result comes back through onActivityResult, which syncs only on
                    // RESULT_OK.
                    Intent intent = new Intent(AddressMainActivity.this, AddressMainSelectorActivity.class);
                    intent.putExtra("isAddGeneralContact", true);
                    intent.putExtra("hideGroup", true);
                    startActivityForResult(intent, 1);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Holds the last position reported by onPageSelected.
     */
    int pageIndex = 0;
    /**
     * initPager can run again on a type 6 broadcast. Both calls here are setters, so repeated runs
     * replace the page-change and edit listeners rather than stacking them.
     */
    private void initPagerListeners()
    {
        pager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
        editLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Edit toggles the child page through type 1 on its action. The head layout is
                // hidden while the edit control is visible and shown otherwise, and the search
                // text is cleared.
                Intent intent =new Intent("com.bramero.WeixinAddressActivity");
                intent.putExtra("type", 1);
                sendBroadcast(intent);
                if (editLayout.getVisibility() == View.VISIBLE)
                {
                    headLayout.setVisibility(View.GONE);
                }
                else
                {
                    headLayout.setVisibility(View.VISIBLE);
                }
                searchText.setText("");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Builds a new page list. With initDone set, it starts the child activity under the id
     * EnterpriseActivity and uses its decor view as the only page.
     */
    private void setupPages()
    {
        pageViews = new ArrayList<View>();
        Intent intent =new Intent(AddressMainActivity.this, WeixinAddressActivity.class);
        overridePendingTransition(R.anim.push_in,R.anim.push_out);
        // initPager sets initDone before calling this, so on that path the else branch is not
        // taken. Both branches hide the two tab buttons.
        if(initDone)
        {

            privateButton.setVisibility(View.GONE);
            enterpriseButton.setVisibility(View.GONE);
            pageViews.add(getLocalActivityManager().startActivity(
                    "EnterpriseActivity", intent).getDecorView());
            overridePendingTransition(R.anim.push_in,R.anim.push_out);
        }
        else
        {

            privateButton.setVisibility(View.GONE);
            enterpriseButton.setVisibility(View.GONE);
        }
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("通讯录");

        // An adapter is set only when a page was added; otherwise the pager is left as it was.
        if(pageViews != null && !pageViews.isEmpty())
            pager.setAdapter(new MyPagerAdapter());
    }

    /**
     * The private button selects page 1 and the enterprise button page 0, and each click restyles
     * both buttons so only one looks pressed. With a single page, the pager clamps
     * setCurrentItem(1) to page 0.
     */
    private void bindTabListeners()
    {
        privateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                privateButton.setBackgroundResource(R.drawable.add_3_press);
                enterpriseButton.setBackgroundResource(R.drawable.add_1_normal);
                Resources resources = getResources();
                enterpriseButton.setTextColor(resources.getColor(R.color.white));
                privateButton.setTextColor(resources.getColor(R.color.jtl_bg));
                pager.setCurrentItem(1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        enterpriseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                privateButton.setBackgroundResource(R.drawable.add_3_normal);
                enterpriseButton.setBackgroundResource(R.drawable.add_1_press);
                Resources resources = getResources();
                privateButton.setTextColor(resources.getColor(R.color.white));
                enterpriseButton.setTextColor(resources.getColor(R.color.jtl_bg));
                pager.setCurrentItem(0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Asks listeners of the local V1 action for type 258 and includes the application's package
     * name. It is sent by the update control and after a selector result of RESULT_OK.
     */
    private void sendSyncBroadcast()
    {
        Intent mIntent = new Intent(
                "com.bramero.vwechat.V1");
        mIntent.putExtra("packageName", VWeChatApplication
                .getApplication().getPackageName());
        mIntent.putExtra("type", 258);
        LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
    }

    /**
     * Dispatches first on the action and then on the int extra type, which defaults to 0, so an
     * intent without a type matches no branch on either path. The same number can mean different
     * things: 17 on V2 refreshes the head, while 17 on the other action switches to edit mode.
     */
    public class Broad extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("com.bramero.vwechat.V2"
                    .equals(intent.getAction()))
            {
                // On V2, 17 refreshes both the head image and the badge, 18 only the badge, and 19
                // only the head. otherCount defaults to -1 when the extra is missing.
                if(intent.getIntExtra("type", 0)==17)
                {
                    UserHeadUtil.loadUserHead(headImage);
                    ((HomeTabHostAcitivity)getParent()).updateLeftBadge(unreadText, intent.getIntExtra("otherCount", -1));
                }else if(intent.getIntExtra("type", 0)==18){
                    ((HomeTabHostAcitivity)getParent()).updateLeftBadge(unreadText, intent.getIntExtra("otherCount", -1));
                }
                else if(intent.getIntExtra("type", 0)==19){
                    UserHeadUtil.loadUserHead(headImage);
                }

            }
            else if (intent.getIntExtra("type", 0) == 10)
            {
                // Type 10 shows a company picker built from the temp string array. Choosing entry
                // which broadcasts that index as the type on the voipapp20 action.
                final String[] temp = intent.getStringArrayExtra("temp");
                final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(AddressMainActivity.this);
                builder.setTitle("选择企业");
                builder.setItems(temp, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent =new Intent("com.bramero.voipapp20");
                        intent.putExtra("type", which);
                        sendBroadcast(intent);
                    }
                });
                AlertDialog dialog = builder.create();
                // The picker can be dismissed without choosing, in which case nothing is
                // broadcast.
                dialog.setCancelable(true);
                dialog.show();
            }
            else if (intent.getIntExtra("type", 0) == 5)
            {
                // Type 5 resets the tab styling to the enterprise button and selects page 0, the
                // same as clicking that button.
                privateButton.setBackgroundResource(R.drawable.add_3_normal);
                enterpriseButton.setBackgroundResource(R.drawable.add_1_press);
                Resources resources = getResources();
                privateButton.setTextColor(resources
                        .getColor(R.color.white));
                enterpriseButton.setTextColor(resources.getColor(R.color.jtl_bg));
                pager.setCurrentItem(0);
            }
            else if (intent.getIntExtra("type", 0) == 6)
            {
                // Type 6 rebuilds the pager through initPager, which creates a new page list and
                // replaces the listeners.
                initPager();
            }
            else if(intent.getIntExtra("type", 0) == 12)
            {
                messageHandler.sendEmptyMessage(8);
            }
            else if(intent.getIntExtra("type", 0) == 13)
            {
                messageHandler.sendEmptyMessage(9);
            }
            else if(intent.getIntExtra("type", 0) == 1005)
            {
                ((HomeTabHostAcitivity)getParent()).selectTab(1);
                // Type 1005 selects tab 1 in the parent. It then forwards type 1005 and the
                // department id, passed through StringUtils.defaultIfEmpty, to the child page's
                // action.
                Intent intent1 = new Intent("com.bramero.WeixinAddressActivity");
                intent1.putExtra("type", intent.getIntExtra("type", 0));
                intent1.putExtra("departId", StringUtils.defaultIfEmpty(intent.getStringExtra("departId")));
                sendBroadcast(intent1);
            }
            else if (intent.getIntExtra("type", 0) == 16)
            {
                // Type 16 returns to browse mode. The edit control is made INVISIBLE, so it keeps
                // its space, while the head and update controls are shown with the update icon in
                // place of the add-contact icon.
                editLayout.setVisibility(View.INVISIBLE);
                headLayout.setVisibility(View.VISIBLE);
                updateLayout.setVisibility(View.VISIBLE);
                addContactImage.setVisibility(View.GONE);
                updateImage.setVisibility(View.VISIBLE);
            }
            else if (intent.getIntExtra("type", 0) == 17)
            {
                // Type 17 switches to edit mode. The add-contact control is offered only when the
                // corpId extra equals the logged-in corp id; a missing extra compares unequal,
                // because equals(null) returns false.
                headLayout.setVisibility(View.INVISIBLE);
                editLayout.setVisibility(View.VISIBLE);
                updateImage.setVisibility(View.GONE);
                if (LoginUtil.getCorpID().equals(intent.getStringExtra("corpId")))
                {
                    addContactImage.setVisibility(View.VISIBLE);
                    updateLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    addContactImage.setVisibility(View.GONE);
                    updateLayout.setVisibility(View.GONE);
                }
            } else if (intent.getIntExtra("type", 0) == -1) {
                // Type -1 sends type 2 on the local V1 action, the same signal that Back sends
                // when search is closed.
                Intent intent1 = new Intent("com.bramero.vwechat.V1");
                intent1.putExtra("type", 2);
                LocalBroadcastManager.getInstance(AddressMainActivity.this).sendBroadcast(intent1);
            }
        }
    }

    /*
     * 初始化ViewPager
     */
    public void initPager()
    {
        // initDone is set first because setupPages and onPageSelected check it. Then the
        // listeners, the pages and the tab buttons are set up, in that order, and page 0 is
        // selected.
        initDone = true;
        initPagerListeners();
        setupPages();
        bindTabListeners();
        pager.setCurrentItem(0);
    }

    void dismissDialog()
    {
        // Guarded so that a call with no dialog, or with a dialog not showing, does nothing; when
        // the dialog is showing, both dismiss and cancel are called on it.
        if (this.downloadDialog != null && this.downloadDialog.isShowing())
        {
            downloadDialog.dismiss();
            downloadDialog.cancel();
        }
    }

    /**
     * 页卡切换监听
     */
    @NBSInstrumented
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            NBSActionInstrumentation.onPageSelectedEnter(position,this);
            // The index is recorded before the initDone check, so it is updated even when no
            // restyling happens.
            pageIndex = position;
            if (initDone)
            {
                // Page 0 styles the enterprise button as selected and page 1 the private button,
                // and the delete button is hidden on both. Any other position changes only
                // pageIndex.
                if (position == 0)
                {
                    privateButton.setBackgroundResource(R.drawable.add_3_normal);
                    enterpriseButton.setBackgroundResource(R.drawable.add_1_press);
                    Resources resources = getResources();
                    privateButton.setTextColor(resources
                            .getColor(R.color.white));
                    enterpriseButton.setTextColor(resources
                            .getColor(R.color.jtl_bg));
                    deleteButton.setVisibility(View.GONE);
                }else if (position == 1)
                {
                    privateButton.setBackgroundResource(R.drawable.add_3_press);
                    enterpriseButton
                            .setBackgroundResource(R.drawable.add_1_normal);
                    Resources resources = getResources();
                    enterpriseButton.setTextColor(resources
                            .getColor(R.color.white));
                    privateButton.setTextColor(resources
                            .getColor(R.color.jtl_bg));
                    deleteButton.setVisibility(View.GONE);
                }
            }

            NBSActionInstrumentation.onPageSelectedExit();
        }
    }

    /**
     * 定义适配器
     */
    private class MyPagerAdapter extends PagerAdapter
    {
        /**
         * Removes the view stored at this position from the pager, and returns early when the list
         * is null or empty.
         */
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            if(pageViews == null || pageViews.isEmpty())
                return;
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public void finishUpdate(View container)
        {
        }

        @Override
        public int getCount()
        {
            // Reads the current pageViews, so a rebuilt list changes the count without creating a
            // new adapter.
            return pageViews.size();
        }

        /**
         * Adds the stored view at child index 0 and returns that same view as the page key, which
         * isViewFromObject then matches.
         */
        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Pages are matched by identity, since each key is the page view itself.
            return view == (object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
        }

        /**
         * No state is saved and restoreState ignores its input, so after a restore the pager
         * rebuilds its pages from pageViews.
         */
        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View container)
        {
        }
    }

    @Override
    public void onRestart() {
        // Instrumentation hooks bracket super.onRestart.
        NBSAppInstrumentation.activityRestartBeginIns(AddressMainActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // Reports the start to the application state monitor before super.onStart, then closes the
        // start trace.
        NBSApplicationStateMonitor.getInstance().activityStarted(AddressMainActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // Reports the stop to the application state monitor before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(AddressMainActivity.class.getName());
        super.onStop();
    }
}
