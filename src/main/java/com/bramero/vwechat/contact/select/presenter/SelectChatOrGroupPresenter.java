/*
 * Drives a screen that picks a group or chat and opens it with a message to forward. It loads
 * groups and group chats into the view, searches groups on a background thread, and starts the
 * message detail screen. The view must be a SelectChatOrGroupActivity, since it is cast for the
 * context and for posting to the UI thread. searchKeyword always holds the latest input, and the
 * searching flag, guarded by the presenter's lock, keeps a second search thread from starting
 * while one is running. That thread reruns until its keyword matches the latest input. An empty
 * keyword restores the list from the last loadGroups.
 */
package com.bramero.vwechat.contact.select.presenter;

import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.chatgroup.model.IGroupsModel;
import com.bramero.vwechat.contact.select.view.ISelectChatOrGroupActivity;
import com.bramero.vwechat.contact.select.view.SelectChatOrGroupActivity;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectChatOrGroupPresenter implements ISelectCahtOrGroupPresenter{
    private MessageManager messageManager;
    private IGroupsModel groupsModel;
    private ISelectChatOrGroupActivity view;
    private SelectChatOrGroupActivity activity;

    /**
     * Written by the UI thread and read by the search thread, so volatile makes the newest keyword
     * visible to both.
     */
    private volatile String searchKeyword;
    /**
     * True while a SearchThread is working. It is read and written only inside synchronized blocks
     * on the presenter.
     */
    private boolean searching;
    private List<GroupBean> groups;
    private List<ChatListInfo> chatList = new ArrayList<>();

    public SelectChatOrGroupPresenter(ISelectChatOrGroupActivity view) {
        this.view = view;
        activity = (SelectChatOrGroupActivity) view;
        messageManager = MessageManager.getInstance(activity);
        groupsModel = new GroupsModel();
    }

    @Override
    public void searchGroups(String keyword) {
        searchKeyword = keyword;
        if (StringUtils.isNotEmpty(keyword)) {
            synchronized (this) {
                // If a search is already running, only the keyword is updated. The running thread
                // notices the change when it finishes and searches again.
                if (!searching) {
                    searching = true;
                    new SearchThread().start();
                }
            }
        } else {
            view.showGroups(groups);
        }
    }

    private class SearchThread extends Thread {
        private String keyword;
        private List<GroupBean> results;

        @Override
        public void run() {
            doSearch();
        }

        private void doSearch() {
            // Takes a snapshot of the latest keyword, so one pass works on a single value even if
            // input changes meanwhile.
            keyword = searchKeyword;
            List<GroupBean> groupResults = groupsModel.searchGroups(keyword);
            results = new ArrayList<>();
            for (GroupBean groupBean : groupResults) {
                // indexOf relies on GroupBean's equals, so duplicate hits are merged into the
                // first entry instead of listed twice.
                int index = results.indexOf(groupBean);
                if (index != -1) {
                    String announce = null;
                    if (StringUtils.isNotEmpty(results.get(index).getAnnouncement())
                            && StringUtils.isNotEmpty(groupBean.getAnnouncement())) {
                        // When both copies have announcements they are joined, for example "a" and
                        // "b" become "a,b". Otherwise the new one is used, or null if it has none.
                        announce = String.format("%s,%s", results.get(index).getAnnouncement(), groupBean.getAnnouncement());
                    } else if (StringUtils.isNotEmpty(groupBean.getAnnouncement())) {
                        announce = groupBean.getAnnouncement();
                    }
                    results.get(index).setAnnouncement(announce);
                } else {
                    results.add(groupBean);
                }
            }

            for (GroupBean groupBean : results) {
                String announce = groupBean.getAnnouncement();
                if (StringUtils.isNotEmpty(announce)) {
                    try {
                        // replaceAll treats the keyword as a regular expression. Input that is not
                        // a valid pattern throws, is caught, and leaves the text unhighlighted.
                        // Each match is wrapped in a coloured font tag for HTML display.
                        announce = announce.replaceAll(keyword, String.format("<font color='#39adff'>%s</font>", keyword));
                        groupBean.setAnnouncement(announce);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String groupName = groupBean.getGroupName();
                if (StringUtils.isNotEmpty(groupName)) {
                    try {
                        groupName = groupName.replaceAll(keyword, String.format("<font color='#39adff'>%s</font>", keyword));
                        groupBean.setGroupName(groupName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Marks each entry as a search result so the view can show it differently from the
                // plain group list.
                groupBean.setType(GroupBean.TYPE_SEARCH_RESULT);
            }


            final List<GroupBean> shownResults = results;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skips showing results if the keyword was cleared meanwhile, so the restored
                    // full list is not overwritten.
                    if (StringUtils.isNotEmpty(searchKeyword)) {
                        view.showGroups(shownResults);
                    }
                }
            });

            // Search again if the keyword changed while this search was running
            boolean again;
            synchronized (SelectChatOrGroupPresenter.this) {
                // For example, the thread searched "ab" while the input became "abc", so it runs
                // again. If the input was cleared, it stops instead.
                again = !keyword.equals(searchKeyword) && StringUtils.isNotEmpty(searchKeyword);
                if (!again) {
                    searching = false;
                }
            }
            if (!again) {
                keyword = null;
            } else {
                // The flag stays true here, so no new thread starts while this one reruns.
                doSearch();
            }
        }
    }
    @Override
    public void loadGroups() {
        groups = new ArrayList<>();
        // The final list is organisation groups, then created groups (flag 1), then joined groups
        // (flag 2), each block sorted on its own.
        groups = groupsModel.getLeastOrgGroups();
        groups = sortByServerTime(groups);
        List<GroupBean> mCreatedGroups = groupsModel.getCreatedGroups();
        for (GroupBean auxGroup : mCreatedGroups) {
            auxGroup.setmCreateOrJoin(1);
        }
        mCreatedGroups = sortByServerTime(mCreatedGroups);
        groups.addAll(mCreatedGroups);
        List<GroupBean> mJoinedGroups = groupsModel.getJoinedGroups();
        for (GroupBean auxGroup : mJoinedGroups) {
            auxGroup.setmCreateOrJoin(2);
        }
        mJoinedGroups = sortByServerTime(mJoinedGroups);
        groups.addAll(mJoinedGroups);
        view.showGroups(groups);
    }
    /**
     * Sorts the given list in place, newest first, and returns that same list. Server times 100
     * and 200 end up as 200, 100.
     */
    private List<GroupBean> sortByServerTime(List<GroupBean> groups) {
        Collections.sort(groups, new Comparator<GroupBean>() {
            @Override
            public int compare(GroupBean lhs, GroupBean rhs) {
                return Long.compare(rhs.getServerTime(), lhs.getServerTime());
            }
        });
        return groups;
    }

    @Override
    public void loadChatList() {
        // An empty result returns before the view is called. Only entries of type "2" are shown,
        // and they are appended to chatList.
        List<ChatListInfo> ii = messageManager.getListInfosISgroup(LoginUtil.getMemberID(activity));
        if(ii.size()==0){
            return;
        }
        for(ChatListInfo iii:ii){
            if(iii.getType().equals("2")){
                chatList.add(iii);
            }
        }
        view.showChatList(chatList);
    }

    @Override
    public void openGroupChat(GroupBean groupBean, ChatEntity forwardMsg) {
        // Creates a chat list entry for the group if the current member has none yet, before the
        // detail screen opens.
        if(MessageManager.getInstance().getListInfoByListId(groupBean.getGroupId(), LoginUtil.getMemberID()) == null){
            MessageManager.getInstance().insertGroupChatList(groupBean);
        }
        Intent intent = new Intent(activity, MsgDetailActivity.class);
        intent.putExtra("taskId", IMGroupUtil.encodeGroupId(groupBean.getGroupId()));
        intent.putExtra("taskName", groupBean.getDeptId());
        // Group chats are opened with type "3", while openChat passes the chat's own type.
        intent.putExtra("type", String.valueOf(3));
        intent.putExtra("forwardContent", forwardMsg);
        activity.startActivity(intent);
    }
    @Override
    public void openChat(ChatListInfo chat, ChatEntity forwardMsg) {
        Intent intent = new Intent(activity, MsgDetailActivity.class);
        // Loads the chat's info for its list id before the detail screen is started.
        IMService.loadChatInfo(chat.getListID(),activity);
        intent.putExtra("taskId", ""+chat.getListID());
        intent.putExtra("taskName", chat.getSenderName());
        intent.putExtra("taskPhone", chat.getReserve1());//电话号码
        intent.putExtra("senderId", chat.getReserve2());//USERID
        intent.putExtra("type", chat.getType());
        intent.putExtra("forwardContent", forwardMsg);
        activity.startActivity(intent);
    }
}
