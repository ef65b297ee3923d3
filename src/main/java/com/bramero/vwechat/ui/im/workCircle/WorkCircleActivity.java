/*
 * Runs the work-circle feed screen. It loads pages of posts from the server into
 * WorkCircleListView through WorkCircleListAdapter, and lets the user like, unlike, comment on,
 * reply to and delete posts, or start a new post from the camera or album. Network work runs in
 * AsyncTask subclasses: each doInBackground sends a form through HttpUtil.requestNormal and stores
 * response_code and response_desc in shared fields, and the matching onPostExecute reads them
 * back. Task results and broadcasts are applied to workCircleList and then shown through
 * fillToAdapter, which copies it into displayList for the adapter. Several steps run only when
 * getClass() is exactly this class. A detail-screen instance hands changed posts to
 * VWeChatApplication.cacheInfo through setInfoDeleted, and onResume applies them.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.adapter.workCircle.WorkCircleListAdapter;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.entity.RemindInfo;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.entity.SecretInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.netty.model.WorkCircleReply;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.workCircle.publish.view.PostTalkActivity;
import com.bramero.vwechat.util.Data;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.MyEditText;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.Toast;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.widget.FaceView;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.bramero.vwechat.view.UserHeadUtil;
import com.bramero.vwechat.work.beach.model.WorkRemindModel;
import com.rennodor.component.album.Album;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作圈列表界面
 */
@NBSInstrumented
public class WorkCircleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        WorkCircleListView.OnRefreshListener, AbsListView.OnScrollListener, View.OnLongClickListener
{
    /**
     * Master list of loaded posts in the order the server returned them. requestDetail reads its
     * first and last entries to build refresh and load-more requests, and selectedPosition indexes
     * into it. It is written from FindCircleAsync's background thread and the receiver's worker
     * threads as well as from the main thread.
     */
    protected ArrayList<WorkCircleInfo> workCircleList = new ArrayList<WorkCircleInfo>();
    // 显示的工作圈
    protected ArrayList<WorkCircleInfo> displayList = new ArrayList<WorkCircleInfo>();
    // 显示的工作圈,缓存
    public HashMap<String, SpannableString> spannableCache = new HashMap<String, SpannableString>();
    // 当前登录者id
    private String memberId;
    // 当前登录者名字
    private String userName;
    // 设置当前页面显示的工作圈
    private WorkCircleListAdapter adapter;
    // 评论的对象,1是对组织,2是对个人
    private int commentMode = 1;
    /**
     * Scratch slot reused by parseDetailResponse for each post it parses, so after a load it holds
     * the last parsed post.
     */
    protected WorkCircleInfo currentInfo;
    /**
     * Scratch slot reused by parseDetailResponse for each reply row it parses.
     */
    protected ReplyInfo currentReply;
    /**
     * Set by onRefresh when it starts a refresh load and cleared in FindCircleAsync.onPostExecute
     * for mode 2. While it is true, onRefresh starts no second refresh and the scroll load-more
     * check does nothing.
     */
    protected boolean isLoading = false;
    /**
     * True when the refresh was started by onActivityResult after a post, not by a pull gesture.
     * onPostExecute then clears it instead of posting message 101 to the list's refreshHandler,
     * and onRefresh uses it to choose its path.
     */
    private boolean refreshPending = false;
    /**
     * Used by initUserInfo to look up the logged-in member's display name.
     */
    private WeixinService weixinService;
    /**
     * Full-screen loading overlay. FindCircleAsync.onPreExecute shows it only for mode 1 loads,
     * and onPostExecute hides it on every completion.
     */
    private RelativeLayout loadLayout;
    /** 设置工作圈列表的布局 */
    protected WorkCircleListView listView;
    /**
     * Main-thread handler built by createPageHandler. Each FindCircleAsync run sends it one
     * message: what is the parsed post count, -1 after an exception or -2 when the network is
     * unavailable, and arg1 is the load mode.
     */
    protected Handler pageHandler;
    private InputMethodManager inputMethodManager;
    protected TextView userNameView;
    /**
     * Header avatar; onClick opens either the personal circle or the personal details depending on
     * the running class.
     */
    ImageView headPhotoView;

    /**
     * mode 标识获取数据的方式 0：默认 1：刷新 2：获取更多
     */
    protected String loadType = "0";
    /**
     * Result of the latest request, shared by all request tasks in this class: each doInBackground
     * fills or clears them and its onPostExecute reads them, so two tasks running at once write
     * the same pair. Every success check compares the trimmed code with "0000".
     */
    protected String responseDesc, responseCode;
    /**
     * List footer that shows load-more, loading, error and empty text. onScrollStateChanged treats
     * the footer being the last visible row as reaching the end.
     */
    protected View footerView;
    protected ProgressBar footerProgress;
    protected TextView footerText;
    /**
     * Comment input bar. It is shown by the comment icon and by setupReplyTarget, and hidden on
     * any scroll state change, after a successful submit and by showDeleteConfirm.
     */
    protected View replyLayout;
    /**
     * expressButton's tag is 1 while the keyboard is in use and 2 while the emoji panel is in use;
     * the msg_express case in onClick flips it.
     */
    private ImageButton expressButton, submitButton;
    /**
     * Comment text. submitAsync reads it from its background thread and clears it on success; its
     * text watcher makes submitButton clickable only while it is non-empty.
     */
    private MyEditText contentEdit;
    // 选中的评论工作圈的位置
    protected int selectedPosition = 0;
    // 评论时回复的人的名字
    private String replyToName;
    // 评论时回复人的号码
    private String replyToPhone;
    /**
     * Shown only when a page-one load gets code 301; tapping it reloads in mode 1.
     */
    private Button retryButton;
    private TextView unReadMsgView;
    // 是否黑名单
    public boolean isBlack;
    /**
     * Key-value cache from ACache.get. It holds the camera output path under circleImagePath, the
     * isBlack flag, and the unread-message JSON that refreshNewMsgView reads.
     */
    protected ACache cache;
    /**
     * Like/comment popup, built on the first showReplyPopup call and reused after that.
     */
    private PopupWindow replyPopup;
    /**
     * Camera/album/cancel chooser, built by initPhotoPopup in onCreate. While it is showing,
     * onBackPressed dismisses it instead of leaving the screen.
     */
    private PopupWindow photoPopup;
    private View replyPopupView;
    private ImageView zanIcon, commentIcon;
    /**
     * photoDir is the PostTalkPhoto folder under Constant.filePath(). It receives camera shots and
     * each compressed copy handed to PostTalkActivity; captureFile is the camera's output file.
     */
    private File captureFile, photoDir;

    /**
     * Camera button. A tap opens the photo chooser and a long press opens PostTalkActivity
     * directly, both only while isBlack is false; initviewcontrol shows it only on this exact
     * class.
     */
    public FrameLayout cameraLayout;

    /**
     * Reloads the logged-in user's avatar into the header; initUserInfo calls it after setting the
     * name.
     */
    public void refreshHeadIcon()
    {
        UserHeadUtil.loadUserHead(headPhotoView);
    }

    /**
     * Emoji panel bound to contentEdit in initviewcontrol; showCommentInput hides it and
     * hideCommentInput shows it.
     */
    FaceView faceView;
    // 选择的照片路径
    private ArrayList<String> selectedPhotos;
    protected String currentTitle;
    /**
     * Passed to PersonalDetailActivity when the header avatar is tapped on
     * PersonalWorkCircleActivity; nothing in this class assigns it.
     */
    protected String personalId;
    /**
     * Unread-message banner filled by refreshNewMsgView; tapping it opens
     * WorkCircleMsgInfoActivity.
     */
    private LinearLayout newMsgLayout;
    private ImageView newMsgHead;
    private TextView newMsgText;

    /*
     * 广播相关
     */
    protected BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        // Dispatches on the action and the WORK_TYPE extra. workCircleWarn carries pushes: 1001 is
        // a new comment or like list, 19999 closes the screen and 20000 removes a reply.
        // workCirclePerson carries results of this class's own delete (1), like (2) and comment
        // (3) tasks, sent only to this app. WorkCircleMsgInfoActivity's class name asks for the
        // unread banner to be redrawn. List updates run on a new thread that edits workCircleList
        // in place and then posts fillToAdapter to the main looper.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 工作圈 更新消息推送
            if (intent != null && "com.bramero.vwechat.workCircleWarn".equals(intent.getAction()))
            {
                // Only 1001 pushes without an OPERATE extra are handled here. onBackPressed and
                // onResume send workCircleWarn with WORK_TYPE 1001 and OPERATE 1, so those local
                // broadcasts pass through every branch below unhandled.
                if (intent.getIntExtra("WORK_TYPE", -1) == 1001 && intent.getIntExtra("OPERATE", -1) == -1)
                {
                    // An absent or empty WORKCIRCLE payload ends handling before anything is
                    // parsed.
                    if (StringUtils.isEmpty(intent.getStringExtra("WORKCIRCLE")))
                        return;
                    // The payload is decoded into a WorkCircleReply on the receiving thread,
                    // before the worker thread starts.
                    final WorkCircleReply reply = JSON.parseObject(intent.getStringExtra("WORKCIRCLE"),
                            WorkCircleReply.class);
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                if (reply != null)
                                {
                                    ReplyInfo info = new ReplyInfo();
                                    info.setPk_message(reply.getMessageId());
                                    info.setContent(reply.getReplyContent());
                                    info.setReceiver(reply.getReceiverPersonName());
                                    info.setSenderPhoneNumber(reply.getSendPersonCell());
                                    info.setPk_reply(reply.getReplyId());
                                    // Type 1 becomes a comment entry with sendType "1", sender and
                                    // time. Types 2 and 3 become a like-list update with sendType
                                    // "2", carrying memberCells in memo and memberNames. Any other
                                    // type leaves sendType unset, so the loop below finds the post
                                    // and refreshes the list without changing it.
                                    String type = reply.getType() + "";
                                    if ("1".equals(type))
                                    {
                                        info.setSendType("1");
                                        info.setSender(reply.getSendPersonName());
                                        info.setSendTime(reply.getSendTime());
                                    }
                                    else
                                        if ("2".equals(type) || "3".equals(type))
                                        {
                                            info.setSendType("2");
                                            info.setMemo(reply.getMemberCells());
                                            info.setMemberName(reply.getMemberNames());
                                        }
                                    // Linear search by pk_message; only the first matching post is
                                    // touched, then the loop breaks.
                                    if (workCircleList != null && workCircleList.size() > 0)
                                    {
                                        for (WorkCircleInfo info2 : workCircleList)
                                        {
                                            if (info2 == null || info2.getPk_message() == null
                                                    || !info2.getPk_message().equals(info.getPk_message()))
                                                continue;
                                            if (info.getSendType() != null && "1".equals(info.getSendType()))
                                            {
                                                // The comment is appended to the post's existing
                                                // reply list object, which the adapter sees through
                                                // the shared post once fillToAdapter runs.
                                                ArrayList<ReplyInfo> replyInfo = info2.getReplyInfoList();
                                                if (replyInfo == null)
                                                    replyInfo = new ArrayList<>();
                                                replyInfo.add(info);
                                            }
                                            else
                                                if (info.getSendType() != null && "2".equals(info.getSendType()))
                                                {
                                                    // A like update replaces the post's whole like list.
                                                    // mapPhone holds the comma-separated member ids that
                                                    // showReplyPopup and onClick test, and mapResult
                                                    // holds the names.
                                                    info2.setMapPhone(info.getMemo());
                                                    info2.setMapResult(info.getMemberName());
                                                }
                                            // The adapter must be updated on the main thread, so
                                            // the refresh is posted to the main looper rather than
                                            // called from this worker.
                                            new Handler(getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    fillToAdapter();
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else
                    if (intent.getIntExtra("WORK_TYPE", -1) == 19999)
                    {
                        // WORK_TYPE 19999 closes this screen.
                        finish();
                    }
                    else
                        if (intent.getIntExtra("WORK_TYPE", -1) == 20000)
                        {
                            // Both ids pass through StringUtils.defaultIfEmpty before removeReply,
                            // which stops at once when pk_message equals the empty string.
                            final String pk_message = StringUtils.defaultIfEmpty(intent.getStringExtra("pk_message"));
                            final String replyId = StringUtils.defaultIfEmpty(intent.getStringExtra("replyId"));
                            removeReply(pk_message, replyId);
                        }
            }
            else
                if (intent != null && "com.bramero.vwechat.workCirclePerson".equals(intent.getAction()))
                {
                    // 工作圈 删除消息推送
                    if (intent.getIntExtra("WORK_TYPE", -1) == 1)
                    {
                        // Delete broadcast: the matching post is removed from workCircleList.
                        // deleteAsync sends this after removing the post itself, so on the sending
                        // instance no match is found and nothing is refreshed.
                        final String key = intent.getStringExtra("pk_message");
                        new Thread(new Runnable() {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    if (workCircleList != null && workCircleList.size() > 0)
                                    {
                                        for (WorkCircleInfo info2 : workCircleList)
                                        {
                                            if (info2 == null || info2.getPk_message() == null
                                                    || !info2.getPk_message().equals(key))
                                                continue;
                                            // The removal inside the for-each is followed directly
                                            // by break, so the iterator is never advanced after
                                            // the list changes.
                                            workCircleList.remove(info2);
                                            new Handler(getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    fillToAdapter();
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    else
                        if (intent.getIntExtra("WORK_TYPE", -1) == 2)
                        { // zan消息推送
                            // Like broadcast from zanAsync or CancelZanAsync; the names and ids
                            // replace the matching post's like lists.
                            final String key = intent.getStringExtra("pk_message");
                            final String name = intent.getStringExtra("zanPerson");
                            final String phone = intent.getStringExtra("zanPhone");
                            new Thread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        if (workCircleList != null && workCircleList.size() > 0)
                                        {
                                            for (WorkCircleInfo info2 : workCircleList)
                                            {
                                                if (info2 == null || info2.getPk_message() == null
                                                        || !info2.getPk_message().equals(key))
                                                    continue;
                                                info2.setMapResult(name);
                                                info2.setMapPhone(phone);
                                                new Handler(getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run()
                                                    {
                                                        fillToAdapter();
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        else
                            if (intent.getIntExtra("WORK_TYPE", -1) == 3)
                            {// 评论消息推送
                                final String key = intent.getStringExtra("pk_message");
                                // The comment object travels through VWeChatApplication.relyinfo,
                                // which submitAsync sets just before sending, because the intent
                                // carries only pk_message.
                                final ReplyInfo mInfo = VWeChatApplication.getInstance().relyinfo;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            if (workCircleList != null && workCircleList.size() > 0)
                                            {
                                                for (WorkCircleInfo info2 : workCircleList)
                                                {
                                                    if (info2 == null || info2.getPk_message() == null
                                                            || !info2.getPk_message().equals(key))
                                                        continue;
                                                    // submitAsync's own broadcast comes back here to the
                                                    // post that already holds the reply.
                                                    if (!info2.getReplyInfoList().contains(mInfo))
                                                        info2.getReplyInfoList().add(mInfo);
                                                    new Handler(getMainLooper()).post(new Runnable() {
                                                        @Override
                                                        public void run()
                                                        {
                                                            fillToAdapter();
                                                        }
                                                    });
                                                    break;
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                }
                else
                    if (intent != null && WorkCircleMsgInfoActivity.class.getName().equals(intent.getAction()))
                    {
                        // uiHandler's handleMessage calls refreshNewMsgView, so the banner is
                        // redrawn on the main thread.
                        uiHandler.sendEmptyMessage(0);
                    }
        }
    };
    /**
     * deleteAsync and setInfoDeleted compare this with WorkCircleDetailActivity's class name; with
     * the value set here, their detail-only branches do not run.
     */
    protected String activityClassName = WorkCircleActivity.class.getName();

    // 跳相册
    private void openAlbum()
    {
        // From Android M on, the storage permission state is checked first, and a non-zero state
        // only shows a toast; older versions open the album directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int stat = PhoneRightsUtils.getStoragePermissionState(WorkCircleActivity.this);
            if (stat != 0)
            {
                Toast.makeText(WorkCircleActivity.this, "您尚未取得存贮卡权限，请在应用-权限管理中设置", Toast.LENGTH_SHORT).show();
            }
            else
            {
                Album.startAlbum(WorkCircleActivity.this, 0, 9, 4, Album.IOSTYPE, false);
            }
        }
        else
        {
            Album.startAlbum(WorkCircleActivity.this, 0, 9, 4, Album.IOSTYPE, false);
        }
    }

    // 调相机
    private void takePhoto()
    {
        String str = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (str == null)
        {
            Toast.makeText(this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
        }
        else
        {

            // ensureCameraPermission decides whether the capture starts; when it returns false,
            // nothing else happens here.
            boolean permitted = PhoneRightsUtils.ensureCameraPermission(WorkCircleActivity.this);
            if (permitted)
            {
                // The shot is named by the current time in milliseconds plus .jpg. The full path
                // is also stored in cache under circleImagePath, because onActivityResult reads
                // the path back from there rather than from captureFile.
                Calendar cal = Calendar.getInstance();
                String fileName = cal.getTimeInMillis() + ".jpg";
                captureFile = new File(photoDir.getAbsolutePath(), fileName);
                cache.put("circleImagePath", photoDir.getAbsolutePath() + "/" + fileName);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                // Request code 2 routes the result to the camera branch of onActivityResult.
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Hands selectedPhotos to PostTalkActivity under PhotoUrl. Request code 8 makes
     * onActivityResult refresh the feed when the post succeeds.
     */
    private void launchPostTalk()
    {
        Intent intent = new Intent(this, PostTalkActivity.class);
        intent.putStringArrayListExtra("PhotoUrl", selectedPhotos);
        startActivityForResult(intent, 8);
    }

    /**
     * Hides the emoji panel and shows the soft keyboard; hideCommentInput does the opposite. The
     * msg_express case in onClick and the touch listener on contentEdit switch between the two.
     */
    private void showCommentInput()
    {
        faceView.hide();
        inputMethodManager.showSoftInput(contentEdit, 0);
    }

    /**
     * Inflates the chooser once, in onCreate; its three rows route to onClick through this
     * activity.
     */
    private void initPhotoPopup()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.post_photo_popuwindow_layout, null);
        view.findViewById(R.id.take_photo_ll).setOnClickListener(this);
        view.findViewById(R.id.photo_album_ll).setOnClickListener(this);
        view.findViewById(R.id.cancle_ll).setOnClickListener(this);
        photoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Anchored to the bottom of the work_circle root view and spanning its width; the focus and
     * touch flags are set after it is shown.
     */
    private void showPhotoPopup()
    {
        photoPopup.showAtLocation((View) findViewById(R.id.work_circle), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        photoPopup.setFocusable(true);
        photoPopup.setTouchable(true);
        photoPopup.setOutsideTouchable(false);
    }

    private void hideCommentInput()
    {
        faceView.show();
        inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    // 填充朋友圈列表
    private void fillToAdapter()
    {
        // ArrayList.clone is shallow. displayList is a new list over the same WorkCircleInfo
        // objects, so edits to a post show in both lists at once, while posts added to or removed
        // from workCircleList appear only after the next call.
        displayList = (ArrayList<WorkCircleInfo>) workCircleList.clone();
        // The adapter, and its binding to listView, are created on the first call only; later
        // calls pass the new copy to updateItems and notify.
        if (this.adapter == null)
        {
            adapter = new WorkCircleListAdapter(this, displayList, LoginUtil.getMemberID());
            // 朋友圈信息显示未创建时
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.updateItems(displayList);
            adapter.notifyDataSetChanged();
        }
    }

    // 初始化工作圈列表
    private void initFrameListViewData()
    {
        // Page size 10 matches the pageSize that requestDetail sends; a page with fewer posts
        // marks the end of paging in the handler.
        pageHandler = createPageHandler(listView, adapter, footerText, footerProgress, 10);

        loadLvNewsData(pageHandler, 1);// 加载第一页
    }

    /**
     * Wires clicks, scrolling, refresh and long-press to this activity; it must run after
     * initviewcontrol has found the views.
     */
    private void setListener()
    {
        expressButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnRefreshListener(this);
        cameraLayout.setOnLongClickListener(this);
        cameraLayout.setOnClickListener(this);
        headPhotoView.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The submit button is clickable only while the field holds text; onClick still
                // refuses text that is blank after trimming.
                if (s.length() > 0)
                {
                    submitButton.setClickable(true);
                }
                else
                {
                    submitButton.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1)
            {
                // Touching the field always returns to keyboard mode and resets expressButton to
                // tag 1. Returning false lets the field handle the touch as usual.
                showCommentInput();
                expressButton.setTag(1);
                expressButton.setBackgroundResource(R.drawable.workcircle_face_xml);
                return false;
            }
        });
        // 设置工作圈列表的监听
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch on the list hides the keyboard but is not consumed, so scrolling and
                // item clicks still work.
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                return false;
            }
        });
    }

    /** 设置登录者的信息 */
    protected void initUserInfo()
    {
        // memberId and userName come from LoginUtil and WeixinService. When userName is empty,
        // submitAsync falls back to LoginUtil.getLNName. onCreate catches and logs anything thrown
        // here.
        memberId = LoginUtil.getMemberID(this.ctx);
        userName = weixinService.getWeixinMenberNameByID(memberId, this);
        userNameView.setText(userName);
        refreshHeadIcon();
    }

    /**
     * 刷新“新消息通知”视图
     */
    void refreshNewMsgView()
    {
        // Only the plain feed shows the banner; in subclasses this method does nothing.
        if (this.getClass().getName().equals(WorkCircleActivity.class.getName()))
        {
            // The cache holds a JSON array of WorkCircleReply under WORK_CIRCLE_MSG_NEW_ plus the
            // member id. A value that fails to parse leaves array null, which hides the banner.
            String result = cache.getAsString("WORK_CIRCLE_MSG_NEW_" + LoginUtil.getMemberID(ctx));
            List<WorkCircleReply> array = null;
            try
            {
                array = JSON.parseArray(result, WorkCircleReply.class);
            }
            catch (Exception e)
            {
            }
            try
            {
                if (array != null && array.size() > 0)
                {
                    // The banner shows the last entry's sender and the entry count; with three
                    // cached replies it shows the third sender's avatar and "3条新消息".
                    WorkCircleReply reply = array.get(array.size() - 1);
                    newMsgLayout.setVisibility(View.VISIBLE);
                    WeixinInfo info = new WeixinService().getMemberInfo(reply.getSendPersonCell(), this);
                    // The default head is set first, so the view has an image even when the member
                    // lookup returns null.
                    DefaultHeadUtil.getInstance().setDefaultHead(reply.getSendPersonCell(), newMsgHead);
                    if (info != null)
                    {
                        HeadIconLoader.getInstance().loadHeadIcon(info.getAvatar(), newMsgHead);

                    }
                    newMsgText.setText(array.size() + "条新消息");
                }
                else
                {
                    newMsgLayout.setVisibility(View.GONE);
                }
            }
            catch (JSONException e)
            {
                // On a JSONException, the raw cached string is written to the mail log with a GZQ
                // prefix.
                LogFileUtil.getInstance().writeMailLog("GZQ " + result);
            }
        }
    }

    /**
     * Main-thread handler that calls refreshNewMsgView for any message; the receiver and onResume
     * trigger it with an empty message.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            refreshNewMsgView();
        }
    };

    /** 初始化 */
    public void initviewcontrol()
    {
        // Runs in onCreate right after the content view and cache are set. It registers
        // messageReceiver, creates the services and photo directory, and finds the views that
        // setListener and the rest of the class use.
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));

        // workCircleWarn arrives through LocalBroadcastManager for every subclass. The other two
        // actions are the app's own broadcasts, registered not exported and only for this exact
        // class, which matches the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("com.bramero.vwechat.workCircleWarn"));

        if (this.getClass().getName().equals(WorkCircleActivity.class.getName()))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                registerReceiver(messageReceiver, new IntentFilter("com.bramero.vwechat.workCirclePerson"), Context.RECEIVER_NOT_EXPORTED);
                registerReceiver(messageReceiver, new IntentFilter(WorkCircleMsgInfoActivity.class.getName()), Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                registerReceiver(messageReceiver, new IntentFilter("com.bramero.vwechat.workCirclePerson"));
                registerReceiver(messageReceiver, new IntentFilter(WorkCircleMsgInfoActivity.class.getName()));
            }
        }
        weixinService = new WeixinService();
        photoDir = new File(Constant.filePath() + "PostTalkPhoto/");
        // mkdir creates only the last directory level, so the parent from Constant.filePath() must
        // already exist; the camera and gallery branches call mkdirs on the same path later.
        if (!photoDir.exists())
            photoDir.mkdir();
        unReadMsgView = (TextView) findViewById(R.id.unReadMsgTextView);
        unReadMsgView.setText(getResources().getString(R.string.unReadMsg, 0));
        selectedPhotos = new ArrayList<String>();
        retryButton = (Button) findViewById(R.id.retry_btn);
        loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
        cameraLayout = (FrameLayout) findViewById(R.id.cameraImageView);
        // The camera button appears only on this exact class; subclasses hide it.
        if (this.getClass().getName().equals(WorkCircleActivity.class.getName()))
        {
            cameraLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            cameraLayout.setVisibility(View.GONE);
        }
        headPhotoView = (ImageView) findViewById(R.id.headPhotoImageView);

        newMsgLayout = (LinearLayout) findViewById(R.id.show_info);
        newMsgLayout.setOnClickListener(this);
        newMsgHead = (ImageView) findViewById(R.id.siv_header);
        newMsgText = (TextView) findViewById(R.id.siv_desc);
        userNameView = (TextView) findViewById(R.id.userNameTextView);
        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);// 加载进度条布局view
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        listView = (WorkCircleListView) findViewById(R.id.workCircleListView);

        // The footer is attached here, before fillToAdapter first sets an adapter on the list.
        listView.addFooterView(footerView);

        replyLayout = findViewById(R.id.workcircleReplyLayout);

        expressButton = (ImageButton) findViewById(R.id.msg_express);
        // Tag 1 starts the input bar in keyboard mode.
        expressButton.setTag(1);
        submitButton = (ImageButton) findViewById(R.id.msg_submit);
        contentEdit = (MyEditText) findViewById(R.id.msg_content);
        faceView = new FaceView(this, contentEdit);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        // setupTitleBar has an empty body here and runs last, so an override can use every view
        // found above.
        setupTitleBar();
    }

    protected void setupTitleBar()
    {

    }

    /**
     * 按指定方式加载工作圈数据
     */
    protected void loadLvNewsData(Handler handler, int mode)
    {
        // Each call creates a new cached thread pool and runs one FindCircleAsync on it. Mode 1
        // loads the current pageIndex, mode 2 refreshes from page one and mode 3 loads the next
        // page.
        new FindCircleAsync(handler, mode).executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * 加载工作圈列表的异步任务
     */
    private class FindCircleAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>>
    {
        /**
         * handler receives one result message per run; mode selects the request form in
         * requestDetail and how the results merge into workCircleList.
         */
        Handler handler = null;
        int mode = -1;

        public FindCircleAsync(Handler handler, int mode)
        {
            this.handler = handler;
            this.mode = mode;
        }

        @Override
        protected ArrayList<WorkCircleInfo> doInBackground(Object... params)
        {
            // parseDetailResponse fills all four lists, but only the posts in result leave this
            // method.
            ArrayList<WorkCircleInfo> result = new ArrayList<WorkCircleInfo>();
            ArrayList<ReplyInfo> replys = new ArrayList<ReplyInfo>();
            ArrayList<RemindInfo> remindInfos = new ArrayList<RemindInfo>();
            ArrayList<SecretInfo> secrets = new ArrayList<SecretInfo>();
            Message message = new Message();
            try
            {
                String response = requestDetail(mode);
                parseDetailResponse(message, response, result, replys, remindInfos, secrets);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                message.what = -1;
                message.obj = e;
                responseCode = null;
                responseDesc = null;
            }
            // arg1 carries the mode, so the page handler can scroll back to the top after a
            // refresh (mode 2).
            message.arg1 = mode;
            // The handler message goes out before workCircleList is updated, and onPostExecute
            // fills the adapter only after this method has returned.
            handler.sendMessage(message);
            // A refresh replaces the whole list with the returned page, while page-one and
            // load-more results are appended. With 20 posts loaded, a refresh returning 10 leaves
            // 10; a load-more returning 10 leaves 30.
            if (mode == 2)
            {
                workCircleList.clear();
                workCircleList.addAll(0, result);
            }
            else
            {
                workCircleList.addAll(result);
            }

            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<WorkCircleInfo> result)
        {
            // The overlay is hidden on every completion, whether or not the load succeeded.
            loadLayout.setVisibility(View.GONE);
            // For a refresh, the loading flag is released. A pull refresh also sends message 101
            // to the list's refreshHandler one second later; a refresh triggered by posting
            // (refreshPending) skips that.
            if (mode == 2)
            {
                isLoading = false;
                if (refreshPending)
                {
                    refreshPending = false;
                }
                else
                {
                    Message message = Message.obtain();
                    message.what = 101;
                    listView.refreshHandler.sendMessageDelayed(message, 1000);
                }
            }
            // With code "0000", non-empty results are shown. An empty result is filled only for a
            // non-refresh load while pageIndex is 1, which creates the adapter even when there are
            // no posts.
            if (responseCode != null && "0000".equals(responseCode.trim()))
            {// 刷新成功
                if (result != null && result.size() > 0)
                {
                    fillToAdapter();
                }
                else
                {
                    if (mode != 2)
                    {
                        if (1 == pageIndex)
                            fillToAdapter();
                    }
                }

            }
            else
                if (responseCode != null && "301".equals(responseCode.trim()))
                {// 会话或者圈子不存在
                    // Code 301 on page one shows the retry button and, when detect passes, a
                    // toast. This branch returns before super.onPostExecute.
                    if (1 == pageIndex)
                    {
                        retryButton.setVisibility(View.VISIBLE);
                        if (detect(WorkCircleActivity.this))
                        {
                            Toast.makeText(WorkCircleActivity.this, "该说说不存在或已删除", 1000).show();
                        }
                    }
                    return;
                }
                else
                {
                    // Other codes, including a failed request with responseCode null, still fill
                    // page one for non-refresh loads, so the list shows whatever workCircleList
                    // holds.
                    if (mode != 2)
                    {
                        if (1 == pageIndex)
                            fillToAdapter();
                    }
                }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            // The blocking overlay appears only for mode 1; refresh (2) and load-more (3) run
            // without it. The retry button is hidden at the start of every load.
            if (mode == 2 || mode == 3)
            {
                loadLayout.setVisibility(View.GONE);
            }
            else
            {
                loadLayout.setVisibility(View.VISIBLE);
            }
            retryButton.setVisibility(View.GONE);
            super.onPreExecute();
        }

    }

    // 当前页码
    protected int pageIndex = 1;

    /**
     * 请求更多的工作圈信息
     * 
     * @param mode 标识获取数据的方式 1：默认 2：刷新 3：获取更多
     * @return 请求更多的工作圈信息返回的json字符串
     */
    protected String requestDetail(int mode)
    {
        // Builds the request form: pageSize 10, the current pageIndex, the member id and corpId,
        // plus refreshFlag, identId and lastTime, which depend on mode and on the ends of
        // workCircleList.
        HashMap map = new HashMap();
        map.put("pageSize", 10 + "");
        map.put("pageIndex", pageIndex + "");
        map.put("userName", LoginUtil.getMemberID());

        // Mode maps to refreshFlag: 2 gives "1" with pageIndex forced to 1, 3 gives "2", and
        // anything else gives "0". loadType keeps this value, and the page handler reads it after
        // the load.
        if (mode == 2)
        {
            map.put("pageIndex", 1 + "");
            loadType = "1";
        }
        else
            if (mode == 3)
            {
                loadType = "2";

            }
            else
            {
                loadType = "0";
            }

        // lastTime is the first post's sendtime whenever the list is non-empty, whatever the mode,
        // and "" when the list is empty or its first entry is null.
        WorkCircleInfo mWorkCircleInfo = null;
        String sendTime = "";
        if (workCircleList != null && workCircleList.size() > 0)
        {
            mWorkCircleInfo = workCircleList.get(0);
            if (mWorkCircleInfo != null)
            {
                sendTime = mWorkCircleInfo.getSendtime();
            }

        }
        // identId is the first post's key for a refresh, the last post's key for load-more, and ""
        // otherwise; with an empty list the key is not sent at all. With posts A to J loaded,
        // scrolling to the end sends pageIndex 2, refreshFlag "2" and J's pk_message.
        if (workCircleList != null && workCircleList.size() > 0)
        {
            if ("1".equals(loadType))
            {

                map.put("identId", workCircleList.get(0).getPk_message());
            }
            else
                if ("2".equals(loadType))
                {
                    map.put("identId", workCircleList.get(workCircleList.size() - 1).getPk_message());
                }
                else
                {
                    map.put("identId", "");
                }
        }
        map.put("refreshFlag", loadType);
        map.put("lastTime", sendTime);
        map.put("corpId", LoginUtil.getCorpID());
        // 发起后台请求
        return HttpUtil.getInstance().requestNormal(map, "1401");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // selectedPhotos is emptied at the start of every result, so each photo flow hands
        // PostTalkActivity only the photos from this result.
        selectedPhotos.clear();
        File file = null;
        // One millisecond-stamped file name is computed per result and used for the camera or
        // gallery copy.
        Calendar cal = Calendar.getInstance();
        String fileName = cal.getTimeInMillis() + ".jpg";
        // Codes 1 (long-press post) and 8 (post with photos) report a finished post. Success
        // refreshes the feed with refreshPending set, so the refresh is not treated as a pull
        // gesture.
        if ((1 == requestCode || 8 == requestCode) && RESULT_OK == resultCode)
        {
            refreshPending = true;
            onRefresh();
        }
        else
            if (2 == requestCode)
            {

                if (RESULT_OK == resultCode)
                {
                    // The camera path is read back from the cache, where takePhoto stored it.
                    String imagePath = cache.getAsString("circleImagePath");
                    if (!StringUtils.isEmpty(imagePath))
                    {
                        file = new File(imagePath);
                        if (file.exists())
                        {
                            captureFile = new File(imagePath);

                            // The decoded bitmap serves only to check that the shot is readable. A
                            // null result starts the camera again and returns without dismissing
                            // the chooser or calling super.
                            Bitmap decodeFile = decodeRotatedBitmap(captureFile);
                            if (null == decodeFile)
                            {// 如果图片损坏，尝试重新拍摄
                                takePhoto();
                                return;
                            }
                            else
                            {

                                // The shot is compressed into a new file in photoDir, and that
                                // copy, not the original, is passed on.
                                File dstFile = new File(photoDir.getAbsolutePath() + File.separator + fileName);
                                File dstDir = new File(photoDir.getAbsolutePath() + File.separator);
                                if (!dstDir.exists())
                                {
                                    dstDir.mkdirs();
                                }
                                String _IMG_DIR = captureFile.getAbsolutePath();
                                String _IMG_PATH = dstFile.getAbsolutePath();
                                ThumbnailUtils.compressImage(_IMG_DIR, _IMG_PATH, 960, 200L * 1024);// 压缩图片
                                selectedPhotos.add(_IMG_PATH);
                                launchPostTalk();
                            }
                        }
                    }
                    // The chooser is dismissed after any successful camera result. If the cached
                    // path was empty or the file was missing, nothing is posted.
                    if (photoPopup.isShowing())
                        photoPopup.dismiss();
                }
            }
            else
                if (3 == requestCode)
                {
                    // Request code 3 takes a gallery pick by content URI. finishActivity(2) first
                    // closes any activity this screen started with request code 2.
                    finishActivity(2);
                    if (3 == requestCode && resultCode == RESULT_OK)
                    {
                        Uri originalUri = null;
                        if (data != null)
                        {
                            ContentResolver resolver = getContentResolver();
                            originalUri = data.getData(); // 获得图片的uri
                            try
                            {
                                // The file path comes from the MediaStore DATA column of the
                                // picked URI. Any failure along the way, such as no row or no
                                // path, is caught, and nothing is posted.
                                Cursor actualimagecursor = managedQuery(originalUri, new String[] { Images.Media.DATA },
                                        null, null, null);
                                int actualimage_column_index = actualimagecursor
                                        .getColumnIndexOrThrow(Images.Media.DATA);
                                actualimagecursor.moveToFirst();
                                String img_path = actualimagecursor.getString(actualimage_column_index);
                                file = new File(img_path);

                                File dstFile = new File(photoDir.getAbsolutePath() + File.separator + fileName);
                                File dstDir = new File(photoDir.getAbsolutePath() + File.separator);
                                if (!dstDir.exists())
                                {
                                    dstDir.mkdirs();
                                }
                                String _IMG_PATH = dstFile.getAbsolutePath();
                                ThumbnailUtils.compressImage(img_path, _IMG_PATH, 960, 200L * 1024);
                                selectedPhotos.add(_IMG_PATH);

                                launchPostTalk();
                                if (photoPopup.isShowing())
                                    photoPopup.dismiss();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else
                    if (requestCode == 0)
                    {
                        // For request code 0, a null intent ends the method before
                        // super.onActivityResult. A successful result is processed off the main
                        // thread by GetIntentDataTask while a progress dialog is shown.
                        if (data == null)
                        {
                            return;
                        }
                        if (resultCode == RESULT_OK)
                        {
                            showProgressDialog(WorkCircleActivity.this);
                            GetIntentDataTask task = new GetIntentDataTask();
                            task.execute(data);

                        }
                    }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Turns an album result into compressed copies in photoDir, skipping paths that no longer
     * exist, then opens PostTalkActivity. The returned string is always empty.
     */
    class GetIntentDataTask extends AsyncTask<Intent, Integer, String>
    {

        @Override
        protected String doInBackground(Intent... params)
        {
            List<String> succeeds = Album.parseResult(params[0]);
            if (null == succeeds || 0 == succeeds.size())
            {
                return "";
            }
            inner: for (int i = 0; i < succeeds.size(); ++i)
            {
                String photoUrl = succeeds.get(i);
                // Failures are caught per photo, so one bad file does not stop the others.
                try
                {
                    File captureFile = new File(photoUrl);
                    if (!captureFile.exists())
                        continue inner;

                    Calendar cal = Calendar.getInstance();
                    String fileName = cal.getTimeInMillis() + ".jpg";
                    File dstFile = new File(photoDir.getAbsolutePath() + File.separator + fileName);
                    try
                    {
                        String _IMG_DIR = captureFile.getAbsolutePath();
                        String _IMG_PATH = dstFile.getAbsolutePath();
                        ThumbnailUtils.compressImage(_IMG_DIR, _IMG_PATH, 960, 200L * 1024);
                        // selectedPhotos is filled from this worker thread and read later by
                        // launchPostTalk in onPostExecute.
                        selectedPhotos.add(_IMG_PATH);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // PostTalkActivity opens even when no photo was copied, in which case PhotoUrl is an
            // empty list.
            launchPostTalk();
            if (photoPopup.isShowing())
                photoPopup.dismiss();
            dismissProgressDialog();
        }
    }

    public Bitmap decodeSampledBitmap(File file)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;// 使其可以清除
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The sample size follows the file length: under 51200 bytes the image decodes at full
        // size, under 512000 bytes at half of each side, and otherwise at a quarter. A 300 KB file
        // decodes at half width and half height, a quarter of the pixels; RGB_565 uses two bytes
        // per pixel.
        if (file.length() < 50 * 1024)
        {
            options.inSampleSize = 1;
        }
        else
            if (file.length() < 500 * 1024)
            {
                options.inSampleSize = 2;
            }
            else
            {
                options.inSampleSize = 4;
            }
        options.inJustDecodeBounds = false;

        return NBSBitmapFactoryInstrumentation.decodeFile(file.getPath(), options);
    }

    public Bitmap decodeRotatedBitmap(File file)
    {
        // The rotation is read from the original file before decoding, and rotateBitmap returns a
        // new bitmap turned by that many degrees.
        int degree = ImageUtils.getRotateDegree(file.getAbsolutePath());
        Bitmap bitmap = decodeSampledBitmap(file);
        if (bitmap != null)
        {
            return rotateBitmap(bitmap, degree);
        }
        return bitmap;
    }

    private Bitmap rotateBitmap(Bitmap bmp, int degree)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering is on, and the output is sized to the rotated bounds, so width and height swap
        // for 90 or 270 degrees.
        Bitmap rotateBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        return rotateBitmap;
    }

    /**
     * Records selectedPosition and closes the like/comment popup and the input bar; deleteAsync
     * runs only after the user confirms.
     */
    public void showDeleteConfirm(int position)
    {
        selectedPosition = position;
        if (replyPopup != null)
        {
            replyPopup.dismiss();
        }
        if (replyLayout.getVisibility() == View.VISIBLE)
            replyLayout.setVisibility(View.GONE);

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        ((AlertDialog.Builder) builder).setTitle("温馨提示");
        ((AlertDialog.Builder) builder).setMessage("确定删除吗?").setCancelable(false).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        new deleteAsync().execute();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {

            }
        }).show();
    }

    /**
     * Deletes the post at selectedPosition with request code 1405. On success, onPostExecute
     * removes the post at that same position and broadcasts WORK_TYPE 1 on workCirclePerson, so
     * the plain feed drops it too.
     */
    class deleteAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>>
    {
        WorkCircleInfo info = null;
        String pkMessage;

        public deleteAsync()
        {
        }

        @Override
        protected void onPostExecute(ArrayList<WorkCircleInfo> result)
        {
            dismissProgressDialog();
            // When detect returns false, the result is dropped without feedback.
            if (!detect(WorkCircleActivity.this))
            {
                return;
            }
            // A null responseDesc means no parsed reply, either from a null response or an
            // exception, and it is reported as a network error.
            if (responseDesc == null)
            {
                Toast.makeText(WorkCircleActivity.this, "网络异常,请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            if (responseCode != null && "0000".equals(responseCode.trim()))
            {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
                if (info != null)
                {
                    // Removal is by index, so selectedPosition must still point at the post that
                    // doInBackground read.
                    if (workCircleList != null && selectedPosition < workCircleList.size())
                    {

                        // On a detail-screen instance, setInfoDeleted puts the post, marked
                        // deleted, into cacheInfo, so the list screen drops it in onResume.
                        setInfoDeleted(info, true);
                        Intent intent = new Intent("com.bramero.vwechat.workCirclePerson");
                        intent.putExtra("WORK_TYPE", 1);
                        intent.putExtra("pk_message", pkMessage);
                        workCircleList.remove(selectedPosition);
                        fillToAdapter();
                        // setPackage keeps the broadcast inside this app, matching the
                        // not-exported registration in initviewcontrol.
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                }
            }
            else
            {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            // Reached from the progress dialog's cancel listener; it asks the task to cancel with
            // interruption.
            this.cancel(true);
        }

        @Override
        protected void onPreExecute()
        {
            showProgressDialog(WorkCircleActivity.this);
            // getResourceDialog comes from showProgressDialog. Making it cancelable lets the user
            // cancel the task by dismissing the dialog.
            if (getResourceDialog != null)
            {
                getResourceDialog.setCancelable(true);
                getResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        onCancelled();
                    }
                });
            }

            super.onPreExecute();
        }

        @Override
        protected ArrayList<WorkCircleInfo> doInBackground(Object... params)
        {

            try
            {
                HashMap map = new HashMap();
                responseCode = null;
                responseDesc = null;
                if (workCircleList != null && selectedPosition < workCircleList.size())
                {
                    info = workCircleList.get(selectedPosition);
                    if (info != null)
                    {
                        pkMessage = info.getPk_message();
                        map.put("pk_message", pkMessage);
                        map.put("userName", LoginUtil.getMemberID());
                        // 发起后台请求
                        String response = HttpUtil.getInstance().requestNormal(map, "1405");

                        if (response != null)
                        {// 不是网络异常
                            JSONObject json = new JSONObject(response);
                            responseDesc = json.getString("response_desc");
                            responseCode = json.getString("response_code");
                        }
                    }
                }
                // On a detail-screen instance the activity finishes right after the request,
                // whatever the result, before onPostExecute runs.
                if (activityClassName.equals(WorkCircleDetailActivity.class.getName()))
                {
                    WorkCircleActivity.this.finish();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                responseCode = null;
                responseDesc = null;
            }
            return null;
        }

    }

    /**
     * Sends the text in contentEdit as a comment (request code 1406, sendType "1") on the post at
     * selectedPosition. It is addressed to the post in commentMode 1 or to replyToPhone in
     * commentMode 2. On success, the new ReplyInfo is added locally and WORK_TYPE 3 is broadcast,
     * with the object passed through VWeChatApplication.relyinfo.
     */
    class submitAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>>
    {
        WorkCircleInfo info = null;
        String content;
        String pkMessage;
        String senderPhone;
        String replyId;

        public submitAsync()
        {
        }

        @Override
        protected void onPostExecute(ArrayList<WorkCircleInfo> result)
        {
            dismissProgressDialog();
            if (!detect(WorkCircleActivity.this))
            {
                return;
            }
            if (responseCode != null && "0000".equals(responseCode.trim()))
            {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
                replyLayout.setVisibility(View.GONE);
                contentEdit.setText("");
                if (info != null)
                {
                    // A missing list is replaced by a new one here, but it reaches the post only
                    // through setReplyInfoList below.
                    ArrayList<ReplyInfo> replyInfoList = info.getReplyInfoList();
                    if (replyInfoList == null)
                        replyInfoList = new ArrayList<ReplyInfo>();
                    ReplyInfo replyInfo = new ReplyInfo();
                    replyInfo.setContent(content);
                    replyInfo.setPk_message(pkMessage);
                    replyInfo.setSenderPhoneNumber(LoginUtil.getMemberID(ctx));
                    // userName can be empty when the member lookup found nothing; the login name
                    // is used instead.
                    if (StringUtils.isEmpty(userName))
                    {
                        userName = LoginUtil.getLNName(ctx);
                    }
                    replyInfo.setSender(userName);
                    // In commentMode 1 the receiver phone is the post author's and the receiver
                    // name stays null. commentMode 2 uses the person chosen in setupReplyTarget.
                    if (1 == commentMode)
                    {// 回复组织
                        replyInfo.setReceiverPhoneNumber(senderPhone);
                        replyInfo.setReceiver(null);

                    }
                    else
                        if (2 == commentMode)
                        {// 回复个人
                            replyInfo.setReceiverPhoneNumber(replyToPhone);
                            replyInfo.setReceiver(replyToName);
                        }
                    replyInfo.setPk_reply(replyId);
                    // Without a server reply id, the post's comments are set through
                    // setReplyInfoListNull with a list holding only the new comment. With an id,
                    // the comment is appended to the existing list.
                    if (StringUtils.isEmpty(replyId))
                    {
                        ArrayList<ReplyInfo> reply = new ArrayList<ReplyInfo>();
                        reply.add(replyInfo);
                        info.setReplyInfoListNull(reply);
                    }
                    else
                    {
                        replyInfoList.add(replyInfo);
                        info.setReplyInfoList(replyInfoList);
                    }
                    setInfoDeleted(info, false);
                    fillToAdapter();

                    Intent intent = new Intent("com.bramero.vwechat.workCirclePerson");
                    intent.putExtra("WORK_TYPE", 3);
                    intent.putExtra("pk_message", pkMessage);
                    // relyinfo is assigned before sendBroadcast, so the receiver's WORK_TYPE 3
                    // branch finds this object.
                    VWeChatApplication.getInstance().relyinfo = replyInfo;
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            }
            else
                if (responseCode != null && "500".equals(responseCode.trim()))
                {
                    // Code 500 shows the deleted-post toast. Any other code, or no reply at all,
                    // shows "评论失败".
                    Toast.makeText(WorkCircleActivity.this, "该说说已被删除", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    Toast.makeText(WorkCircleActivity.this, "评论失败", Toast.LENGTH_SHORT).show();
                }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            this.cancel(true);
        }

        @Override
        protected void onPreExecute()
        {
            showProgressDialog(WorkCircleActivity.this);
            if (getResourceDialog != null)
            {
                getResourceDialog.setCancelable(true);
                getResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        onCancelled();
                    }
                });
            }

            super.onPreExecute();
        }

        @Override
        protected ArrayList<WorkCircleInfo> doInBackground(Object... params)
        {

            try
            {
                HashMap map = new HashMap();
                responseCode = null;
                responseDesc = null;
                // A request is sent only for a position inside workCircleList. Otherwise the
                // shared response fields stay null, and onPostExecute reports failure.
                if (workCircleList != null && selectedPosition < workCircleList.size())
                {
                    info = workCircleList.get(selectedPosition);
                    // content is trimmed, matching the check in onClick that refuses blank text.
                    content = contentEdit.getText().toString().trim();
                    if (info != null)
                    {
                        pkMessage = info.getPk_message();
                        senderPhone = info.getSenderPhoneNumber();
                        map.put("pk_message", pkMessage);
                        map.put("sendType", "1");
                        map.put("content", content);
                        map.put("senderPhoneNumber", LoginUtil.getMemberID());
                        if (1 == commentMode)
                        {// 回复组织
                            map.put("receiverPhoneNumber", "");
                        }
                        else
                            if (2 == commentMode)
                            {// 回复个人
                                map.put("receiverPhoneNumber", replyToPhone);

                            }
                        // 发起后台请求
                        String response = HttpUtil.getInstance().requestNormal(map, "1406");
                        if (response != null)
                        {// 不是网络异常
                            JSONObject json = new JSONObject(response);
                            responseDesc = json.getString("response_desc");
                            responseCode = json.getString("response_code");
                            // response_body must be present. If it is missing, getString throws
                            // and the catch clears the response fields. pk_reply is optional.
                            JSONObject response_body = new JSONObject(json.getString("response_body"));
                            if (!response_body.isNull("pk_reply"))
                            {
                                replyId = response_body.getString("pk_reply");
                            }
                        }
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                responseCode = null;
                responseDesc = null;
            }
            return null;
        }

    }

    /**
     * Removes a reply from the post with the given pk_message in displayList, which shares its
     * post objects with workCircleList. The probe ReplyInfo carries only pk_reply, so List.remove
     * finds the entry through ReplyInfo.equals. The adapter is notified directly, without
     * fillToAdapter.
     */
    public void removeReply(String pk_message, String pk_reply)
    {
        for (WorkCircleInfo mInfo : displayList)
        {
            // An empty pk_message stops the loop before any post is checked.
            if ("".equals(pk_message))
                break;
            if (mInfo.getPk_message().equals(pk_message))
            {
                ReplyInfo replyInfo = new ReplyInfo();
                replyInfo.setPk_reply(pk_reply);
                mInfo.getReplyInfoList().remove(replyInfo);
                adapter.notifyDataSetChanged();
                break;
            }

        }
    }

    /**
     * Shows the like/comment popup next to atView for the post at list index tag, and sets
     * selectedPosition, which the popup's buttons then act on.
     */
    public void showReplyPopup(View atView, int tag)
    {
        selectedPosition = tag;
        // Built once. The constructor receives atView, but setContentView replaces it with
        // reply_pop. Outside touches and focus let a tap elsewhere dismiss it.
        if (replyPopup == null)
        {

            replyPopupView = getLayoutInflater().inflate(R.layout.reply_pop, null);
            zanIcon = (ImageView) replyPopupView.findViewById(R.id.zan_icon_ImageView);
            commentIcon = (ImageView) replyPopupView.findViewById(R.id.coment_icon_ImageView);
            zanIcon.setOnClickListener(this);
            commentIcon.setOnClickListener(this);
            replyPopup = new PopupWindow(atView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            replyPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

            replyPopup.setOutsideTouchable(true);
            replyPopup.setFocusable(true);
            replyPopup.setContentView(replyPopupView);
        }
        if (workCircleList != null && selectedPosition < workCircleList.size())
        {
            WorkCircleInfo info = workCircleList.get(selectedPosition);
            if (info != null)
            {
                String phone = info.getMapPhone();
                // The like icon becomes the cancel icon when the user's member id is one of the
                // comma-separated ids in mapPhone. With mapPhone "u1,u2", member id "u2" shows the
                // cancel icon, while id "u1" would not match "u12" because whole tokens are
                // compared.
                if (phone != null && Arrays.asList(phone.split(",")).contains(LoginUtil.getMemberID()))
                {
                    zanIcon.setImageResource(R.drawable.cancel_zan_icon_xml);

                }
                else
                {
                    zanIcon.setImageResource(R.drawable.zan_icon_xml);

                }
            }
        }
        replyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss()
            {

            }
        });
        if (!replyPopup.isShowing())
        {

            // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size. The
            // negative offsets move the popup left by its width and up by its height from the
            // anchor's lower-left corner, placing it just left of the anchor with the bottoms
            // aligned.
            replyPopupView.measure(0, 0);
            int xOffset = -replyPopupView.getMeasuredWidth();
            int yOffset = -replyPopupView.getMeasuredHeight();
            replyPopup.showAsDropDown(atView, xOffset, yOffset);
        }
    }

    /**
     * Nothing opens for a null or empty image list. The thumbnail list is passed as given, and
     * image_index selects the image shown first.
     */
    public void showImages(int position, ArrayList<String> imageUrls, ArrayList<String> thumbnailImageUrls)
    {
        if (imageUrls == null || imageUrls.size() <= 0)
        {
            return;
        }
        Intent intent = new Intent(WorkCircleActivity.this, WorkShowAllImageActivity.class);
        intent.putExtra("image_urls", new Data(imageUrls));
        intent.putExtra("thumb_image_urls", new Data(thumbnailImageUrls));
        intent.putExtra("image_index", position);

        startActivity(intent);
    }

    /**
     * Prepares a reply to one comment's sender on the post at index tag. A missing, empty or
     * "null" sender phone, or the user's own phone, leaves commentMode unchanged; tapping one's
     * own comment also hides the input bar.
     */
    public void setupReplyTarget(int tag, ReplyInfo replyInfo)
    {
        selectedPosition = tag;
        if (replyInfo != null)
        {

            if (replyInfo.getSenderPhoneNumber() == null
                    || "".equals(replyInfo.getSenderPhoneNumber())
                    || "null".equals(replyInfo.getSenderPhoneNumber().trim())
                    || replyInfo.getSenderPhoneNumber().equals(LoginUtil.getMemberID(ctx)))
            {
                if (LoginUtil.getMemberID(ctx) != null
                        && LoginUtil.getMemberID(ctx).equals(replyInfo.getSenderPhoneNumber()))
                    replyLayout.setVisibility(View.GONE);
                return;
            }
            commentMode = 2;
            contentEdit.setHint("回复 " + replyInfo.getSender() + ":");
            replyToName = replyInfo.getSender();
            replyToPhone = replyInfo.getSenderPhoneNumber();
            replyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Likes the post at selectedPosition with request code 1407. The server answers with the
     * post's full like lists (memberName, memberPhone). These replace mapResult and mapPhone and
     * are broadcast as WORK_TYPE 2, so the plain feed shows the same lists.
     */
    class zanAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>>
    {
        WorkCircleInfo info = null;
        String pkMessage;
        String senderPhone;
        String memberName;
        String memberPhone;

        @Override
        protected void onPostExecute(ArrayList<WorkCircleInfo> result)
        {
            dismissProgressDialog();
            if (!detect(WorkCircleActivity.this))
            {
                return;
            }
            if (responseCode != null && "0000".equals(responseCode.trim()))
            {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
                if (info != null)
                {
                    info.setMapResult(memberName);
                    info.setMapPhone(memberPhone);
                    setInfoDeleted(info, false);
                    fillToAdapter();
                    Intent intent = new Intent("com.bramero.vwechat.workCirclePerson");
                    intent.putExtra("WORK_TYPE", 2);
                    intent.putExtra("pk_message", pkMessage);
                    intent.putExtra("zanPerson", memberName);
                    intent.putExtra("zanPhone", memberPhone);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }

            }
            else
                if (responseCode != null && "500".equals(responseCode.trim()))
                {
                    Toast.makeText(WorkCircleActivity.this, "该说说已被删除", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    Toast.makeText(WorkCircleActivity.this, "赞失败", Toast.LENGTH_SHORT).show();
                }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            this.cancel(true);
        }

        @Override
        protected void onPreExecute()
        {
            showProgressDialog(WorkCircleActivity.this);
            if (getResourceDialog != null)
            {
                getResourceDialog.setCancelable(true);
                getResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        onCancelled();
                    }
                });
            }

            super.onPreExecute();
        }

        @Override
        protected ArrayList<WorkCircleInfo> doInBackground(Object... params)
        {

            try
            {
                HashMap map = new HashMap();
                responseCode = null;
                responseDesc = null;
                if (workCircleList != null && selectedPosition < workCircleList.size())
                {
                    info = workCircleList.get(selectedPosition);
                    if (info != null)
                    {
                        pkMessage = info.getPk_message();
                        senderPhone = info.getSenderPhoneNumber();
                        map.put("pk_message", pkMessage);
                        map.put("sendType", "2");
                        map.put("senderPhoneNumber", LoginUtil.getMemberID());
                        // 发起后台请求
                        String response = HttpUtil.getInstance().requestNormal(map, "1407");
                        if (response != null)
                        {// 不是网络异常
                            JSONObject json = new JSONObject(response);
                            // response_body is parsed before the code is read, so a reply without
                            // a body leaves responseCode null and reports failure; memberName and
                            // memberPhone must both be present.
                            JSONObject response_body = new JSONObject(json.getString("response_body"));
                            responseDesc = json.getString("response_desc");
                            responseCode = json.getString("response_code");
                            memberName = response_body.getString("memberName");
                            memberPhone = response_body.getString("memberPhone");
                        }
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                responseCode = null;
                responseDesc = null;
                memberName = null;
                memberPhone = null;
            }
            return null;
        }
    }

    /**
     * Same flow as zanAsync, with request code 1408 and failure text "取消赞失败". onClick picks this
     * task when the user's id is already in mapPhone.
     */
    class CancelZanAsync extends AsyncTask<Object, Integer, ArrayList<WorkCircleInfo>>
    {
        WorkCircleInfo info = null;
        String pkMessage;
        String senderPhone;
        String memberName;
        String memberPhone;

        @Override
        protected void onPostExecute(ArrayList<WorkCircleInfo> result)
        {
            dismissProgressDialog();
            if (!detect(WorkCircleActivity.this))
            {
                return;
            }
            if (responseCode != null && "0000".equals(responseCode.trim()))
            {
                Toast.makeText(WorkCircleActivity.this, responseDesc, Toast.LENGTH_SHORT).show();
                if (info != null)
                {
                    info.setMapResult(memberName);
                    info.setMapPhone(memberPhone);
                    setInfoDeleted(info, false);
                    fillToAdapter();
                    Intent intent = new Intent("com.bramero.vwechat.workCirclePerson");
                    intent.putExtra("WORK_TYPE", 2);
                    intent.putExtra("pk_message", pkMessage);
                    intent.putExtra("zanPerson", memberName);
                    intent.putExtra("zanPhone", memberPhone);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }

            }
            else
                if (responseCode != null && "500".equals(responseCode.trim()))
                {
                    Toast.makeText(WorkCircleActivity.this, "该说说已被删除", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    Toast.makeText(WorkCircleActivity.this, "取消赞失败", Toast.LENGTH_SHORT).show();
                }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled()
        {
            this.cancel(true);
        }

        @Override
        protected void onPreExecute()
        {
            showProgressDialog(WorkCircleActivity.this);
            if (getResourceDialog != null)
            {
                getResourceDialog.setCancelable(true);
                getResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        onCancelled();
                    }
                });
            }

            super.onPreExecute();
        }

        @Override
        protected ArrayList<WorkCircleInfo> doInBackground(Object... params)
        {

            try
            {
                HashMap map = new HashMap();
                responseCode = null;
                responseDesc = null;
                if (workCircleList != null && selectedPosition < workCircleList.size())
                {
                    info = workCircleList.get(selectedPosition);
                    if (info != null)
                    {
                        pkMessage = info.getPk_message();
                        senderPhone = info.getSenderPhoneNumber();
                        map.put("pk_message", pkMessage);
                        map.put("sendType", "2");
                        map.put("senderPhoneNumber", LoginUtil.getMemberID());
                        // 发起后台请求
                        String response = HttpUtil.getInstance().requestNormal(map, "1408");
                        if (response != null)
                        {// 不是网络异常
                            JSONObject json = new JSONObject(response);
                            JSONObject response_body = new JSONObject(json.getString("response_body"));
                            responseDesc = json.getString("response_desc");
                            responseCode = json.getString("response_code");
                            memberName = response_body.getString("memberName");
                            memberPhone = response_body.getString("memberPhone");
                        }
                    }
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                responseCode = null;
                responseDesc = null;
                memberName = null;
                memberPhone = null;
            }
            return null;
        }
    }

    /**
     * Only when activityClassName names the detail screen are the post's del flag set and the post
     * placed in VWeChatApplication.cacheInfo. onResume of the list screen then removes the post
     * (del true) or swaps it in at its index (del false).
     */
    protected void setInfoDeleted(WorkCircleInfo info, boolean isDeleted)
    {
        if (activityClassName.equals(WorkCircleDetailActivity.class.getName()))
        {
            info.setDel(isDeleted);
            VWeChatApplication.getInstance().cacheInfo = null;
            VWeChatApplication.getInstance().cacheInfo = info;
        }
    }

    /**
     * Builds the handler that turns each FindCircleAsync message into footer state and into the
     * list view's tag, which onScrollStateChanged reads. The tag values are: 1, more can be
     * loaded, also after an error; 2, a load-more is running; 3, the last page was reached; 4,
     * there are no posts.
     */
    private Handler createPageHandler(final WorkCircleListView listView, final BaseAdapter listAdapter,
            final TextView footerText, final ProgressBar footerProgress, final int pageSize)
    {
        return new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                // what = -2 (network unavailable, set by parseDetailResponse) shows a toast and
                // hides the footer. what = -1 (exception) shows load_error with tag 1, so
                // scrolling to the end tries again.
                if (msg.what == -2)
                {
                    Toast.makeText(WorkCircleActivity.this, "当前网络不可用，请恢复网络后重试！", 1500).show();
                    footerView.setVisibility(View.INVISIBLE);
                }
                else
                    if (msg.what < 0)
                    {
                        if (msg.what == -1)
                        {
                            footerView.setVisibility(View.VISIBLE);
                            listView.setTag(1);
                            footerText.setText(R.string.load_error);
                        }
                    }
                    else
                    {
                        // handleLvData has an empty body in this class.
                        handleLvData(msg.what, msg.obj, msg.arg1);
                        // Footer paging runs only for non-refresh loads. Fewer posts than
                        // pageSize, such as 7 of 10, ends paging with tag 3; exactly 10 keeps it
                        // open with tag 1. A refresh leaves the footer as onRefresh set it.
                        if ("2".equals(loadType) || "0".equals(loadType))
                        {
                            if (msg.what < pageSize)
                            {
                                listView.setTag(3);
                                footerText.setVisibility(View.GONE);
                                footerView.setVisibility(View.INVISIBLE);
                            }
                            else
                                if (msg.what == pageSize)
                                {
                                    footerView.setVisibility(View.VISIBLE);
                                    listView.setTag(1);
                                    footerText.setText(R.string.load_more);
                                }
                        }
                    }
                // listAdapter is the adapter passed in when the handler was built. If it is empty,
                // the footer shows load_empty and the tag becomes 4.
                if (listAdapter != null && listAdapter.getCount() == 0)
                {
                    listView.setTag(4);
                    footerText.setText(R.string.load_empty);
                    footerView.setVisibility(View.INVISIBLE);
                }
                footerProgress.setVisibility(View.GONE);
                // After a refresh (arg1 2), the list jumps back to the first row.
                if (msg.arg1 == 2)
                {
                    listView.setSelection(0);
                }
            }
        };
    }

    private void handleLvData(int what, Object obj, int arg)
    {
    }

    /**
     * Parses a server response into typed lists, attaches each post's comments, like lists,
     * reminders and secret info, and reports the post count through message. An empty response
     * string skips parsing, reports what = 0 and leaves responseCode and responseDesc as they
     * were.
     */
    protected void parseDetailResponse(Message message, String response, ArrayList<WorkCircleInfo> result,
            ArrayList<ReplyInfo> replys, ArrayList<RemindInfo> remindInfos, ArrayList<SecretInfo> secrets)
            throws Exception
    {
        long mStartTime = System.currentTimeMillis();
        if (StringUtils.isNotEmpty(response))
        {
            JSONObject json = new JSONObject(response);
            responseDesc = json.getString("response_desc");
            responseCode = json.getString("response_code");
            // response_body is read with getString and parsed again, so it may hold either a
            // nested object or a string containing one.
            JSONObject response_body = new JSONObject(json.getString("response_body"));
            int count = 0;

            try
            {
                count = response_body.getInt("refreshCount");
            }
            catch (Exception e1)
            {
            }
            JSONArray content = null;
            if (!response_body.isNull("content"))
            {
                content = response_body.getJSONArray("content");
            }

            // The blacklist flag is read only on the plain feed and cached as "true" or "false";
            // optBoolean gives false when the key is absent. While it is true, the camera button
            // and its long press do nothing.
            if (this.getClass().getName().equals(WorkCircleActivity.class.getName()))
            {
                // 是否黑名单
                isBlack = response_body.optBoolean("isBlack");
                cache.put("isBlack", isBlack + "");
            }
            JSONArray reply = null;
            if (!response_body.isNull("reply"))
            {
                reply = response_body.getJSONArray("reply");
            }

            JSONArray remind = null;
            if (!response_body.isNull("remind"))
            {
                remind = response_body.getJSONArray("remind");
            }
            JSONArray secret = null;
            if (!response_body.isNull("secret"))
            {
                secret = response_body.getJSONArray("secret");
            }
            // Each array is walked with optJSONObject, which skips entries that are not objects;
            // each object is serialized again and mapped to its class by JSON.parseObject.
            JSONObject object = null;
            if (secret != null && secret.length() > 0)
            {
                for (int i = 0, size = secret.length(); i < size; i++)
                {
                    object = secret.optJSONObject(i);
                    SecretInfo mSecretInfo = new SecretInfo();
                    if (object != null)
                    {
                        mSecretInfo = JSON.parseObject(NBSJSONObjectInstrumentation.toString(object), SecretInfo.class);
                        if (mSecretInfo != null)
                        {
                            secrets.add(mSecretInfo);
                        }
                    }
                }
            }
            if (remind != null && remind.length() > 0)
            {
                for (int i = 0, size = remind.length(); i < size; i++)
                {
                    object = remind.optJSONObject(i);
                    RemindInfo mRemindInfo = new RemindInfo();
                    if (object != null)
                    {
                        mRemindInfo = JSON.parseObject(NBSJSONObjectInstrumentation.toString(object), RemindInfo.class);
                        if (mRemindInfo != null)
                        {
                            remindInfos.add(mRemindInfo);
                        }
                    }
                }
            }
            if (reply != null && reply.length() > 0)
            {
                for (int i = 0, size = reply.length(); i < size; i++)
                {
                    object = reply.optJSONObject(i);
                    // currentReply is created only so that its getClass() supplies ReplyInfo.class
                    // to the parser.
                    currentReply = new ReplyInfo();
                    if (object != null)
                    {
                        currentReply = JSON.parseObject(NBSJSONObjectInstrumentation.toString(object),
                                currentReply.getClass());
                        if (currentReply != null)
                        {
                            replys.add(currentReply);
                        }
                    }
                }
            }
            if (content != null && content.length() > 0)
            {
                for (int i = 0, size = content.length(); i < size; i++)
                {
                    object = content.optJSONObject(i);
                    currentInfo = new WorkCircleInfo();
                    if (object != null)
                    {
                        currentInfo = JSON.parseObject(NBSJSONObjectInstrumentation.toString(object),
                                currentInfo.getClass());
                        if (currentInfo != null)
                        {
                            // The image field lists "first,second" pairs separated by ';'. The
                            // first part of each pair becomes a thumbnail URL and the second a
                            // full image URL, both through URLConnect.createNewFileUrl. "a,b;c,d"
                            // gives thumbnails [a, c] and images [b, d], and a single "a,b" gives
                            // one of each. ';' entries without a comma are skipped, and a value
                            // with neither separator yields no images.
                            String img = currentInfo.getImage();
                            ArrayList<String> mIamgSourceUrls = new ArrayList<String>();
                            ArrayList<String> mImageUrls = new ArrayList<String>();
                            if (img != null)
                            {
                                if (img.contains(";"))
                                {
                                    String[] temps = img.split(";");
                                    if (temps != null && temps.length > 0)
                                    {
                                        for (int t = 0; t < temps.length; t++)
                                        {
                                            String[] cuts = null;
                                            if (temps[t].contains(","))
                                            {
                                                // split with limit -1 keeps trailing empty parts, so
                                                // "a," still yields two parts.
                                                cuts = temps[t].split(",", -1);
                                                mIamgSourceUrls.add(URLConnect.createNewFileUrl(cuts[0]));
                                                mImageUrls.add(URLConnect.createNewFileUrl(cuts[1]));
                                            }
                                        }
                                    }
                                }
                                else
                                    if (img.contains(","))
                                    {
                                        String[] cuts = null;
                                        cuts = img.split(",", -1);
                                        if (cuts != null && cuts.length > 0)
                                        {
                                            mIamgSourceUrls.add(URLConnect.createNewFileUrl(cuts[0]));
                                            mImageUrls.add(URLConnect.createNewFileUrl(cuts[1]));
                                        }
                                    }
                            }
                            currentInfo.setThumbImageUrls(mIamgSourceUrls);
                            currentInfo.setImageUrls(mImageUrls);
                            ArrayList<ReplyInfo> replyInfos = new ArrayList<ReplyInfo>();
                            // Comment rows (sendType "1") move from replys into this post's list
                            // and are removed from replys; j-- keeps the loop on the next entry.
                            // Like rows (sendType "2") stay in replys and set mapPhone and
                            // mapResult, so a later like row for the same post overwrites an
                            // earlier one.
                            if (replys != null && replys.size() > 0)
                            {
                                for (int j = 0; j < replys.size(); j++)
                                {
                                    ReplyInfo mReplyInfo = replys.get(j);
                                    if (mReplyInfo == null)
                                        continue;
                                    String reply_message_id = mReplyInfo.getPk_message();
                                    String workcircle_message_id = currentInfo.getPk_message();

                                    if (reply_message_id != null && reply_message_id.equals(workcircle_message_id))
                                    {
                                        if ("1".equals(mReplyInfo.getSendType()))
                                        {
                                            replyInfos.add(mReplyInfo);
                                            replys.remove(j);
                                            j--;
                                        }
                                        else
                                            if ("2".equals(mReplyInfo.getSendType()))
                                            {
                                                currentInfo.setMapPhone(mReplyInfo.getMemo());
                                                currentInfo.setMapResult(mReplyInfo.getMemberName());
                                            }
                                    }
                                }
                            }
                            // 提醒信息
                            ArrayList<RemindInfo> remindList = new ArrayList<RemindInfo>();
                            // Every reminder for this post is kept, but only the first matching
                            // secret is attached.
                            if (remindInfos != null && remindInfos.size() > 0)
                            {
                                for (RemindInfo info : remindInfos)
                                {
                                    if (info.getPk_message().equals(currentInfo.getPk_message()))
                                    {
                                        remindList.add(info);
                                    }
                                }
                            }
                            if (secrets != null && secrets.size() > 0)
                            {
                                for (SecretInfo info : secrets)
                                {
                                    if (info.getPkMessage().equals(currentInfo.getPk_message()))
                                    {
                                        currentInfo.setSecretInfo(info);
                                        break;
                                    }
                                }
                            }
                            currentInfo.setRemindInfoList(remindList);
                            currentInfo.setReplyInfoList(replyInfos);
                            result.add(currentInfo);
                        }
                    }
                }
            }
        }
        // what is the number of parsed posts, such as 10 for a full page, which the page handler
        // compares with pageSize. An unavailable network overrides it with -2 even when posts were
        // parsed.
        message.what = result.size();
        message.obj = result;
        if (!NetworkUtils.isAvailable(this))
        {
            // 网络不可用
            message.what = -2;
        }
    }

    @Override
    public void onClick(View view)
    {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId())
        {
        case R.id.take_photo_ll:// 相机
            takePhoto();
            if (photoPopup.isShowing())
                photoPopup.dismiss();
            break;
        case R.id.photo_album_ll:// 相册
            openAlbum();
            if (photoPopup.isShowing())
                photoPopup.dismiss();
            break;
        case R.id.cancle_ll:// 取消
            photoPopup.dismiss();
            break;
        case R.id.show_info:// 未读消息
            Intent mIntent = new Intent(this, WorkCircleMsgInfoActivity.class);
            startActivity(mIntent);
            break;
        // Blacklisted users cannot open the photo chooser.
        case R.id.cameraImageView:// 拍照
            if (!isBlack)
                showPhotoPopup();
            break;
        // The like-or-unlike choice repeats showReplyPopup's check against the post's current
        // mapPhone, so a like list changed by a push in between is taken into account.
        case R.id.zan_icon_ImageView:// 赞
            if (replyPopup != null)
            {
                replyPopup.dismiss();
                if (workCircleList != null && selectedPosition < workCircleList.size())
                {
                    WorkCircleInfo info = workCircleList.get(selectedPosition);
                    if (info != null)
                    {
                        String phone = info.getMapPhone();
                        if (phone != null && Arrays.asList(phone.split(",")).contains(LoginUtil.getMemberID()))
                        {
                            new CancelZanAsync().execute();
                        }
                        else
                        {
                            new zanAsync().execute();
                        }
                    }
                }
            }
            break;
        // A comment on the post itself uses commentMode 1 with no hint. The keyboard is requested
        // after 998 ms from a Timer thread, once the bar is visible and focused.
        case R.id.coment_icon_ImageView:// 评论
            if (replyPopup != null)
            {
                replyPopup.dismiss();
                commentMode = 1;
                contentEdit.setHint("");
                replyLayout.setVisibility(View.VISIBLE);
                contentEdit.setFocusable(true);
                contentEdit.setFocusableInTouchMode(true);
                contentEdit.requestFocus();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run()
                    {
                        InputMethodManager inputManager = (InputMethodManager) contentEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(contentEdit, 0);
                    }
                }, 998);
            }
            break;
        case R.id.msg_express:
            // Tag 1 means keyboard mode: switch to the emoji panel and show the keyboard icon. Tag
            // 2 switches back.
            if (((Integer) expressButton.getTag()) == 1)
            {
                expressButton.setTag(2);
                expressButton.setBackgroundResource(R.drawable.workcircle_keyboard_xml);
                hideCommentInput();
            }
            else
            {
                expressButton.setTag(1);
                expressButton.setBackgroundResource(R.drawable.workcircle_face_xml);
                showCommentInput();
            }

            break;
        // Text that is blank after trimming is refused with a toast; submitAsync reads the text
        // from the field itself.
        case R.id.msg_submit:// 评论
            if (!TextUtils.isEmpty(contentEdit.getText().toString().trim()))
            {
                new submitAsync().execute();
            }
            else
            {
                Toast.makeText(WorkCircleActivity.this, "请您输入评论内容", Toast.LENGTH_SHORT).show();
            }

            break;
        case R.id.retry_btn:

            try
            {
                // Retry reloads in mode 1 and keeps the current pageIndex.
                loadLvNewsData(pageHandler, 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            break;
        case R.id.ll_cancel:
            this.onBackPressed();
            break;
        case R.id.headPhotoImageView:
            // On PersonalWorkCircleActivity the avatar opens personalId's details; elsewhere it
            // opens the personal circle for the logged-in member.
            String personalClassName = PersonalWorkCircleActivity.class.getName();
            if (personalClassName.equals(this.getClass().getName()))
            {
                PersonalDetailActivity.launch(this, this.personalId);
            }
            else
            {
                Intent intent = new Intent(WorkCircleActivity.this, PersonalWorkCircleActivity.class);
                intent.putExtra("personalNum", LoginUtil.getMemberID(ctx));
                startActivity(intent);
            }
            break;

        default:
            break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Clears the work-circle reminder and sends workCircleWarn with OPERATE 1 through the local
     * manager, which this class's receiver does not act on. An open chooser is dismissed instead
     * of leaving the screen.
     */
    @Override
    public void onBackPressed()
    {
        WorkRemindModel.setRemindType("1");
        WorkRemindModel.clearRemind(this);
        Intent intent1 = new Intent("com.bramero.vwechat.workCircleWarn");
        intent1.putExtra("WORK_TYPE", 1001);
        intent1.putExtra("IS_SHOW", false);
        intent1.putExtra("OPERATE", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        if (photoPopup.isShowing())
        {
            photoPopup.dismiss();
            return;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Each resume redraws the unread banner and clears the reminder with the same local
        // broadcast as onBackPressed.
        uiHandler.sendEmptyMessage(0);
        WorkRemindModel.setRemindType("1");
        WorkRemindModel.clearRemind(this);
        Intent intent1 = new Intent("com.bramero.vwechat.workCircleWarn");
        intent1.putExtra("id", "1");
        intent1.putExtra("WORK_TYPE", 1001);
        intent1.putExtra("IS_SHOW", false);
        intent1.putExtra("OPERATE", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
        // A post changed on the detail screen comes back through cacheInfo. A deleted post is
        // removed, and any other replaces the equal entry at the same index; both are located
        // through WorkCircleInfo.equals. cacheInfo is then cleared, so each change is applied
        // once.
        WorkCircleInfo info = VWeChatApplication.getInstance().cacheInfo;
        if (VWeChatApplication.getInstance().cacheInfo != null)
        {
            if (info.isDel())
            {
                workCircleList.remove(info);
            }
            else
            {
                int index = workCircleList.indexOf(info);
                if (workCircleList.size() > 0 && index != -1)
                {
                    workCircleList.remove(index);
                    workCircleList.add(index, info);
                }
            }
            VWeChatApplication.getInstance().cacheInfo = null;
            fillToAdapter();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onDestroy()
    {
        // The local registration is undone for every instance. The global one exists only on this
        // exact class, and any exception from unregisterReceiver is ignored.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        try
        {
            if (this.getClass().getName().equals(WorkCircleActivity.class.getName()))
                unregisterReceiver(messageReceiver);
        }
        catch (Exception e)
        {
        }

        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v)
    {
        NBSActionInstrumentation.onLongClickEventEnter(v, this);
        // A long press on the camera opens PostTalkActivity without photos under request code 1;
        // setListener registers this listener only on cameraLayout.
        Intent intent = new Intent();
        if (v.getId() == R.id.cameraImageView)
        { // 照相机发布说说
            intent.setClass(this, PostTalkActivity.class);
        }
        if (!isBlack)
            startActivityForResult(intent, 1);
        NBSActionInstrumentation.onLongClickEventExit();
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Scroll callbacks are forwarded to WorkCircleListView, which implements the same
        // callbacks.
        listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Any scroll state change hides the comment bar.
        replyLayout.setVisibility(View.GONE);
        listView.onScrollStateChanged(view, scrollState);
        // When nothing is shown, paging never starts.
        if (displayList.isEmpty())
            return;
        boolean isScrollEnd = false;
        try
        {
            // The end of the list is reached when the footer's position equals the last visible
            // position; any exception here counts as not at the end.
            if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
                isScrollEnd = true;
        }
        catch (Exception e)
        {
            isScrollEnd = false;
        }
        int lvDataState = 0;
        try
        {
            // A missing or non-numeric tag leaves state 0, which never triggers a load.
            lvDataState = Integer.parseInt(listView.getTag().toString());
        }
        catch (Exception e)
        {
        }
        // Load-more needs tag 1 and no refresh running. pageIndex is raised before the request,
        // from 1 to 2 for example, and the tag becomes 2, so repeated scroll events do not start a
        // second load.
        if (isScrollEnd && lvDataState == 1 && !isLoading)
        {
            listView.setTag(2);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(R.string.load_ing);
            footerProgress.setVisibility(View.VISIBLE);// 显示进度条
            pageIndex += 1;
            loadLvNewsData(pageHandler, 3);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Acts only when the list's id is frame_listview_news. Position 0 and the footer are
        // ignored, and positions are offset by one, so position 1 reads displayList index 0.
        if (adapterView.getId() == R.id.frame_listview_news)
        {
            if (position == 0 || view == footerView)
            {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            Bundle bundleData = new Bundle();
            if (displayList != null && displayList.size() > 0)
            {
                bundleData.putSerializable("officialInfo", displayList.get(position - 1));
            }
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Called by the list's pull gesture and by onActivityResult after a post. Both paths start a
     * mode 2 load when none is running. When refreshPending is set and a load is already running,
     * the list is sent message 101 after one second instead, and the photo chooser is dismissed.
     */
    @Override
    public void onRefresh()
    {
        if (refreshPending)
        {
            if (!isLoading)
            {
                isLoading = true;
                footerView.setVisibility(View.VISIBLE);
                listView.setTag(1);
                footerText.setText(R.string.load_more);
                loadLvNewsData(pageHandler, 2);
            }
            else
            {
                Message message = Message.obtain();
                message.what = 101;
                listView.refreshHandler.sendMessageDelayed(message, 1000);
            }
            if (photoPopup != null)
                photoPopup.dismiss();
        }
        else
        {
            if (!isLoading)
            {
                isLoading = true;
                footerView.setVisibility(View.VISIBLE);
                listView.setTag(1);
                footerText.setText(R.string.load_more);
                loadLvNewsData(pageHandler, 2);
            }
        }
    }

    @Override
    protected void onRestart()
    {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The order matters: the cache must exist before initviewcontrol and the loads use it, the
        // views before setListener, and pageHandler before the first load in
        // initFrameListViewData. A failure in initUserInfo is logged and setup continues.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_circle);
        cache = ACache.get(this);
        initviewcontrol();
        try
        {
            initUserInfo();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        setListener();
        initFrameListViewData();
        initPhotoPopup();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart()
    {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
