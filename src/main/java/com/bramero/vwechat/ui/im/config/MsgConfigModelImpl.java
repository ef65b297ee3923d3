/*
 * Keeps a per-user list of pinned chat IDs in SharedPreferences, keyed by the logged-in member ID
 * and stored in List.toString form such as "[g1, g2]". isTopChat and updateTopChat read and parse
 * that string on every call, and a missing key reads as "-1", which parses to an empty list.
 */
package com.bramero.vwechat.ui.im.config;

import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgConfigModelImpl implements MsgConfigModel
{
    private SharedPreferences prefs;

    public MsgConfigModelImpl(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    /**
     * Reverses List.toString: "[g1, g2]" loses its brackets, becomes "g1, g2" and splits on ", "
     * into [g1, g2]; "[g1]" gives [g1]; "[]" becomes empty and returns no IDs.
     */
    private List<String> parseIdList(String topChatIds)
    {
        List<String> chatIds = new ArrayList<String>();
        if (topChatIds.isEmpty())
        {
            return chatIds;
        }
        {
            if (topChatIds.startsWith("["))
                topChatIds = topChatIds.substring(1, topChatIds.length() - 1);
        }
        {
            if ("-1".equals(topChatIds) || topChatIds.isEmpty())
                return chatIds;
        }
        {
            if (topChatIds.contains(", "))
            {
                String[] ids = topChatIds.split(", ");
                for (String id : ids)
                {
                    chatIds.add(id);
                }
            }
            else
            {
                chatIds.add(0, topChatIds.trim());
            }
        }
        return chatIds;
    }

    @Override
    public void updateTopChat(boolean up, String topChatId)
    {
        // With no preferences, updates do nothing and isTopChat reports false.
        if (prefs == null)
            return;
        String str = prefs.getString(LoginUtil.getMemberID(), "-1");
        List<String> topChatIds = parseIdList(str);
        if (up)
        {
            // Writes only when membership actually changes, so an ID is never stored twice.
            if (!topChatIds.contains(topChatId))
            {
                topChatIds.add(topChatId);
                prefs.edit()
                        .putString(LoginUtil.getMemberID(),
                                topChatIds.toString()).apply();
            }
        }
        else
        {
            if (topChatIds.contains(topChatId))
            {
                topChatIds.remove(topChatId);
                prefs.edit()
                        .putString(LoginUtil.getMemberID(),
                                topChatIds.toString()).apply();
            }
        }
    }

    @Override
    public boolean isTopChat(String topChatId)
    {
        if (prefs == null)
            return false;
        String str = prefs.getString(LoginUtil.getMemberID(), "-1");
        List<String> chatIds = parseIdList(str);
        return chatIds.contains(topChatId);
    }

}
