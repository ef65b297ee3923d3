/*
 * Receives content shared into the app (images, text or links, files, or a bundle from the app's
 * own share request), turns it into a pending chat message or a set of image paths held on
 * VWeChatApplication, and then opens the contact picker. onCreate first clears that
 * application-wide share state and then either sends an unregistered user to GuideActivity,
 * keeping the intent for later, or parses the intent and starts the picker. The picker callback
 * hands the chosen contacts to shareToContacts. One contact opens a single chat directly; several
 * contacts first create a group on the server, save it locally, invite the members and then open
 * the group chat, with failures reported through toastHandler.
 */
package com.bramero.vwechat.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.netty.util.IMUtil;
import com.bramero.vwechat.sdk.message.VWTImageObject;
import com.bramero.vwechat.sdk.message.VWTMediaMessage;
import com.bramero.vwechat.sdk.message.VWTWebpageObject;
import com.bramero.vwechat.sdk.openapi.SendMessageToVWT;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.util.ShareImageUtils;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.util.URIUtils;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every lifecycle override below wraps its super call with the tracing calls this annotation pairs
 * with.
 */
@NBSInstrumented
public class MessageByShareActivity extends Activity {
    /**
     * Holds the activity itself so the anonymous picker, group and handler callbacks can start
     * activities and get broadcast managers without qualifying the outer class.
     */
    private Context context = this;
    private MessageManager messageManager;
    /**
     * Set only on the single-image ACTION_SEND path; shareToContacts reads it to decide whether a
     * single-chat launch gets FLAG_ACTIVITY_CLEAR_TOP.
     */
    private String shareFrom;

    /**
     * Passed to the chat screen as the "forwardContent" extra and compared by list id with the
     * target chat to choose the "isSame" extra.
     */
    private ChatEntity forwardEntity = null;
    /**
     * This handler is created as a field initializer while the activity is built on the main
     * thread, so it is bound to the main looper. Group-creation errors are posted here so the
     * toast and broadcasts run on that thread.
     */
    private Handler toastHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 2222 is the only code handled, and it matches the value onError puts in
                // message.what; any other code is ignored.
                case 2222:
                    String content = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
                    // After the toast, the same two local broadcasts as the group-success path are
                    // sent, so the contact screens opened for this share receive them on failure
                    // as well.
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent intent = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
                    localBroadcastManager.sendBroadcast(intent);
                    intent = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity");
                    localBroadcastManager.sendBroadcast(intent);
                    break;

            }
        }

        ;
    };

    /**
     * The order matters: share state is reset before parsing, the intent is parsed before the
     * picker starts so the pending message already exists when the picker opens, and finish()
     * follows at once because the picker does the rest. The picker callback still runs on this
     * instance and reads its fields.
     */
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MessageByShareActivity.class.getName());
        super.onCreate(savedInstanceState);

        // Applies the cached font size before any UI is started, then notifies font observers with
        // a null argument.
        applyFontSize();

        //先清空
        VWeChatApplication.getInstance().setmShareMsg(null);
        VWeChatApplication.getInstance().clearmShareMsgImgs();

        Intent intent = getIntent();

        // 判断是否已经登录过,是否是已开通的用户
        if (!LoginUtil.isWorkedUser(getApplicationContext())) {
            // The raw intent is kept on the application so the share can be resumed after login;
            // this activity does not parse it in this branch.
            VWeChatApplication.getInstance().setShareIntent(intent);
            Intent loginIntent = new Intent(MessageByShareActivity.this, GuideActivity.class);
            startActivity(loginIntent);
            finish();
        } else {
            handleShareIntent(intent);
            // The intent was parsed right away, so the stored copy is cleared to keep a later
            // login from handling the same share twice.
            VWeChatApplication.getInstance().setShareIntent(null);
            pickContacts();
            finish();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void applyFontSize() {
        FontSizeCacheUtil.applyFontSize(this, FontSizeCacheUtil.getFontSize());
        FontSizeObservable.getInstance().notifyObservers(null);
    }

    /**
     * 跳转到选择联系人
     */
    private void pickContacts() {
        // The numeric flags and the "search_history_chat" placeholder are passed to
        // ContactsBuilder as they stand; the corp id is used as the search keyword and both chats
        // and groups are requested.
        new ContactsBuilder()
                .addFlags(2)
                .addFlags(16)
                .addFlags(64)
                .setPlaceholder("search_history_chat")
                .addFlags(4096)
                .addFlags(32)
                .putExtra("needChat", true)
                .putExtra("needGroup", true)
                .setSearchKeyword(LoginUtil.getCorpID())
                .setCallback(new ContactCallback.ContactCallbackImpl() {
                    @Override
                    public boolean onPickResult(List<WeixinInfo> infoList, CountDownLatch countDownLatch) {
                        if (infoList == null || infoList.isEmpty()) {
                            finish();
                        } else {
                            shareToContacts(infoList);
                        }
                        if (countDownLatch != null) {
                            try {
                                TimeUnit.SECONDS.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {
                                countDownLatch.countDown();
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onGroupClick() {
                        return false;
                    }

                    @Override
                    public boolean shouldSkip(WeixinInfo weixinInfo) {
                        // Excludes the entry whose id equals the logged-in member id, so the user
                        // cannot pick themselves as a recipient.
                        if (weixinInfo.getId().equals(LoginUtil.getMemberID(MessageByShareActivity.this))) {
                            return true;
                        }

                        return false;
                    }
                })
                .start(MessageByShareActivity.this);
    }


    /**
     * 处理分享过来的信息
     */
    private void handleShareIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        String type = intent.getType();
        if (type != null) {
            if (type.startsWith("image")) {// 处理图片
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    shareFrom = intent.getStringExtra("from");
                    // An "H5_Share" sender passes its image as a path in the "thumbnail" extra
                    // instead of a stream; this path compresses it and returns without looking at
                    // EXTRA_STREAM.
                    if (shareFrom != null && shareFrom.equals("H5_Share")) {
                        //compress picture file
                        String url = intent.getStringExtra("thumbnail");
                        // A non-empty path inside the app's private data directory is refused, so
                        // a sender cannot make the app send its own files.
                        if (!StringUtils.isEmpty(url) && isPrivateFile(url)) {
                            return;
                        }
                        String path = ThumbnailUtils.compressImage(url, 320, 10240L);
                        VWeChatApplication.getInstance().addmShareMsgImgs(url, path);
                        return;
                    }
                    // A single stream URI is resolved and compressed; an image share that carries
                    // only text is dropped.
                    if (extras.containsKey(Intent.EXTRA_STREAM)) {
                        Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                        handleSharedUri(uri);
                    } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                        return;
                    }
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                    if (extras.containsKey(Intent.EXTRA_STREAM)) {
                        ArrayList<Parcelable> imagesUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        int size = imagesUri.size();
                        // Only the first ten URIs are used; for example, 14 shared images produce
                        // 10 calls to handleSharedUri and the other four are ignored.
                        if (size > 10) {// 当前只支持处理10张图片
                            size = 10;
                        } else {
                            size = imagesUri.size();
                        }
                        for (int i = 0; i < size; i++) {
                            handleSharedUri((Uri) imagesUri.get(i));
                        }
                    } else if (extras.containsKey(Intent.EXTRA_TEXT)) {
                        return;
                    }
                }
            } else if (type.startsWith("text")) {// 处理文字
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    // 构造分享链接的聊天消息
                    ChatEntity entity = new ChatEntity();
                    String url = intent.getStringExtra("url");
                    String content = extras.getString(Intent.EXTRA_TEXT);
                    String file = intent.getStringExtra("file");
                    String showContent = intent.getStringExtra("content");
                    String title = intent.getStringExtra("title");
                    String path = "";

                    if (StringUtils.isEmpty(title)) {
                        title = "";
                    }
                    int shareType = intent.getIntExtra("shareType", 0);
                    if (StringUtils.isEmpty(url)) {// 分享的信息为文字内容或初始化的不是分享信息
                        // For plain text, the "content" extra takes the place of EXTRA_TEXT when
                        // it is present.
                        if (!StringUtils.isEmpty(showContent)) {
                            content = showContent;
                        }
                        entity.setReserve3("1");
                    } else {// 分享的信息为链接
                        if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(content)) {
                            int urlIndex = content.toLowerCase().indexOf("http");
                            if (urlIndex >= 0) {
                                String temp = content.substring(urlIndex);
                                title = content.replace(temp, "");
                            }
                        }
                        // The displayed content of a link is always the "content" extra or, when
                        // that is empty, a fixed prompt string; EXTRA_TEXT is used only for the
                        // title above.
                        if (StringUtils.isEmpty(showContent)) {
                            showContent = "请点击查看详情";
                        }
                        content = showContent;
                        if (StringUtils.isEmpty(file)) {
                            file = "";
                        }
                        if (StringUtils.isEmpty(url)) {
                            url = "";
                        }
                        // A file inside private app storage is discarded, so the code below falls
                        // back to the bundled link image instead of reading it.
                        if (!file.equals("") && isPrivateFile(file)) {
                            file = "";
                        }
                        // Picks the thumbnail. shareType 1 with a file uses the file as is. No
                        // file, or any other non-zero shareType, saves the bundled asset image.
                        // shareType 0 with a file compresses that file. For example, shareType 2
                        // with a file still gets the asset image.
                        if (file.equals("") || shareType != 0) {
                            if (shareType == 1 && !file.equals("")) {
                                //直接使用原文件
                                path = file;
                            } else {//使用默认的链接图片
                                try {
                                    //将默认的链接图片保存到本地
                                    InputStream in = getAssets().open("sharelink.png");
                                    Bitmap bit;
                                    // The stream is closed in finally so it is released even if
                                    // decoding throws.
                                    try {
                                        bit = NBSBitmapFactoryInstrumentation.decodeStream(in);
                                    } finally {
                                        in.close();
                                    }
                                    File photo = new File(Constant.ImageValue.IMAGE_DIR, "sharelink.png");
                                    // The asset image always goes to the same fixed name in the
                                    // image directory and is overwritten on each link share; if
                                    // saving or opening fails, the path stays empty.
                                    ImageUtils.save(bit, photo, Bitmap.CompressFormat.JPEG, 10240L);
                                    path = photo.getPath();

                                } catch (IOException e) {
                                    path = "";
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            path = ThumbnailUtils.compressImage(file, 320, 10240L);
                        }

                        entity.setReserve3("8");

                    }
                    // The thumbnail path is stored in the audioInfo field and the link in
                    // showImage; other code that reads this entity must read the same fields.
                    entity.setAudioInfo(path);
                    entity.setContent(content);
                    entity.setShowImage(url);
                    entity.setShareTitle(title);
                    String appName = "UC";
                    entity.setShareAppName(appName);
                    entity.setShareType(shareType);
                    VWeChatApplication.getInstance().setmShareMsg(entity);
                }
            } else if (type.startsWith("file")) {
                // The file branch reads only "url", "content", "title" and "shareType". It leaves
                // the thumbnail path empty and does not set an app name, unlike the text branch.
                if (Intent.ACTION_SEND.equals(action) && type != null) {
                    // 构造分享链接的聊天消息
                    ChatEntity entity = new ChatEntity();
                    String url = intent.getStringExtra("url");
                    String showContent = intent.getStringExtra("content");
                    String title = intent.getStringExtra("title");
                    String path;
                    if (StringUtils.isEmpty(title)) {
                        title = "";
                    }
                    int shareType = intent.getIntExtra("shareType", 0);
                    path = "";

                    entity.setReserve3("6");
                    entity.setAudioInfo(path);
                    entity.setContent(showContent);
                    entity.setShowImage(url);
                    entity.setShareTitle(title);
                    entity.setShareType(shareType);
                    VWeChatApplication.getInstance().setmShareMsg(entity);
                }

            }
        } else if (extras != null) {
            // With no MIME type, the extras are read as a request from the app's own share API; a
            // request without a media message is ignored.
            SendMessageToVWT.Req req = new SendMessageToVWT.Req(extras);
            final VWTMediaMessage mediaMessage = req.mediaMessage;
            if (mediaMessage != null) {
                if (mediaMessage.mediaObject instanceof VWTImageObject) {
                    // The image object is saved on a background thread, so its image pair may be
                    // added to application state after the picker has already opened. The pair is
                    // added only when saveImage returns a non-null path.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = ShareImageUtils.saveImage((VWTImageObject) mediaMessage.mediaObject);
                            if (url != null) {
                                Bitmap bit = ImageUtils.getBitmap(mediaMessage.thumbData, 0);
                                // Thumbnails are named by the current time in milliseconds, so two
                                // saves in the same millisecond would use the same file.
                                File photo = new File(Constant.ImageValue.IMAGE_DIR, System.currentTimeMillis() + ".PNG");
                                ImageUtils.save(bit, photo, Bitmap.CompressFormat.PNG);
                                VWeChatApplication.getInstance().addmShareMsgImgs(url, photo.getPath());
                            }
                        }
                    }).start();
                } else if (mediaMessage.mediaObject instanceof VWTWebpageObject) {
                    // The webpage case runs on the calling thread and marks the entity like a
                    // text-branch link ("8"), with the page URL as the link and the request's
                    // description as the content.
                    ChatEntity entity = new ChatEntity();
                    Bitmap bit = ImageUtils.getBitmap(mediaMessage.thumbData, 0);
                    File photo = new File(Constant.ImageValue.IMAGE_DIR, System.currentTimeMillis() + ".PNG");
                    ImageUtils.save(bit, photo, Bitmap.CompressFormat.PNG);
                    entity.setReserve3("8");
                    entity.setAudioInfo(photo.getPath());
                    entity.setContent(mediaMessage.description);
                    entity.setShowImage(((VWTWebpageObject) mediaMessage.mediaObject).webpageUrl);
                    entity.setShareTitle(mediaMessage.title);
                    String appName = "UC";
                    entity.setShareAppName(appName);
                    VWeChatApplication.getInstance().setmShareMsg(entity);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * 判断文件是否位于应用私有数据目录内
     */
    private boolean isPrivateFile(String filePath) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * 处理image类型分享过来的图片
     */
    void handleSharedUri(Uri Uri) {
        try {
            // 通过URI获取文件的真实路径
            String filePath = URIUtils.getPathFromUri(this, Uri);
            if (StringUtils.isEmpty(filePath)) {
                // Used only when the content resolver lookup gives an empty path.
                filePath = URIUtils.uriToPath(Uri);
            }

            // 根据当前时间生成图片文件的名字（毫秒级）
            String nameTime = Calendar.getInstance().getTimeInMillis() + ".jpg";
            // The absolute form of the path is both checked for privacy and stored as the
            // original, so the check and the stored value always refer to the same string.
            String filepath = (new File(filePath)).getAbsolutePath();
            if (isPrivateFile(filepath)) {
                return;
            }

            // path 为压缩后的文件路径
            String path = ThumbnailUtils.compressImage(filepath, 320, 10240L);
            VWeChatApplication.getInstance().addmShareMsgImgs(filepath, path);
        } catch (Exception e) {
            Log.e(MessageByShareActivity.class.getName(), e.toString());
            e.printStackTrace();
        }

    }

    /**
     * 处理返回的联系人列表，进行跳转到聊天界面
     */
    public void shareToContacts(List<WeixinInfo> list) {
        // Ids and names are joined with commas, with no comma after the last entry, so the
        // endsWith trims below have nothing to remove. For example, ids A, B, C give "A,B,C", and
        // split gives three parts, so a group is created; a single A gives one part and a single
        // chat.
        messageManager = MessageManager.getInstance(MessageByShareActivity.this);// 初始化获取数据管理器
        StringBuffer st = new StringBuffer();
        StringBuffer taskName = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i < list.size() - 1) {
                st.append(list.get(i).getId() + ",");
                taskName.append(list.get(i).getMemberName() + ",");
            } else {
                st.append(list.get(i).getId());
                taskName.append(list.get(i).getMemberName());
            }
        }
        String taskMember = st.toString();
        String task_Name = taskName.toString();
        if (taskMember != null) {
            if (taskMember.endsWith(",")) {
                taskMember = taskMember.substring(0, taskMember.length() - 1);
            }

        }

        if (taskName != null) {
            if (task_Name.endsWith(",")) {
                task_Name = task_Name.substring(0, task_Name.length() - 1);
            }
        }
        int taskMembers = taskMember.split(",").length;
        String id = "";
        if (taskMembers == 1) {// 单聊
            // 创建
            Intent geIntent = new Intent(context, MsgDetailActivity.class);
            // The chat id for one contact is derived from that member id alone; taskPhone carries
            // the member id and type "1" marks a single chat.
            id = IMUtil.getSingleChatId(taskMember);
            geIntent.putExtra("taskId", id);
            geIntent.putExtra("taskName", taskName.toString());
            geIntent.putExtra("taskPhone", taskMember);
            geIntent.putExtra("type", "1");
            geIntent.putExtra("isSendCarte", false);

            // 聊天对象与被转发消息所在会话不同时isSame为false
            if (forwardEntity == null || id.equals(forwardEntity.getListId())) {
                // CLEAR_TOP is left off for H5 shares, so an existing instance of the chat screen
                // is not cleared for them; other same-chat launches clear it.
                if (shareFrom == null || !shareFrom.equals("H5_Share")) {
                    geIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                geIntent.putExtra("isSame", true);
            } else {
                geIntent.putExtra("isSame", false);
            }
            geIntent.putExtra("forwardContent", forwardEntity);// 设置需要转发的信息
            startActivity(geIntent);
            // finish() runs before overridePendingTransition so the push animation applies to
            // leaving this activity.
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else {// 群聊
            //服务器端给用户加群
            GroupOp.getInstance(context).createGroup(LoginUtil.getMemberID(context), taskMember, new GroupOp.ResultCallback() {
                @Override
                public void onSuccess(String response, long roomCount) {
                    String myId = LoginUtil.getMemberID(context);
                    // The response is parsed as a TaskGroup, and the group chat id is derived from
                    // its task id and the current member id. The group is saved as a chat-list row
                    // marked unread, with type "2".
                    TaskGroup group = JSON.parseObject(response, TaskGroup.class);
                    String taskId = IMUtil.getGroupChatId(group.getTaskId() + "", LoginUtil.getMemberID(context));
                    ChatListInfo listInfo = new ChatListInfo();
                    listInfo.setListID(taskId);
                    listInfo.setLoginNum(myId);
                    listInfo.setSenderId(group.getTaskName());
                    listInfo.setSenderName(group.getTaskName());
                    listInfo.setReserve1(group.getTaskMembers());
                    listInfo.setReserve2(group.getCreateUserTel());
                    listInfo.setIsDel("false");
                    listInfo.setType("2");
                    listInfo.setIsType("1");
                    listInfo.setIsRead("0");
                    messageManager.saveListInfos(listInfo);
                    //通知后台给群加人
                    StringBuilder inviteBuf = new StringBuilder();
                    // Every member except the creator phone is invited. For example, members
                    // "a,b,c" with creator "b" give "a,c". The room count passed is one less than
                    // the server's count; for example, 3 becomes "2".
                    for (String m : group.getTaskMembers().split(",")) {
                        if (!m.equals(group.getCreateUserTel())) {
                            if (inviteBuf.length() > 0) {
                                inviteBuf.append(",");
                            }
                            inviteBuf.append(m);
                        }
                    }
                    String memberInvite = inviteBuf.toString();
                    new ChatManager(context).inviteMembers(4, group.getTaskId() + "",
                            LoginUtil.getMemberID(context), memberInvite, roomCount - 1 + "", LoginUtil.getMemberID(context));

                    Intent intent = getIntent();
                    // The "closeId" extra from the launch intent is forwarded in a global
                    // broadcast with type 1.
                    String closeId = intent.getStringExtra("closeId");
                    Intent aboutInfoIntent = new Intent("My_Close_AboutInfo");
                    aboutInfoIntent.putExtra("type", 1);
                    aboutInfoIntent.putExtra("closeId", closeId);
                    sendBroadcast(aboutInfoIntent);

                    Intent intent2 = new Intent(context, MsgDetailActivity.class);
                    intent2.putExtra("taskId", taskId);
                    // The group chat is opened by its derived id only, with empty name and phone
                    // extras.
                    intent2.putExtra("taskName", "");
                    intent2.putExtra("taskPhone", "");
                    intent2.putExtra("type", "2");
                    intent2.putExtra("isSendCarte", false);
                    // Unlike the single-chat path, CLEAR_TOP is added whenever the chat matches,
                    // whatever shareFrom holds.
                    if (forwardEntity == null || taskId.equals(forwardEntity.getListId())) {
                        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent2.putExtra("isSame", true);
                    } else {
                        intent2.putExtra("isSame", false);
                    }
                    intent2.putExtra("forwardContent", forwardEntity);// 设置需要转发的信息
                    startActivity(intent2);

                    finish();
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent intent1 = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
                    localBroadcastManager.sendBroadcast(intent1);
                    intent1 = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity");
                    localBroadcastManager.sendBroadcast(intent1);
                }

                @Override
                public void onError(int result, String response) {
                    Message message = new Message();
                    message.what = 2222;
                    // Maps result 1 and result 2 to their own messages and any other result to a
                    // generic one. The text goes through toastHandler under code 2222 so it is
                    // shown on the main thread before the activity finishes.
                    if (result == 1) {
                        message.obj = "网络连接错误！";
                    } else if (result == 2) {
                        message.obj = "请求超时！";
                    } else {
                        message.obj = "创建失败！";
                    }
                    toastHandler.sendMessage(message);
                    finish();
                }
            });
        }

    }

    /**
     * Only delegates to the default key handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The restart, resume, start and stop overrides only add tracing around the super calls and
     * change no state.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MessageByShareActivity.class.getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MessageByShareActivity.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MessageByShareActivity.class.getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MessageByShareActivity.class.getName());
        super.onStop();
    }

}
