package com.bramero.vwechat.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天列表交互
 */
public class IMService {
    /**
     * 读取聊天信息并将未读数清零
     *
     * @param listID 聊天列表ID
     */
    @SuppressLint("UseSparseArrays")
    public static Map<Integer, Object> getChatInfoAndClearUnread(String listID, Context context) {
        // Entries are stored per member as "memberID_listID". The value has the form
        // content#time#unread#type.
        ACache mCache = ACache.get(context);
        Map<Integer, Object> map = new HashMap<>();
        String value = mCache.getAsString(LoginUtil.getMemberID(context) + "_" + listID);
        if (null != value && !"".equals(value)) {
            try {
                // A value with fewer than four "#" fields throws, and the method returns null.
                map.put(0, value.split("#")[0]);
                map.put(1, value.split("#")[1]);
                // The unread count is returned as "0" and written back as 0, so reading also
                // clears it. For example, "hi#12:00#3#1" becomes "hi#12:00#0#1".
                map.put(2, "0");
                map.put(3, value.split("#")[3]);
                mCache.put(LoginUtil.getMemberID(context) + "_" + listID,
                        value.split("#")[0] + "#" + value.split("#")[1] + "#0#" + value.split("#")[3]);
                return map;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /** Reads a chat's cached entry as it is opened, clearing its unread count. */
    public static Map<Integer, Object> loadChatInfo(String listID, Context context) {
        return getChatInfoAndClearUnread(listID, context);
    }

    /** Forgets a chat's cached last message once its history is deleted. */
    public static void clearChat(String listID, Context context) {
        ACache.get(context).remove(LoginUtil.getMemberID(context) + "_" + listID);
    }

    @SuppressLint("UseSparseArrays")
    public static Map<Integer, String> getChatInfo(String listID, Context context) {

        ACache mCache = ACache.get(context);
        Map<Integer, String> map = null;
        try {
            //0消息内容，1时间，2未读数，3消息类型
            map = new HashMap<>();
            // A missing entry gives a null value. The resulting exception is caught and reported
            // as null.
            String value = mCache.getAsString(LoginUtil.getMemberID(context) + "_" + listID);
            map.put(0, value.split("#")[0]);
            map.put(1, value.split("#")[1]);
            map.put(2, value.split("#")[2]);
            map.put(3, value.split("#")[3]);
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 保存消息列表聊天信息
     *
     * @param listID   聊天列表ID
     * @param infoList 聊天信息
     */
    public static void saveChatInfo(String listID, String infoList, Context context) {
        //设置缓存
        ACache mCache = ACache.get(context);
        mCache.put(LoginUtil.getMemberID(context) + "_" + listID, infoList);
    }

    /**
     * 重置未读消息数
     *
     * @param listID 聊天列表ID
     */
    public static void resetUnreadCount(String listID, Context context) {
        ACache mCache = ACache.get(context);
        String value = mCache.getAsString(LoginUtil.getMemberID(context) + "_" + listID);
        if (null != value && !"".equals(value)) {
            mCache.put(LoginUtil.getMemberID(context) + "_" + listID, value.split("#")[0] + "#" + value.split("#")[1] + "#0#");
        }
    }

    @SuppressLint("UseSparseArrays")
    public static int getUnreadCount(String enterpriseID, Context context) {
        int count = 0;
        List<ChatListInfo> listInfos = MessageManager.getInstance(context).getListInfos(enterpriseID);
        for (ChatListInfo info : listInfos) {
            Map<Integer, String> map = new HashMap<>();
            map = IMService.getChatInfo(info.getListID(), context);
            if (null != map && !map.isEmpty()) {
                count += Integer.parseInt(map.get(2).toString());
            }
        }
        return count;
    }

}
