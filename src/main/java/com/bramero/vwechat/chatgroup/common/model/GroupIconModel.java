/*
 * Keeps lists of group-member icon entries and the PNG files saved for them. Lists are cached as
 * JSON in a SharedPreferences file under the key group id followed by role id. cacheGroupMembers
 * fills every group at once, while cacheGroupIcons and loadGroupIcons fill one group from
 * GroupMemberModel, and getGroupIcons fills one from WeixinService using a comma-separated id
 * string. An icon file lives in DCIM/V_WeChat/group_icon and is named by a hash of its list's
 * JSON, so getIconFile finds the file that saveIcon wrote for an equal list.
 */
package com.bramero.vwechat.chatgroup.common.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.chatgroup.common.bean.GroupCircleIconBean;
import com.bramero.vwechat.chatgroup.info.bean.GroupMemberInfoBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupIconModel {
    /**
     * Absolute path of the public DCIM directory, read once when the single instance is built;
     * every icon file sits below it.
     */
    private String dcimPath;

    private GroupIconModel() {
        dcimPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    /**
     * Writes the bitmap as full-quality PNG to the file named for the list, replacing any earlier
     * file for an equal list. A write error is printed and the File is still returned, so a
     * non-null result does not show that the file was written.
     */
    public File saveIcon(Bitmap bitmap, List<GroupCircleIconBean> icons) {
        if (bitmap == null || icons == null) {
            return null;
        }
        File iconFile = createIconFile(icons);
        try {
            FileOutputStream ostream = new FileOutputStream(iconFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return iconFile;
    }

    /**
     * Returns the path saveIcon would use without checking that the file exists; the directory is
     * created as a side effect.
     */
    public File getIconFile(List<GroupCircleIconBean> icons) {
        if (icons == null) {
            return null;
        }
        return createIconFile(icons);
    }

    private File createIconFile(List<GroupCircleIconBean> icons) {
        File dir = new File(dcimPath
                + File.separator + "V_WeChat/group_icon");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String iconFileName = iconFileName(icons);
        return new File(dir, iconFileName);
    }

    /**
     * The name depends on both the contents and the order of the list, since reordered members
     * serialize differently. It is a String.hashCode, so it may begin with a minus sign.
     */
    public String iconFileName(List<GroupCircleIconBean> icons) {
        return String.valueOf(JSON.toJSONString(icons).hashCode());
    }

    /**
     * Maps each member from the local store to an icon entry, giving every entry the passed
     * roleId.
     */
    private List<GroupCircleIconBean> buildCircleIcons(String code, String roleId) {
        List<GroupCircleIconBean> beans = new ArrayList<>();
        GroupMemberModel memberModel = new GroupMemberModel();
        List<GroupMemberInfoBean> groupMemberInfoBeans = memberModel.getGroupMembers(code, roleId);
        for (GroupMemberInfoBean groupMemberInfoBean : groupMemberInfoBeans) {
            GroupCircleIconBean bean = new GroupCircleIconBean(groupMemberInfoBean.getMemberId(), groupMemberInfoBean.getMemberName(), groupMemberInfoBean.getAvatar(), roleId, groupMemberInfoBean.getTelNum());
            beans.add(bean);
        }
        return beans;
    }

    /**
     * Here code is a comma-separated list of member ids, so "a,b" asks WeixinService for a and b.
     * Any exception, including a null code, is printed, and the entries built so far are returned,
     * possibly none.
     */
    private List<GroupCircleIconBean> fetchCircleIcons(String code, String roleId) {
        List<GroupCircleIconBean> beans = new ArrayList<>();
        try {
            WeixinService memberService = new WeixinService();
            String[] memberIDs = code.split(",");
            List<String> lists = new ArrayList<>(Arrays.asList(memberIDs));
            List<WeixinInfo> urls = memberService.getGroupMemberByIds(lists);
            for (WeixinInfo info : urls) {
                GroupCircleIconBean bean = new GroupCircleIconBean(info.getId(), info.getMemberName(), info.getAvatar(), roleId, info.getTelNum());
                beans.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beans;
    }

    public void cacheGroupMembers() {
        GroupMemberModel memberModel = new GroupMemberModel();
        List<GroupMemberInfoBean> list = memberModel.getAllGroupMembers();
        if (list == null || list.isEmpty()) {
            return;
        }
        // Groups members by group id plus role id, so group "12" with role "7" uses the key "127".
        // All lists are then written in one editor that is applied asynchronously. Groups absent
        // from the store keep their old entries, and an empty store writes nothing.
        Map<String, List<GroupCircleIconBean>> map = new HashMap<>();
        for (GroupMemberInfoBean memberInfoBean : list) {
            String key = memberInfoBean.getGroupId() + memberInfoBean.getRoleId();
            List<GroupCircleIconBean> temp = map.get(key);
            if (temp == null) {
                temp = new ArrayList<>();
                map.put(key, temp);
            }
            GroupCircleIconBean bean = new GroupCircleIconBean(memberInfoBean.getMemberId(), memberInfoBean.getMemberName(), memberInfoBean.getAvatar(), memberInfoBean.getRoleId(), memberInfoBean.getTelNum());
            temp.add(bean);
        }

        //写入本地
        SharedPreferences.Editor editor = getPreferences().edit();
        Set<Map.Entry<String, List<GroupCircleIconBean>>> entries = map.entrySet();
        for (Map.Entry<String, List<GroupCircleIconBean>> entry : entries) {
            editor.putString(entry.getKey(), JSON.toJSONString(entry.getValue()));
        }
        editor.apply();
    }

    public void cacheGroupIcons(String groupId, String roleId) {
        List<GroupCircleIconBean> list = buildCircleIcons(groupId, roleId);
        if (list == null) {
            return;
        }
        SharedPreferences preferences = getPreferences();
        preferences.edit().putString(groupId + roleId, JSON.toJSONString(list))
                .apply();
    }

    /**
     * Reads from the cache first. A missing, empty or unparsable entry is rebuilt from the local
     * member store and written back, so the next call reads the cache.
     */
    public List<GroupCircleIconBean> loadGroupIcons(String groupId, String roleId) {
        SharedPreferences preferences = getPreferences();
        String json = preferences.getString(groupId + roleId, null);
        if (StringUtils.isNotEmpty(json)) {
            try {
                return JSON.parseArray(json, GroupCircleIconBean.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        List<GroupCircleIconBean> list = buildCircleIcons(groupId, roleId);
        preferences.edit().putString(groupId + roleId, JSON.toJSONString(list))
                .apply();
        return list;
    }

    /**
     * Uses the same cache-first pattern, but misses are filled from WeixinService with code as the
     * member ids. Returns null only when a step after the cache read throws.
     */
    public List<GroupCircleIconBean> getGroupIcons(String code, String roleId) {
        SharedPreferences preferences = getPreferences();
        List<GroupCircleIconBean> icons = null;
        String json = preferences.getString(code + roleId, null);
        try {
            if (StringUtils.isNotEmpty(json)) {
                try {
                    return JSON.parseArray(json, GroupCircleIconBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            icons = fetchCircleIcons(code, roleId);
            getPreferences().edit().putString(code + roleId, JSON.toJSONString(icons))
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icons;
    }

    /**
     * The file name is the class name plus LoginUtil.getLN(), passed through checkToOle.
     */
    private SharedPreferences getPreferences() {
        return VWeChatApplication.getApplication().getSharedPreferences(
                VWeChatApplication.getInstance().checkToOle(GroupIconModel.class.getName() + LoginUtil.getLN()), Context.MODE_PRIVATE);
    }

    public static GroupIconModel getInstance() {
        return GroupIconModelHolder.instance;
    }

    /**
     * The instance is built the first time getInstance touches this class, and the JVM initializes
     * the class once.
     */
    private static class GroupIconModelHolder {
        public static GroupIconModel instance = new GroupIconModel();
    }
}
