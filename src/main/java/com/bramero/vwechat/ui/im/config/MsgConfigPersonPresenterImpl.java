/*
 * Backs the settings screen of a one-to-one chat. The constructor resolves the peer's contact
 * details once and caches their name, phone and ID for later actions. Each method then launches a
 * screen, clears history or toggles the pinned flag through the same preferences-backed model that
 * group chats use. The chat ID may carry a leading "s", which is stripped wherever a member number
 * is needed.
 */
package com.bramero.vwechat.ui.im.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.androidrn.RNCommonModel;
import com.bramero.vwechat.androidrn.RNReceiveActivity;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.address.CallMemPickAndStartActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.FindChatActivity;
import com.bramero.vwechat.ui.im.SetChatBgActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;

import java.util.ArrayList;

class MsgConfigPersonPresenterImpl implements MsgConfigPersonPresenter
{

    private MsgConfigPersonView view;

    /**
     * Used unchanged, prefix included, as the key for pinning, history, search and background.
     */
    private String chatId;

    private String originalId;

    private MsgConfigModel configModel;

    private String memberName;

    private String telNum;

    private String memberId;

    MsgConfigPersonPresenterImpl(MsgConfigPersonView view, String chatId)
    {
        configModel = new MsgConfigModelImpl(VWeChatApplication.getApp()
                .getSharedPreferences("topChatId", Context.MODE_PRIVATE));
        this.view = view;
        this.chatId = chatId;
        this.originalId = chatId;

        // Strips a leading "s" for the contact lookup, e.g. "s1001" becomes "1001".
        String memberNum = chatId;
        if (memberNum.startsWith("s"))
        {
            memberNum = memberNum.substring(1);
        }

        WeixinService weixinService = new WeixinService();
        // The returned info is dereferenced at once, so a contact must exist for this number.
        WeixinInfo info = weixinService.getMemberInfoDetail(memberNum, view.getActivity());
        memberName = info.getMemberName();
        telNum = info.getTelNum();
        memberId = info.getId();
        //加载成员信息到视图中
        view.showMemberInfo(info);
        // The pinned state is read with the unstripped ID, the same key toggleTopChat uses.
        view.setTopChecked(configModel.isTopChat(originalId));
    }

    /**
     * The only request started here is the background picker, code 0. A successful result from
     * it is forwarded and the screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        view.getActivity().setResult(Activity.RESULT_OK, data);
        view.getActivity().finish();
    }

    @Override
    public void toggleTopChat()
    {
        boolean isTop = configModel.isTopChat(chatId);
        configModel.updateTopChat(!isTop, chatId);
        view.setTopChecked(configModel.isTopChat(chatId));
    }

    @Override
    public void clear()
    {
        // Deletes the stored messages, resets the unread count, then broadcasts type 2001 on the
        // shared action so receivers can react.
        MessageManager.getInstance(view.getActivity()).deleteDetailListInfos(chatId,
                LoginUtil.getMemberID());
        IMService.resetUnreadCount(chatId, view.getActivity());
        Intent intentMessage = new Intent("com.bramero.vwechat.V3");
        intentMessage.putExtra("type", 2001);
        view.getActivity().sendBroadcast(intentMessage);
    }

    @Override
    public void complain()
    {
        WritableMap writeMap = new WritableNativeMap();
        // The peer's member ID is both the complaint target and the creator, with "1" marking a
        // one-to-one report.
        writeMap.putString("complainId", this.memberId);
        writeMap.putString("from", "1");
        writeMap.putString("creatorTel", this.telNum);
        writeMap.putString("creatorId", this.memberId);
        view.getActivity().startActivity(new Intent(view.getActivity(), RNReceiveActivity.class));
        RNCommonModel.sendMsgToRN("complain/complainMain", writeMap);
    }

    @Override
    public void findChat()
    {
        Intent findIntent = new Intent(view.getActivity(),
                FindChatActivity.class);
        findIntent.putExtra("taskId", chatId);
        findIntent.putExtra("taskName", memberName);
        findIntent.putExtra("currentNum", LoginUtil.getMemberID());
        view.getActivity().startActivity(findIntent);
    }

    @Override
    public void startCall()
    {
        ArrayList<String> members = new ArrayList<>();
        // The same "s" stripping as in the constructor; the call starts with a single-member list.
        if (chatId.startsWith("s"))
        {
            members.add(chatId.substring(1));
        }
        else
        {
            members.add(chatId);
        }
        CallMemPickAndStartActivity.launchGroupChat(view.getActivity(), members);
    }

    @Override
    public void setChatBackground()
    {
        Intent intent = new Intent(view.getActivity(), SetChatBgActivity.class);
        intent.putExtra("taskId", chatId);
        // Request code 0; onActivityResult forwards any OK result from here.
        view.getActivity().startActivityForResult(intent, 0);
    }

    @Override
    public void cleanup()
    {
    }
}
