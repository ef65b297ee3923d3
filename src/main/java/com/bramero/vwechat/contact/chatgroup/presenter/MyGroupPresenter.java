/*
 * Runs the my-groups screen. On construction it registers for refresh broadcasts, asks
 * GroupMinModel to update groups from the server and shows the full list. loadGroups builds that
 * list as the org group, then created groups, then joined groups, each newest first. mode records
 * whether the full list or a created or joined sub-list is shown, and reloads from the server
 * callback, broadcasts and group-change notices apply only to the full list. Search runs on a
 * SearchThread that posts its results to the UI thread.
 */
package com.bramero.vwechat.contact.chatgroup.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.chatgroup.common.model.GroupMinModel;
import com.bramero.vwechat.chatgroup.create.view.CreateGroupActivity;
import com.bramero.vwechat.chatgroup.info.view.GroupDetailActivity;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.chatgroup.model.GroupsModel;
import com.bramero.vwechat.contact.chatgroup.model.IGroupsModel;
import com.bramero.vwechat.contact.chatgroup.view.IMyGroupView;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.observer.MyGroupChangedReceive;
import com.bramero.vwechat.ui.common.CommonReq;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presenter of 我的群组 module
 */

public class MyGroupPresenter implements IMyGroupPresenter, MyGroupChangedReceive.OnGroupChanged {

    private IMyGroupView view;
    private IGroupsModel model;
    /**
     * 4 and 5 equal TYPE_CREATED_GROUP and TYPE_IN_GROUP and are set when those items are clicked;
     * loadGroups puts mode back to 1.
     */
    private int mode = 1; //1为群组列表模式，4为我创建的，5为我加入的
    /**
     * The list last passed to showGroups by loadGroups or a sub-list click; an empty search key
     * shows it again.
     */
    private List<GroupBean> groupList;
    /**
     * Captures the member id when the presenter is built. register is called at the end of the
     * constructor, and unregister in onBack and destroy.
     */
    private MyGroupChangedReceive groupChangedReceiver =
            new MyGroupChangedReceive(0L, LoginUtil.getMemberID(), Arrays.asList(8, 3, 4, 1, 9), this);
    private String searchKey;
    /**
     * Set by search() when it starts SearchThread and cleared by the thread under the presenter
     * lock when it ends, so that new keys are left for the running thread to pick up instead of
     * starting another thread.
     */
    private boolean searching;

    /**
     * In mode 1, groups that GroupMinModel reports as outside the department are deleted locally
     * before the reload, so they drop out of the list. loadGroups is posted to the UI thread
     * because it updates the view. Other modes and failures leave the current list as it is.
     */
    private IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onSuccess(Object result) {
            //群更新成功则刷新
            if (mode == 1)
            {
                List<GroupBean> deleteList = GroupMinModel.getGroupsOutsideDept();
                if (deleteList != null && !deleteList.isEmpty()) {
                    for (GroupBean groupBean : deleteList) {
                        GroupDataBase.deleteGroup(groupBean);
                    }
                }
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadGroups();
                    }
                }); //回调在子线程
            }
        }

        @Override
        public void onFailed(Object result) {
        }
    };

    public MyGroupPresenter(IMyGroupView view) {
        this.view = view;
        IntentFilter filter = new IntentFilter("com.bramero.vwechat.V3");
        view.getActivity().registerReceiver(refreshReceiver, filter);
        GroupMinModel.updateGroup(requestListener);
        // Must be assigned before loadGroups, which reads it.
        model = new GroupsModel();
        loadGroups();
        groupChangedReceiver.register();
    }

    @Override
    public void refresh() {
        // Outside mode 1 a refresh is dropped, so a sub-list on screen is not replaced.
        if (mode == 1) {
            loadGroups();
        }
    }

    @Override
    public void destroy() {
        // getActivity may already be null here. In that case the refresh receiver is not
        // unregistered.
        groupChangedReceiver.unregister();
        if (view.getActivity() != null) {
            view.getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.bramero.vwechat.V3":
                    // Only type 3 refreshes; a missing extra reads as 0 and is ignored.
                    int type = intent.getIntExtra("type", 0);
                    if (type == 3) {
                        refresh();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void search(String key) {
        // Stored before the lock check, so a thread already running sees the newest key when it
        // checks at its end.
        this.searchKey = key;
        if (StringUtils.isNotEmpty(key)) {
            synchronized (this) {
                // While a search runs, no second thread starts; the running one searches again if
                // the key changed.
                if (!searching) {
                    searching = true;
                    new SearchThread().start();
                }
            }
        } else  {
            // A null or empty key shows the saved list at once, and a running search then drops
            // its own results through its UI-thread check.
            view.showGroups(groupList);
        }
    }

    /**
     * 加载所有分组
     */
    private void loadGroups() {
        // The org group comes first, then the sorted created and joined groups are appended to
        // this same list.
        groupList = model.getLeastOrgGroups();

        groupList = sortByServerTime(groupList);

        mode = 1;
        List<GroupBean> mCreatedList = model.getCreatedGroups();
        mCreatedList = sortByServerTime(mCreatedList);
        // The tags decide which log request a click sends in onItemClick's default branch.
        for(GroupBean groupBean : mCreatedList){
            groupBean.setmCreateOrJoin(GroupBean.CREATE);
        }
        groupList.addAll(mCreatedList);
        List<GroupBean> mJoinedList = model.getJoinedGroups();
        mJoinedList = sortByServerTime(mJoinedList);
        for(GroupBean groupBean : mJoinedList){
            groupBean.setmCreateOrJoin(GroupBean.JOIN);
        }
        groupList.addAll(mJoinedList);
        view.setTitle("我的群组");
        view.resetView();
        view.showGroups(groupList);
    }

    @Override
    public void onCreateGroup() {
        //创建群组
        CreateGroupActivity.start(view.getActivity());
    }

    /**
     * Sorts in place, newest first: server times 100, 300, 200 become 300, 200, 100. Long.compare
     * avoids the overflow a subtraction could give.
     */
    private List<GroupBean> sortByServerTime(List<GroupBean> groupBeans){
        Collections.sort(groupBeans, new Comparator<GroupBean>() {
            @Override
            public int compare(GroupBean lhs, GroupBean rhs) {
                return Long.compare(rhs.getServerTime(), lhs.getServerTime());
            }
        });

        return groupBeans;
    }

    @Override
    public void onItemClick(GroupBean group) {
        switch (group.getType()) {
            case GroupBean.TYPE_MIN_GROUP:
                //点击最少机构群组直接进入或则创建
                GroupBean orgGroup = model.getOrgGroup();
                try {
                    // Opens the org group only if the member id appears in the member string and
                    // the count meets the limit. Each comma-separated id is compared whole.
                    // Any failure, such as null members, falls back to the create screen.
                    if (orgGroup != null
                            && Arrays.asList(orgGroup.getGroupMembers().split(",")).contains(LoginUtil.getMemberID())
                            && orgGroup.getGroupMembers().split(",").length >= GroupMinModel.getMinLimit()) {
                        GroupDetailActivity.start(view.getActivity(), orgGroup.getGroupId());

                    } else {
                        onCreateGroup();

                    }
                } catch (Exception e) {
                    onCreateGroup();

                }

                // Sent whichever screen opened, including after an exception.
                CommonReq.getInstance(view.getActivity()).reqLogIntf("20");
                break;
            case GroupBean.TYPE_CREATED_GROUP:
                // The sub-list comes straight from the model, unsorted and without CREATE tags, so
                // clicks in it send no log request.
                mode = 4;
                groupList = model.getCreatedGroups();
                view.showGroups(groupList);
                view.resetView();
                view.setTitle("我创建的群组");
                break;
            case GroupBean.TYPE_IN_GROUP:
                // As with created groups, this list is unsorted and untagged.
                mode = 5;
                groupList = model.getJoinedGroups();
                view.showGroups(groupList);
                view.setTitle("我加入的群组");
                break;
            default: //其他群组跳转到群组主页
                // Only beans tagged by loadGroups send a log request; untagged ones keep 0 and
                // skip it.
                if (group.getmCreateOrJoin() == GroupBean.CREATE) {
                    CommonReq.getInstance(view.getActivity()).reqLogIntf("21");
                } else if (group.getmCreateOrJoin() == GroupBean.JOIN) {
                    CommonReq.getInstance(view.getActivity()).reqLogIntf("22");
                }

                GroupDetailActivity.start(view.getActivity(), group.getGroupId());
                break;
        }
    }

    @Override
    public void onBack() {
        // In a sub-list, back returns to the full list. In the full list it stops group-change
        // notices and closes the activity, leaving the refresh receiver for destroy.
        if (mode != 1) {
            loadGroups();
        } else {
            groupChangedReceiver.unregister();
            view.getActivity().finish();
        }
    }

    @Override
    public void onGroupTypeChanged(int type, VWTProtocol.MyGroup group) {
        // Notices during a sub-list are dropped. The type and group passed in are unused; the
        // whole list is reloaded instead.
        if (mode != 1) {
            return;
        }

        view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An exception during the reload is printed rather than thrown on the UI thread.
                try {
                    loadGroups();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries the database off the UI thread. Through the end check and the recursive doSearch
     * call, it keeps searching until its last keyword equals the current key.
     */
    private class SearchThread extends Thread {

        private List<GroupBean> searchResults;
        private String keyword;

        @Override
        public void run() {
            doSearch();
        }

        private void doSearch() {
            // Snapshots the key so the end check can tell whether it changed during the query.
            keyword = searchKey;
            List<GroupBean> tempGroups = model.searchGroups(keyword);
            searchResults = new ArrayList<>();
            // Rows merge by GroupBean.equals on groupId and roleId, and matched member names
            // collect in announcement. For example, rows (g1, "Ann") and (g1, "Anna") give one g1
            // result whose announcement reads "Ann,Anna".
            for (GroupBean groupBean : tempGroups) {
                int pos = searchResults.indexOf(groupBean);
                if (pos != -1) {
                    String highlightText;
                    if (StringUtils.isNotEmpty(searchResults.get(pos).getAnnouncement())) {
                        if (StringUtils.isNotEmpty(groupBean.getAnnouncement())) {
                            highlightText = String.format("%s,%s", searchResults.get(pos).getAnnouncement(),
                                    groupBean.getAnnouncement());
                        } else {
                            highlightText = null;
                        }

                    } else {
                        if (StringUtils.isNotEmpty(groupBean.getAnnouncement())) {
                            highlightText = groupBean.getAnnouncement();
                        } else {
                            highlightText = null;
                        }
                    }

                    searchResults.get(pos).setAnnouncement(highlightText);
                } else {
                    searchResults.add(groupBean);
                    // The first row of each group is kept and retagged, so a click opens the
                    // detail screen through the default branch.
                    groupBean.setType(GroupBean.TYPE_SEARCH_RESULT);
                }
            }

            final List<GroupBean> results = searchResults;
            view.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Rechecked on the UI thread, so results are not shown over the full list once
                    // the key has been cleared.
                    if (StringUtils.isNotEmpty(searchKey)) {
                        view.showGroups(results);
                    }
                }
            });
            //搜索期间关键字有变化则重新搜索
            synchronized (MyGroupPresenter.this) {
                // Checked under the same lock as search(), so a new key is either seen here or
                // finds searching false and starts a new thread. Otherwise keyword stays set and
                // the search repeats with the newest key.
                if (keyword.equals(searchKey) || !StringUtils.isNotEmpty(searchKey)) {
                    keyword = null;
                    searching = false;
                }
            }
            if (keyword != null) {
                // Each key change during a search adds one level of recursion on this thread.
                doSearch();
            }
        }
    }
}
