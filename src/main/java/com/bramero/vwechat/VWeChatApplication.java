package com.bramero.vwechat;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.bramero.emotionpage.emview.util.presetEmoji;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.migushanpao.service.MailJobSchedulerService;
import com.bramero.vwechat.model.CorpModel;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.hanlder.NotifyMessageHandler;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.sqlcipher.SqlcipherUtil;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.serverno.model.AppInfo;
import com.bramero.vwechat.ui.im.workCircle.model.WorkModel;
import com.bramero.vwechat.ui.setting.IMDao;
import com.bramero.vwechat.ui.setting.subscribe.util.Item;
import com.bramero.vwechat.ui.theother.NewsInRemindBean;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.bramero.vwechat.util.URLConnect;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: the one instance every part reaches through getInstance()/getApplication()/
 * getApp(), holding the state the screens share while the process lives (session id, shared
 * content waiting to be sent, avatars, app lists and flags).
 */
public class VWeChatApplication extends Application {

    /** The package id of the "O了" (OLE) edition; any other package is the VWT edition. */
    private static final String OLE_PACKAGE = "com.bramero.ochat";

    /** Job id of the mail polling job. */
    public static final int MailJobCode = 1001;

    private static VWeChatApplication instance;

    /** Faces on one page of the face panel; the next cell is the delete key. */
    public final int BASICFACE_NUM = 20;

    public LayoutInflater inflater;

    /** Parameters of each H5 app, by app id (a page opened without one asks for the null key). */
    public final Map<String, String[]> html5Param = Collections.synchronizedMap(new HashMap<String, String[]>());

    /** Avatar URL by member id. */
    public final Map<String, String> avatarMap = new ConcurrentHashMap<String, String>();

    /** Ids of members activated while the address book was not loaded. */
    public final List<String> activityidList = new ArrayList<String>();

    /** Ids of apps the user removed. */
    public final List<String> delAPPList = new ArrayList<String>();

    /** The company's permissions (request 6011), by key. */
    public final Map<String, CorpModel> corpMap = new ConcurrentHashMap<String, CorpModel>();

    /** Service numbers parsed from an app list JSON, by that JSON. */
    public final Map<String, List<AppInfo>> mapPreset = new ConcurrentHashMap<String, List<AppInfo>>();

    /** Workbench apps that log in for the user. */
    public final List<WorkModel> byLoginList = new ArrayList<WorkModel>();

    /** The subscribable apps. */
    public final List<Item> byItemList = new ArrayList<Item>();

    /** Offline message packets waiting for OfflineMsgService; it removes them while iterating. */
    public final List<CustomPacket> allOfflineMsg = new CopyOnWriteArrayList<CustomPacket>();

    /** The last history-message packet and heartbeat reply, taken by ChatUtil. */
    public CustomPacket allHisMsg;
    public VWTProtocol.Response heartBeat;

    public boolean isBack;
    /** A fresh start: the gesture password is asked before the app is used (cleared by a login, an unlock, or no gesture). */
    public boolean isAuto = true;
    public boolean isGoon;

    /** The work-circle post being written and the reply being written, kept across screens. */
    public WorkCircleInfo cacheInfo;
    public ReplyInfo relyinfo;

    private String sessionId;
    private String userName;
    private String mCookie;
    private String installPath;
    private Intent shareIntent;
    private boolean goBack;
    private boolean needBack;
    private boolean needDialog = true;
    private boolean corpAppList;
    private boolean contactCacheEnabled = true;
    private int loginState;

    /** Pictures picked for sharing: thumbnail paths and the files behind them. */
    private final List<String> mShareMsgImgThumbs = new ArrayList<String>();
    private final List<String> mShareMsgImgTmps = new ArrayList<String>();

    /** Upload results by message uuid. */
    private final Map<String, String> sendInfo = new HashMap<String, String>();

    private final List<Activity> activities = new ArrayList<Activity>();

    /** The screen last come to the front (a tab's host, not the tab), while it lives. */
    private Activity frontActivity;

    /** A message being forwarded or shared into a chat. */
    private ChatEntity mShareMsg;

    /** The reply to a read-receipt request, taken by MessageRelatedActivity. */
    private VWTProtocol.Response aboutJson;

    private SharePreferenceUtil spUtil;
    private String spUtilLN;

    private SQLiteDatabase sqliteInstance;

    public static VWeChatApplication getInstance() {
        return instance;
    }

    public static VWeChatApplication getApplication() {
        return instance;
    }

    public static VWeChatApplication getApp() {
        return instance;
    }

    /** True when the device runs the given API level or later. */
    public static boolean isMethodsCompat(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }

    /** The name of the process this code runs in, or the package name when it can't be read. */
    public static String getCurProcessName(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String name = reader.readLine();
            if (name != null) {
                name = name.trim().replace("\u0000", "");
                if (name.length() > 0) {
                    return name;
                }
            }
        } catch (Exception ignored) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return context.getPackageName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        inflater = LayoutInflater.from(this);
        com.raizlabs.android.dbflow.config.FlowManager.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Unseen mail that the background check (MailJobSchedulerService) stored is notified.
        BroadcastReceiver mailReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EmailBean[] mails = new Gson().fromJson(intent.getStringExtra("data"), EmailBean[].class);
                if (mails == null) {
                    return;
                }
                NotifyMessageHandler.getInstance().initialize(getApplicationContext());
                for (EmailBean mail : mails) {
                    if (mail.isNews()) {
                        NotifyMessageHandler.getInstance().queueNotify(R.drawable.icon_v, mail.getFrom(), mail.getSubject(), "", LoginUtil.getMemberID());
                    }
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mailReceiver, new IntentFilter(MailJobSchedulerService.ACTION_NEW_MAIL), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mailReceiver, new IntentFilter(MailJobSchedulerService.ACTION_NEW_MAIL));
        }
        com.bramero.vwechat.ui.im.webUtils.WebLibraryInit.getInstant();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (!activity.isChild()) {
                    frontActivity = activity;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (frontActivity == activity) {
                    frontActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /** The screen in front, or null. */
    public Activity getFrontActivity() {
        return frontActivity;
    }

    /** True in the OLE edition. */
    public boolean oleFilter() {
        return oleFilter(this);
    }

    public boolean oleFilter(Context context) {
        return OLE_PACKAGE.equals(context.getPackageName());
    }

    /** Gives each edition its own preference file: the OLE edition's names end in "_OLE". */
    public String checkToOle(String name) {
        return oleFilter() ? name + "_OLE" : name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getmCookie() {
        return mCookie;
    }

    public void setmCookie(String mCookie) {
        this.mCookie = mCookie;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    /** Content another app shared while no one was logged in; sent once the user logs in. */
    public Intent getShareIntent() {
        return shareIntent;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    /** True once the app went to the background (Home or recent apps). */
    public boolean isGoBack() {
        return goBack;
    }

    /** Turning the flag on records when (ACache GO_BACK_TIME, read to ask the gesture again). */
    public void setGoBack(boolean goBack) {
        if (goBack && !this.goBack) {
            ACache.get(this).put("GO_BACK_TIME", String.valueOf(System.currentTimeMillis()));
        }
        this.goBack = goBack;
    }

    public void setNeedBack(boolean needBack) {
        this.needBack = needBack;
    }

    public void setAuto(boolean auto) {
        this.isAuto = auto;
    }

    /** The IM login result: 1 while logging in or logged in. */
    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    /** Whether an update prompt may be shown now. */
    public boolean isNeedDialog() {
        return needDialog;
    }

    public void setNeedDialog(boolean needDialog) {
        this.needDialog = needDialog;
    }

    /** Whether the company app list is being fetched. */
    public boolean isCorpAppList() {
        return corpAppList;
    }

    public void setCorpAppList(boolean corpAppList) {
        this.corpAppList = corpAppList;
    }

    public boolean isContactCacheEnabled() {
        return contactCacheEnabled;
    }

    public List<String> getmShareMsgImgThumbs() {
        return mShareMsgImgThumbs;
    }

    public List<String> getmShareMsgImgTmps() {
        return mShareMsgImgTmps;
    }

    public void addmShareMsgImgs(String thumb, String tmp) {
        mShareMsgImgThumbs.add(thumb);
        mShareMsgImgTmps.add(tmp);
    }

    public void clearmShareMsgImgs() {
        mShareMsgImgThumbs.clear();
        mShareMsgImgTmps.clear();
    }

    public ChatEntity getmShareMsg() {
        return mShareMsg;
    }

    public void setmShareMsg(ChatEntity mShareMsg) {
        this.mShareMsg = mShareMsg;
    }

    public VWTProtocol.Response getAboutJson() {
        return aboutJson;
    }

    public void setAboutJson(VWTProtocol.Response aboutJson) {
        this.aboutJson = aboutJson;
    }

    /** The message reminder settings (ring, sound, vibration), as stored. */
    public NewsInRemindBean getNewsInRemindBean() {
        return IMDao.getInstance().getNewsInRemind();
    }

    /** The preferences of the logged-in user. */
    public synchronized SharePreferenceUtil getSpUtil() {
        String ln = LoginUtil.getLN(this);
        if (spUtil == null || !ln.equals(spUtilLN)) {
            spUtil = new SharePreferenceUtil(this, checkToOle("SharePreferenceUtil_" + ln));
            spUtilLN = ln;
        }
        return spUtil;
    }

    /** The logged-in user's address-book database, opened on first use. */
    public synchronized SQLiteDatabase getSqliteInstance() {
        if (sqliteInstance == null || !sqliteInstance.isOpen()) {
            setSqliteInstance();
        }
        return sqliteInstance;
    }

    /** (Re)opens the address-book database of the user now logged in. */
    public synchronized void setSqliteInstance() {
        if (sqliteInstance != null && sqliteInstance.isOpen()) {
            sqliteInstance.close();
        }
        SQLiteDatabase.loadLibs(this);
        java.io.File file = getDatabasePath(URLConnect.getSqliteName(this));
        file.getParentFile().mkdirs();
        sqliteInstance = SQLiteDatabase.openOrCreateDatabase(file, SqlcipherUtil.getKey(this), null);
        com.bramero.vwechat.ui.address.weixin.db.AddressBookTables.create(sqliteInstance);
    }

    /** The preset faces: code as it travels in message text, and its picture. */
    public Map<String, Integer> getmFaceMap() {
        return presetEmoji.getInstance().getmFaceMap();
    }

    public Map<String, String> getSendInfo() {
        return sendInfo;
    }

    public void addSendInfo(String uuid, String value) {
        sendInfo.put(uuid, value);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Closes the screens registered with addActivity. */
    public void exit() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
