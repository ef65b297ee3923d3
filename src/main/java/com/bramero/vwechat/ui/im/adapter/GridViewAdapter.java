/*
 * Drives a paged grid of function buttons in a chat screen's function panel, where each page shows
 * the slice of the shared menu list picked by pageIndex and pageSize. A tap on a cell's icon
 * switches on the item's "id" value to do one of these: open the photo, file or location pickers,
 * close the panel, toggle private or safe-send input, or start a voice call or meeting. Calls and
 * meetings go through a VoIP login. loginVoipCall and loginVoipMeeting either post straight to the
 * handler when already logged in, or log in and poll on a background thread for up to 8 s before
 * posting a result code. For a meeting, pickGroupMembers runs first; its callback fills
 * memberDetails and memberAvatars, which handler case 1 then reads to build the member string.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactConfirmButtonStyle;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.IMLocationActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.CommitRegActivity;
import com.bramero.vwechat.ui.main.Common;
import com.bramero.vwechat.ui.voip.voipselect.view.impl.VoipSelectActivity;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.view.CallMeetingUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class GridViewAdapter extends BaseAdapter {
    /**
     * Each map carries "image" (an Integer drawable resource used as the cell background), "name"
     * (the label) and "id" (the function code parsed on click); it holds the items of every page,
     * copied from the constructor list.
     */
    List<Map<String, Object>> menuItems = new ArrayList<>();
    /**
     * Entries have the form "name#tel#id##", one per meeting member, rebuilt by the picker
     * callback or set to a single entry by handler case 3; only parts 0 and 1 are read back.
     */
    ArrayList<String> memberDetails = new ArrayList<>();
    /**
     * Entries have the form "name#tel#avatar" and are handed to VoipUseUtil.startMeeting and
     * CallMeetingUtil.updateHeadImages; the picker callback empties the list when more than 8
     * members are chosen.
     */
    ArrayList<String> memberAvatars = new ArrayList<>();
    /**
     * Comma-terminated "name#tel," list that handler case 1 appends to; the picker callback resets
     * it to "" before each meeting login.
     */
    String selectedMembers;
    BaseIMActivity activity;
    ACache cache;
    /**
     * Comma-separated member IDs. The call path passes the whole value to getMemberInfo. The
     * meeting path, when it is null or empty, fills it from the chat list's reserve1 and keeps
     * that value for later taps.
     */
    private String memberIds;
    private String listId;
    /**
     * Shared by both login methods: created on the UI thread and dismissed from the polling
     * thread.
     */
    private LoadingDialog loadingDialog;
    // 1: meeting login succeeded, 2: meeting login failed, 3: call login succeeded, 4: call login failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was built with the no-argument constructor, so it runs on the looper of
            // the thread that constructed the adapter; msg.obj is always the Context given to the
            // login method and is cast back for toasts and startMeeting.
            switch (msg.what) {
                case 1:
                    // Login is checked again here, and if it has dropped since the post, the
                    // message ends without any feedback to the user.
                    boolean loggedIn = VoipUseUtil.isLoggedIn();
                    if (loggedIn) {
                        for (int i = 0; i < memberDetails.size(); i++) {
                            // Splitting "name#tel#id##" on "#" gives name at 0 and tel at 1; for
                            // example "Ann#123#7##" appends "Ann#123," to selectedMembers.
                            selectedMembers += memberDetails.get(i).split("#")[0] + "#"
                                    + memberDetails.get(i).split("#")[1] + ",";
                        }
                        VoipUseUtil.startMeeting((Context) msg.obj,
                                VoipSelectActivity.class,
                                LoginUtil.getLN((Context) msg.obj), selectedMembers, memberAvatars);
                        // Keeps the call screen's head images in line with the avatar list just
                        // passed to startMeeting.
                        CallMeetingUtil.getInstance().updateHeadImages(memberAvatars);
                    }
                    break;
                case 2:
                    Toast.makeText((Context) msg.obj, "电话会议登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Single call: looks up one member by the whole memberIds value, then replaces
                    // both member lists with that one person before starting.
                    WeixinInfo contactItem = new WeixinService().getMemberInfo(memberIds, activity);
                    String tel = contactItem.getTelNum();
                    String name = contactItem.getMemberName();
                    String id = contactItem.getId();
                    contactItem.getPartName();
                    // Same "name#tel," format that case 1 builds for each meeting member.
                    String member = name + "#" + tel +
                            ",";
                    memberAvatars.clear();
                    memberAvatars.add(name + "#" + tel + "#" + contactItem.getAvatar());
                    memberDetails.clear();
                    memberDetails.add(name + "#" + tel + "#" + id + "#" + "#");
                    VoipUseUtil.startMeeting((Context) msg.obj,
                            CallMemPickAndStartActivity.class,
                            LoginUtil.getLN((Context) msg.obj), member, memberAvatars);
                    CallMeetingUtil.getInstance().updateHeadImages(memberAvatars);
                    break;
                case 4:
                    Toast.makeText((Context) msg.obj, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    };
    private LayoutInflater inflater;
    private int pageIndex;
    private int pageSize;
    boolean showSelf;
    private int memberLimit;

    /**
     * pageIndex is zero-based and itemPerPage is the page size; the list's entries are copied into
     * menuItems, so adding or removing entries in the caller's list later does not change this
     * adapter.
     */
    public GridViewAdapter(BaseIMActivity activity, int pageIndex, int itemPerPage,
                           boolean showSelf, List<Map<String, Object>> list, String memberIds, String listId) {
        inflater = LayoutInflater.from(activity);
        this.activity =
                activity;
        this.showSelf = showSelf;
        this.pageIndex =
                pageIndex;
        this.pageSize = itemPerPage;
        this.menuItems.clear();
        this.menuItems.
                addAll(list);
        this.memberIds = memberIds;
        this.listId = listId;
        // The resource text must parse as an int, or Integer.parseInt throws
        // NumberFormatException; when oleFilter is true, the limit from CommonReq replaces it.
        String limitText = (String) activity.getResources().getText(R.string.telephone_meeting_members_limitnum);
        memberLimit = Integer.parseInt(limitText);
        if (VWeChatApplication.getInstance().oleFilter(activity)) {
            memberLimit = CommonReq.getInstance(activity).getMeetingLimit();
        }
        // The cache stores the per-user flag that records that the private-message notice was
        // already confirmed.
        cache = ACache.get(activity);
    }

    public int getCount() {
        // Returns the remainder on the last page and a full page otherwise; for example 10 items
        // with pageSize 8 give 8 on page 0 (10 > 8) and 10 - 8 = 2 on page 1 (10 <= 16).
        return menuItems.size() <= (pageIndex + 1) * pageSize ?
                menuItems.size() - pageIndex * pageSize
                : pageSize;
    }

    @Override
    public Object getItem(int position) {
        // position is relative to the page; with pageSize 8 on page 1, position 0 maps to
        // menuItems index 8.
        return menuItems.get(position + pageIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + pageIndex * pageSize;
    }

    @Override
    public View getView(int itemId, View convertView, ViewGroup parent) {
        ChatHolder holder;
        if (convertView ==
                null) {
            holder = new ChatHolder();
            convertView = inflater.inflate(R.layout.im_msg_detail_footer_item,
                    null);
            holder.functionLayout = (LinearLayout) convertView.findViewById(R.id.ll_function_choice);
            holder.functionIcon = (ImageView) convertView.findViewById(R.id.iv_function_choice);
            holder.functionText = (TextView) convertView.findViewById(R.id.tv_function_choice);
            convertView.setTag(holder);
        } else {
            holder = (ChatHolder) convertView.getTag();
        }
        // Absolute index into menuItems, captured by the click listener; the listener is replaced
        // on every bind, so a recycled cell always acts on the item it currently shows.
        int position = itemId + pageIndex * pageSize;
        holder.functionLayout.setBackgroundResource((Integer) menuItems.get(position).get("image"));
        final LinearLayout
                functionLayout = holder.functionLayout;
        holder.functionText.setText(menuItems.get(position).
                get("name").toString());
        holder.functionIcon.setOnClickListener(new View.
                OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "id" is turned into a string and then parsed, so it may be stored as an
                // Integer or as a numeric String; codes not listed fall to default and do nothing.
                switch (Integer.
                        parseInt(String.valueOf(menuItems.get(position).get("id")))) {
                    case 1:
                        // Codes 1 and 3 both open the photo picker.
                        activity.showPhotoPicker();
                        break;
                    case 3:
                        activity.showPhotoPicker();
                        break;
                    case 4:
                        Intent intent2 = new Intent(activity, FileSelectActivity.class);
                        // File picker limited to 5 files; 1234 is passed both as the RESULT_CODE
                        // extra and as the request code.
                        intent2.putExtra("MAX_COUNT", 5);
                        intent2.putExtra("RESULT_CODE", 1234);
                        activity.startActivityForResult(intent2,
                                1234);
                        break;
                    case 0:
                        // Code 0 closes the panel: it hides the layout, clears the shown flag and
                        // hides the other panels.
                        activity.functionLayout.setVisibility(View.GONE);
                        activity.functionShown = false;
                        activity.hideFunctionPanels();
                        break;
                    case 2:
                        // When oleFilter is true, location sending is switched off and a notice
                        // toast is shown in its place.
                        if (VWeChatApplication.getInstance().oleFilter(activity)) {
                            com.bramero.vwechat.util.Toast.makeText(activity, "为加强用户个人信息安全保护，该功能暂已停止服务，为您带来不便敬请谅解。",
                                    com.bramero.vwechat.util.Toast.LENGTH_SHORT).show();
                        } else {
                            LocationManager status;
                            // Goes on only when requestLocationPermissions returns true; otherwise
                            // this tap does nothing more.
                            if (PhoneRightsUtils.requestLocationPermissions(activity)) {
                                status = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                                // A missing location service or disabled GPS only triggers a
                                // warning; the location screen still opens with request code 123.
                                if (status == null || !status.isProviderEnabled(android.location.
                                        LocationManager.GPS_PROVIDER)) {
                                    com.bramero.vwechat.util.Toast.makeText(activity,
                                            "GPS未打开", com.bramero.vwechat.util.Toast.LENGTH_SHORT).show();
                                }
                                Intent intent = new Intent(activity, IMLocationActivity.class);
                                activity.startActivityForResult(intent, 123);
                            }
                        }
                        break;
                    case 6:
                        Intent intent4 = new Intent(activity, CallMemPickAndStartActivity.class);
                        // Code 6 opens the member picker in mode 600, also with request code 123.
                        intent4.putExtra("mode", 600);
                        activity.startActivityForResult(intent4, 123);
                        break;
                    case 9:
                        // Code 9: the notice dialog appears only while the ACache key
                        // LoginUtil.getLN() + "YHJF" is empty. Confirming stores "true", so later
                        // taps by the same user go straight to showFireInput. The dialog cannot be
                        // cancelled and has only the confirm button.
                        if (StringUtils.isEmpty(cache.getAsString(LoginUtil.getLN() + "YHJF"))) {
                            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                            builder.setTitle("温馨提示");
                            builder.setMessage("您将要发送的是私密消息，销毁时间为30s")
                                    .
                                            setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int
                                                which) {
                                            cache.put(LoginUtil.getLN() + "YHJF", "true");
                                            dialog.cancel();
                                            dialog.dismiss();
                                            activity.showFireInput();
                                        }
                                    }).show();
                        } else {
                            activity.showFireInput();
                        }
                        break;
                    case 10:
                        // Code 10 (single call) is allowed when oleFilter is true or
                        // voipPackageStatus is 1. Without registration it opens CommitRegActivity
                        // with "vwtIpCall" and request code 131. A null memberIds ends the tap
                        // silently.
                        if (VWeChatApplication.getInstance().oleFilter(activity) || Common.voipPackageStatus == 1) {
                            if (CommonReq.getInstance(activity).isRegistDHHY()) {
                                if (memberIds == null) {
                                    return;
                                }
                                loginVoipCall(activity);
                            } else {
                                Intent intent3 = new Intent(activity, CommitRegActivity.class);
                                intent3.putExtra("voipfuns", "vwtIpCall");
                                activity.startActivityForResult(intent3, 131);
                            }
                        } else {
                            Toast.makeText(activity, R.string.un_voip_pkg_tip, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 8:
                        // Code 8 (meeting) uses the same checks as code 10; without registration
                        // it opens CommitRegActivity with "vwtIpMeeting" and request code 130.
                        if (VWeChatApplication.getInstance().oleFilter(activity) || Common.voipPackageStatus == 1) {
                            if (CommonReq.getInstance(activity).isRegistDHHY()) {
                                // Falls back to the member IDs stored in the chat list's reserve1
                                // for this listId; if there is no chat list record, the tap ends
                                // silently.
                                if (memberIds == null || memberIds.isEmpty()) {
                                    ChatListInfo info = MessageManager.getInstance(activity).getListInfoByListId(listId, LoginUtil
                                            .getMemberID(activity));
                                    if (info == null) {
                                        return;
                                    }
                                    memberIds = info.getReserve1();
                                }
                                // For example "a,b,c" gives ["a","b","c"], copied into a
                                // modifiable ArrayList for the picker.
                                String[] ids = memberIds.split(",");
                                List<String> memberIdList = new ArrayList();
                                memberIdList.addAll(Arrays.asList(ids));
                                pickGroupMembers(memberIdList);

                            } else {
                                Intent intent3 = new Intent(activity, CommitRegActivity.class);
                                intent3.putExtra("voipfuns", "vwtIpMeeting");
                                activity.startActivityForResult(intent3, 130);
                            }
                        } else {
                            Toast.makeText(activity, R.string.un_voip_pkg_tip, Toast.LENGTH_LONG).show();
                        }

                        break;
                    case 11:
                        // Codes 11 and 12 both toggle safe-send mode: turning it on shows
                        // message_icon and turning it off shows message2_icon on this cell.
                        if (activity.isSafeSendMode()) {
                            activity.setSafeSend(false);
                            functionLayout.setBackgroundResource(R.drawable.message2_icon);
                        } else {
                            activity.setSafeSend(true);
                            functionLayout.setBackgroundResource(R.drawable.message_icon);
                        }
                        break;
                    case 12:
                        if (activity.isSafeSendMode()) {
                            activity.setSafeSend(false);
                            functionLayout.setBackgroundResource(R.drawable.message2_icon);
                        } else {
                            activity.setSafeSend(true);
                            functionLayout.setBackgroundResource(R.drawable.message_icon);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * When already logged in, posts what=3 at once. Otherwise it shows a loading dialog, starts
     * the login and polls on a new thread, then posts 3 (start call) or 4 (network error toast).
     */
    private void loginVoipCall(final Context context) {
        boolean loggedIn = VoipUseUtil.isLoggedIn();
        if (loggedIn) {
            Message msg = new Message();
            msg.what = 3;

            msg.obj = context;
            handler.sendMessage(msg);
        } else {

            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog = new LoadingDialog(context,
                                R.style.dialogNeed, "电话会议正在登录中...");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }
                });
            } catch (Exception e) {
            }
            // Sets up the VoIP client (account suffix, 6000 timeout, server URL), then runs init
            // and login with LoginUtil.getLN(). Success is detected by polling isLoggedIn below,
            // not by a return value.
            VoipUseUtil.setAccountSuffix("_w");
            VoipUseUtil.setTimeout(6000);
            VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
            VoipUseUtil.initAccount(context, LoginUtil.getLN());
            VoipUseUtil.login(context, LoginUtil.getLN());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Checks every 500 ms for at most 8000 ms and stops early once logged in; a
                    // login that completes at 1.2 s is seen at the 1.5 s check.
                    long curTime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - curTime < 8000) {
                        if (VoipUseUtil.isLoggedIn()) {
                            break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // The dialog is dismissed whether or not the login succeeded, before the
                    // result is posted.
                    if (loadingDialog != null
                            && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The final check decides the message: 3 starts the call and 4 shows the
                    // network error; the handler runs either on its own looper thread.
                    boolean loggedIn = VoipUseUtil.isLoggedIn();
                    if (loggedIn) {
                        Message msg = new Message();
                        msg.what = 3;

                        msg.obj = context;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = context;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Loads the profiles for the given IDs and returns silently if none are found. It then opens
     * the contact picker with the whole group pre-selected; the flag values are passed as they
     * stand.
     */
    private void pickGroupMembers(final
                                  List<String> groupMemberIds) {
        WeixinService weixinService = new WeixinService();
        List<WeixinInfo> groupItems =
                weixinService.getGroupMemberByIds(groupMemberIds);
        if (Nulls.isEmpty(groupItems)) return;

        new ContactsBuilder()
                .addFlags(2)
                .addFlags(64)
                .addFlags(2048)
                .addFlags(1024)
                .enableQueryButton()
                .setPlaceholder("search_history_work")
                .setItemProvider(new ContactsItemProviderImpl() {
                    @Override
                    public ContactItem
                    provideContactItem(WeixinInfo item, PickMode mode) {
                        ContactItem info = new ContactItem(item, mode);
                        // Marks the current user's own entry with setDisNeedSelf(true).
                        if (item.getId().equals(LoginUtil.getMemberID())) info.setDisNeedSelf(true);
                        return info;
                    }
                })
                .setConfirmButtonStyle(new
                        ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl() {
                            @Override
                            public int getBackgroundRes() {
                                return R.drawable.confirm_button;
                            }
                            @Override
                            public String getText() {
                                return "确认";
                            }

                        })

                .setSelectedContacts(groupItems)
                .setCallback(new
                        ContactCallback.ContactCallbackImpl() {
                            @Override
                            public boolean onPick(WeixinInfo item, List<WeixinInfo> selectedContacts) {
                                // A pick is allowed only while fewer than memberLimit contacts are
                                // selected. With limit 9, 8 selected is allowed, while 9 selected,
                                // or a null list, is refused with a toast. Picking the current
                                // user always returns false, even under the limit.
                                boolean picked = true;
                                if (selectedContacts != null &&
                                        selectedContacts.size() < memberLimit) {
                                    picked = true;
                                } else {
                                    picked = false;
                                    com.bramero.vwechat.util.Toast.makeText(activity, "参会人数不能超过" +
                                            memberLimit + "人！", com.bramero.vwechat.util.Toast.LENGTH_SHORT).show();
                                }
                                boolean flag = item.getId().equals
                                        (LoginUtil.getMemberID(null));
                                return flag ? false : picked;
                            }

                            @Override
                            public boolean onPickResult2(final List<WeixinInfo> selectedContacts,
                                                         CountDownLatch latch, final Context context) {
                                // Posts the work to the main looper, so the member lists change
                                // and the login starts on the UI thread; the latch is counted down
                                // right after posting, not after the posted work runs, and the
                                // method returns false.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public
                                    void run() {
                                        memberAvatars.clear();
                                        memberDetails.clear();
                                        selectedMembers = "";
                                        if (selectedContacts != null && !selectedContacts.isEmpty()) {
                                            for (int i = 0; i < selectedContacts.size(); i++) {

                                                // Same "name#tel#id##" format that handler case 1
                                                // splits.
                                                memberDetails.add(selectedContacts.get(i)
                                                        .getMemberName()
                                                        + "#" + selectedContacts.get(i).getTelNum() + "#" + selectedContacts.get(i).getId() + "#" + "#");
                                                memberAvatars.add(selectedContacts.get(i).getMemberName()
                                                        + "#" + selectedContacts.get(i).getTelNum() + "#" + selectedContacts.get(i).getAvatar());
                                            }

                                            if (memberDetails.size() == 0) {
                                                memberAvatars.clear();
                                            }
                                            // With more than 8 members, for example 9,
                                            // memberAvatars is emptied while memberDetails keeps
                                            // all 9, so the meeting starts with no head images.
                                            if (memberDetails.size() > 8) {
                                                memberAvatars.clear();
                                            }
                                            // Once logged in, handler case 1 builds
                                            // selectedMembers from the memberDetails just filled.
                                            loginVoipMeeting(context);//登录会议
                                        } else {
                                            memberAvatars.clear();
                                        }
                                    }
                                });
                                if (latch != null) {
                                    latch.countDown();
                                }
                                return false;
                            }

                            @Override
                            public boolean onGroupClick() {
                                return true;
                            }
                        })

                .start(activity);
    }


    /**
     * Follows the same steps as loginVoipCall but posts 1 (start meeting) on success and 2
     * (meeting login failed toast) on failure.
     */
    private void loginVoipMeeting(final Context context) {
        boolean loggedIn = VoipUseUtil.isLoggedIn();
        if (loggedIn) {
            Message msg = new Message();
            msg.what = 1;

            msg.obj = context;
            handler.sendMessage(msg);
        } else {

            try {
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        loadingDialog = new LoadingDialog(context,
                                R.style.dialogNeed, "电话会议正在登录中...");
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    }
                });
            } catch (Exception e) {
            }
            VoipUseUtil.setAccountSuffix("_w");
            VoipUseUtil.setTimeout(6000);
            VoipUseUtil.setServerUrl("http://203.0.113.10:12020");
            VoipUseUtil.initAccount(context, LoginUtil.getLN());
            VoipUseUtil.login(context, LoginUtil.getLN());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long curTime = System.currentTimeMillis();
                    while (System.currentTimeMillis() - curTime < 8000) {
                        if (VoipUseUtil.isLoggedIn()) {
                            break;
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (loadingDialog != null
                            && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    boolean loggedIn = VoipUseUtil.isLoggedIn();
                    if (loggedIn) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = context;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = context;
                        handler.sendMessage(msg);
                    }

                }
            }).start();
        }
    }

    /**
     * Keeps a cell's three child views in convertView's tag so a rebind skips findViewById.
     */
    private class ChatHolder {
        private LinearLayout functionLayout;
        private ImageView functionIcon;
        private TextView functionText;
    }
}
