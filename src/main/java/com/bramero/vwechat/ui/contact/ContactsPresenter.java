/*
 * Drives a contacts browse-and-pick screen. It keeps the mode bits in one int, a tree of
 * ContactItem nodes with a current node, the flattened items under that node and the picked items,
 * and it pushes results to an IContactsView held through a weak reference. attachView must run
 * first, since it creates the five-thread executor, the WeixinService and the lists that later
 * calls use; the setters for flags, ids and infos may come before or after it. loadContacts fills
 * allItems either from a supplied WeixinInfo list or from the cached tree, and in browse mode
 * locateNode moves the current node, splits its children into members and departments, and hands
 * them to showItems and sendPathToView. Picks go through toggleItem and removeSelected, where the
 * callback may veto each one, and confirmSelection, confirmAsync or finishPick deliver the result
 * to the callback or a local broadcast and end with release, which drops the view, stops the
 * executor and clears the shared lists.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.view.impl.ManageEntranceActivity;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.Tuples;
import com.scalified.tree.TraversalAction;
import com.scalified.tree.TreeNode;
import com.scalified.tree.multinode.ArrayMultiTreeNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import java8.util.function.Consumer;
import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

/**
 * 通讯录页面的 presenter
 */
class ContactsPresenter {

    /**
     * Static, so every presenter instance shares it. loadContacts sets it from
     * LoginUtil.getMemberID(), and the exclude-self filters in updateView, showItems and search,
     * as well as checkPermission, compare entry ids with it.
     */
    static String currentMemberId;

    /**
     * Orders items by ascending sortField with an explicit three-way compare: sortField 3 against
     * 5 gives -1, and equal values give 0. Used to order search results and the member and
     * department groups in locateNode.
     */
    Comparator<ContactItem> sortComparator = new Comparator<ContactItem>() {
        @Override
        public int compare(ContactItem o1, ContactItem o2) {
            return o1.sortField < o2.sortField ? -1 : (o1.sortField == o2.sortField ? 0 : 1);
        }
    };
    /**
     * Weak, so the presenter does not keep the screen alive. Callers check isViewAttached() before
     * using it, and release() clears and nulls it so those checks fail afterwards.
     */
    WeakReference<IContactsView> viewRef;
    /**
     * Created as a fixed pool of five threads in attachView and shut down and nulled in release.
     * Most methods return early when it is null, which turns them into no-ops once the presenter
     * is released.
     */
    ExecutorService executor;
    WeixinService weixinService;
    /**
     * Only stored and returned by setCurrentId and getCurrentId; the local variable of the same
     * name in loadContacts is separate.
     */
    String currentId;
    /** 根节点 ID */
    String rootId;
    /** 当前所在的通讯录树节点 */
    TreeNode<ContactItem> currentNode;
    /** 所有通讯录表项 */
    List<ContactItem> allItems;
    /** 存放需要显示的项目 */
    private List<GenericContactItem> displayItems;
    /**
     * Saved by showItems together with displayItems, so refreshDisplay can redraw the last member
     * list at the same scroll position.
     */
    private int displayPosition;
    /** 已选择的表项 */
    List<ContactItem> selectedItems;
    /** 初始的 ID 列表 */
    List<String> initialIds;
    /** 排除的 ID 列表 */
    List<String> excludedIds;
    /** 存放所有的组织架构、人员等信息 */
    List<WeixinInfo> weixinInfos;
    /**
     * 模式标志位
     */
    int flags;
    /** 条目获得器 */
    ContactsItemProvider itemProvider;
    /** 选择回调 */
    ContactCallback callback;
    /** 确定按钮的显示信息 */
    ContactConfirmButtonStyle buttonStyle;
    /** 保存节点索引的 map */
    Map<String, Integer> positionMap;
    /**
     * Plain flag, set by setPickDone and read by isPickDone; nothing else here changes it.
     */
    boolean pickDone;
    /** 是否使用多选或者单选模式 */
    boolean multiSelect;
    /** 关键字 */
    private String searchKey;

    /**
     * Sends the quit-corp request on the presenter's executor through AsyncTask. doInBackground
     * posts an empty parameter map with the string "2608" through HttpUtil's AES request, and the
     * pre and post hooks run on the main thread to show and hide a spinner. A response_code of
     * "0000" logs out and shows the exit dialog, while any other value shows a failure toast.
     */
    private void requestLogout() {
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... voids) {
                HashMap<String, String> params = new HashMap<String, String>();
                return HttpUtil.getInstance().requestAES(params, "2608");
            }

            @Override
            protected void onPreExecute() {
                // No spinner is shown once the view has lost its context, but the request still
                // runs.
                if (viewRef.get().getContext() == null) {
                    return;
                }
                viewRef.get().showLoading(true, "正在退出，请稍后...");
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                // The spinner is hidden before the context check, so it is dismissed even when the
                // rest of the handling is skipped.
                viewRef.get().showLoading(false, "");
                if (viewRef.get().getContext() == null) {
                    return;
                }
                // The body is parsed as a JSON object and only its response_code field is read;
                // "0000" is the only value treated as success.
                JSONObject jsonObject = JSON.parseObject(s);
                String responseCode = jsonObject.getString("response_code");
                if ("0000".equals(responseCode)) {
                    // LoginUtil.logoutQuiet() runs before the dialog appears, and the dialog's
                    // confirm button then also calls LoginUtil.logout("no").
                    LoginUtil.logoutQuiet();
                    showExitedDialog();
                }else {
                    Toast.makeText(VWeChatApplication.getApplication(), "退出失败", Toast.LENGTH_LONG).show();
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Shown only after the server accepted the exit; it returns without a dialog when the view has
     * no context.
     */
    private void showExitedDialog() {
        if (viewRef.get().getContext() == null) {
            return;
        }
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(viewRef.get().getContext());
        builder.setTitle("温馨提醒");
        builder.setMessage("您已退出本集团");
        // Not cancelable, so the only way out is confirming, which logs out, opens the login screen
        // and closes the other screens, as 退出登录 does.
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The context is fetched only when the button is pressed, so viewRef must still
                // hold the view then; LoginActivity is started before ActivityManager.finishAll()
                // is called.
                LoginUtil.logout("no");
                Context context = viewRef.get().getContext();
                context.startActivity(new Intent(context, LoginActivity.class));
                ActivityManager.finishAll();
            }
        });
        builder.create().show();
    }

    /**
     * 有管理权限时进入管理页面，否则询问是否退出本集团
     */
    void handleCorpManage(boolean canManage) {
        // Both branches need a context: the manage screen is started from it and the dialog is
        // built on it.
        if (viewRef.get().getContext() == null) {
            return;
        }
        if (canManage) {
            ManageEntranceActivity.start(viewRef.get().getContext());
            return;
        }
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(viewRef.get().getContext());
        builder.setTitle("温馨提醒");
        builder.setMessage("退出本集团");
        // Confirming calls requestLogout, which runs on the executor created in attachView, so
        // this works only between attachView and release.
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestLogout();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Bit 0x10. updateView checks it first, so with flags 0x18 browse mode wins over the user-list
     * bit 0x8.
     */
    boolean isBrowseMode() {
        return (flags & 0x10) != 0;
    }

    /**
     * 是否是多选模式
     */
    public boolean isMultiSelectEnabled() {
        return multiSelect;
    }

    /**
     * 是否是单选模式
     */
    boolean isSingleSelect() {
        // Bit 0x1. toggleItem uses it to replace the whole selection on each tap and to confirm at
        // once.
        return (flags & 0x1) != 0;
    }

    /**
     * Bit 0x40. confirmSelection hands off to confirmAsync when it is set.
     */
    boolean isAsyncConfirm() {
        return (flags & 0x40) != 0;
    }

    /**
     * Bit 0x800. When it is set, a failed async confirm keeps the selection instead of dropping
     * the picks and reloading.
     */
    boolean isKeepOnError() {
        return (flags & 0x800) != 0;
    }

    /**
     * Bit 0x4000. When it is set, confirmAsync shows and hides no loading spinner.
     */
    boolean isSilentLoad() {
        return (flags & 0x4000) != 0;
    }

    /**
     * Returns false when no callback is set; otherwise it passes the callback's onGroupClick
     * answer through unchanged.
     */
    boolean handleGroupClick() {
        boolean result = false;

        if (callback != null) {
            result = callback.onGroupClick();
        }

        return result;
    }

    /**
     * 刷新页面
     */
    void refreshDisplay() {
        // Replays the list and position last stored by showItems; before any showItems call the
        // list is null and the position is 0. The view is used without an attach check, so callers
        // must make sure it is attached.
        viewRef.get().showMemberList(displayItems, displayPosition);
    }

    /**
     * Picks one display mode in a fixed order: browse (0x10), then user list (0x8), then default
     * (0x4); flags with none of these bits throw. Browse and default modes pass null to
     * showContacts, while user-list mode shows every member entry that passes the filter. The
     * selected heads are refreshed at the end of each branch that does not return early.
     */
    void updateView() {
        if (!isViewAttached()) {
            return;
        }
        if (isBrowseMode()) {
            viewRef.get().showSearchResults(true);
            // Browse mode sends null contacts here; its member list is sent separately by
            // locateNode through showItems.
            viewRef.get().showContacts(null);
        } else if (isUserListMode()) {
            // Before allItems exists the method returns without drawing anything, including the
            // selected heads.
            if (allItems == null) {
                return;
            }
            viewRef.get().showSearchResults(false);
            List<ContactItem> list = StreamSupport.stream(allItems)
                                                  .filter(new Predicate<ContactItem>() {
                                                      @Override
                                                      public boolean test(ContactItem contactItem) {
                                                          // Keeps only non-null entries of type 1, the type
                                                          // locateNode files as members. It drops the
                                                          // logged-in member when bit 0x20 is set and drops
                                                          // anything the callback's shouldSkip rejects.
                                                          boolean result = contactItem != null && contactItem.data != null
                                                          && (!isExcludeSelf() || !contactItem.data.getId().equals(currentMemberId))
                                                          && contactItem.data.getType() == 1
                                                          && !callback.shouldSkip(contactItem.data);
                                                          return result;
                                                      }
                                                  })
                                                .collect(Collectors.toList());
            // Copied into a GenericContactItem list because showContacts takes that element type;
            // ContactItem values fit because ContactItem is a subtype.
            List<GenericContactItem> tempList = new ArrayList<GenericContactItem>();
            tempList.addAll(list);
            viewRef.get().showContacts(tempList);
        } else if (isDefaultMode()) {
            viewRef.get().showSearchResults(false);
            viewRef.get().showContacts(null);
        } else {
            // Reached when flags has none of 0x4, 0x8 or 0x10, for example flags 0x2 on its own.
            throw new RuntimeException("Invalid show mode");
        }
        viewRef.get().setSelectedHeads(getSelectedHeadItems());
    }

    /**
     * Bit 0x1000. When it is set, finishPick returns the ids by local broadcast instead of through
     * the callback.
     */
    boolean isBroadcastResult() {
        return (flags & 0x1000) != 0;
    }

    /**
     * Hands the state over to a ContactsPresenter2. copyFrom runs before release(), so it still
     * sees the fields that release clears and nulls. The new presenter is installed on
     * ContactsActivity only while a view is attached, but this presenter is released either way.
     */
    void openContactsActivity() {
        ContactsPresenter2 p = new ContactsPresenter2();
        p.copyFrom(this);
        if (isViewAttached()) {
            ContactsActivity.setPresenter(p);
        }
        release();
    }

    void setPickDone(boolean pickDone) {
        this.pickDone = pickDone;
    }

    /**
     * A null argument becomes an empty list, and the ids are copied into the presenter's own list
     * by clear and addAll, so later changes to the caller's list do not show up here.
     */
    void setInitialIds(List<String> ids) {
        if (ids == null) {
            ids = new ArrayList<>();
        }
        if (initialIds == null) {
            initialIds = new ArrayList<>();
        }
        initialIds.clear();
        initialIds.addAll(ids);
    }

    void setRootId(String rootId) {
        this.rootId = rootId;
    }

    /**
     * Ends a pick in one of two ways. With bit 0x1000 it broadcasts the selected ids; otherwise it
     * calls the callback's onPickResult2 on the executor with no list and no latch, then releases.
     * Only the callback path releases the presenter here.
     */
    void finishPick() {
        if (isBroadcastResult()) {
            List<String> itemIds = StreamSupport.stream(selectedItems)
                                                .map(new Function<ContactItem, String>() {

                                                    @Override
                                                    public String apply(ContactItem item) {
                                                        // Items without data map to the empty string, which
                                                        // the next filter removes, so the broadcast list
                                                        // holds only real ids.
                                                        String id = "";

                                                        if (item != null && item.data != null) {
                                                            id = item.data.getId();
                                                        }
                                                        return id;
                                                    }
                                                })
                                                .filter(new Predicate<String>() {
                                                    @Override
                                                    public boolean test(String s) {
                                                        return !Nulls.isEmpty(s);
                                                    }
                                                })
                                                .collect(Collectors.toList());
            // Sent through the app-wide LocalBroadcastManager with the ids under the "selected"
            // extra; a receiver must register for this exact action string.
            Intent intent = new Intent("com.bramero.vwechat.ui.contact.ContactsActivity.back");
            intent.putStringArrayListExtra("selected", (ArrayList<String>) itemIds);
            // 发送广播返回选择结果
            LocalBroadcastManager.getInstance(VWeChatApplication.getApplication())
                                 .sendBroadcast(intent);
        } else {
            // After release the executor is null, so a late call returns without notifying the
            // callback.
            if (executor == null || callback == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Any exception from the callback is printed and swallowed, and the finally
                    // block releases the presenter whether the callback succeeded or not.
                    try {
                        callback.onPickResult2(null,
                                               null,
                                               viewRef.get()
                                                      .getContext());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        release();
                    }
                }
            });
        }
    }

    void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    /**
     * Tears down the presenter: it clears the view reference, stops the executor, empties and
     * nulls the selected items, initial ids and infos, and resets flags to 0. excludedIds,
     * allItems, currentNode, positionMap, callback and itemProvider stay as they are. Afterwards
     * isViewAttached() is false, and methods that check the executor return at once.
     */
    void release() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }

        if (executor != null) {
            // shutdownNow drops queued tasks and interrupts running ones. release is also called
            // from tasks on this pool, such as the finishPick and confirmSelection callbacks, so
            // those calls interrupt their own thread.
            executor.shutdownNow();
            executor = null;
        }

        // The list is cleared before it is nulled, so any other holder of this list also sees it
        // empty.
        if (selectedItems != null) {
            selectedItems.clear();
            selectedItems = null;
        }

        if (initialIds != null) {
            initialIds.clear();
            initialIds = null;
        }

        if (weixinInfos != null) {
            weixinInfos.clear();
            weixinInfos = null;
        }

        if (flags != 0) {
            flags = 0;
        }
    }

    /**
     * On the executor, walks the tree path from the root down to currentNode and sends one (id,
     * member name) tuple per node to showNavigation. Nodes without data, such as the placeholder
     * root made in attachView, are skipped: a path from a data-less root to corp A to dept B
     * yields tuples for A and B only.
     */
    void sendPathToView() {
        if (executor == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                List crumbs = new ArrayList<>();
                Iterable<? extends TreeNode<ContactItem>> pathNodes = currentNode.root()
                                                                       .path(currentNode);
                for (TreeNode<ContactItem> node : pathNodes) {
                    if (node.data() == null) {
                        continue;
                    }

                    WeixinInfo info = node.data().data;
                    crumbs.add(Tuples.of(info.getId(), info.getMemberName()));
                }

                // The view is checked only after the walk, because it may have detached while the
                // task waited in the queue.
                if (isViewAttached()) {
                    viewRef.get().showNavigation(crumbs);
                }
            }
        });
    }

    ContactConfirmButtonStyle getButtonStyle() {
        return buttonStyle;
    }

    /**
     * Returns zero after release, when the list is null.
     */
    public int getSelectedCount() {
        return selectedItems == null ? 0 : selectedItems.size();
    }

    /**
     * Looks up the scroll position saved by setPosition for the current node's id. It returns 0
     * when there is no map, no node data or no saved value for that id. For example,
     * setPosition(12) while in dept d1 makes a later visit to d1 start at 12.
     */
    int getPosition() {
        int position = 0;
        if (positionMap != null
                && currentNode != null
                && currentNode.data() != null
                && currentNode.data().data != null) {
            Integer p = positionMap.get(currentNode.data().data.getId());
            if (p == null) {
                position = 0;
            } else {
                position = p;
            }
        }
        return position;
    }

    String getSearchKey() {
        return searchKey;
    }

    /**
     * Builds one SelectedHeadItem per picked item, in selection order, carrying the item's data
     * and pick mode. It expects selectedItems to be non-null, which holds between attachView and
     * release.
     */
    List<SelectedHeadItem> getSelectedHeadItems() {
        return StreamSupport.stream(selectedItems)
                            .map(new Function<ContactItem, SelectedHeadItem>() {
                                @Override
                                public SelectedHeadItem apply(ContactItem contactItem) {
                                    SelectedHeadItem item = new SelectedHeadItem(contactItem.data,
                                                                                 contactItem.pickMode);
                                    return item;
                                }
                            })
                            .collect(Collectors.toList());
    }

    boolean isPickDone() {
        return pickDone;
    }

    String getCurrentId() {
        return currentId;
    }

    /**
     * Records the logged-in member id and applies the search-hidden bit, then takes one of two
     * paths on the executor. With supplied infos it maps them straight to items and only calls
     * updateView. Otherwise it builds a one-node tree for rootId and tries the cached tree. On
     * success it flattens the tree with collectItems(true), updates the view and, in browse mode,
     * opens the current node. Without a usable cache but with a rootId, it switches to
     * ContactsActivity.
     */
    void loadContacts() {
        currentMemberId = LoginUtil.getMemberID();

        if (isViewAttached()) {
            viewRef.get().setSearchLayoutVisible(!isSearchHidden());
        }

        if (executor == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A non-empty infos list set by setWeixinInfos takes precedence over the tree;
                // this path builds no tree and never calls locateNode.
                if (!Nulls.isEmpty(weixinInfos)) {
                    allItems = StreamSupport
                            .stream(weixinInfos)
                            .filter(new Predicate<WeixinInfo>() {
                                @Override
                                public boolean test(WeixinInfo weixinInfo) {
                                    return weixinInfo != null && !Nulls.isEmpty(weixinInfo.getId());
                                }
                            })
                            .map(new Function<WeixinInfo, ContactItem>() {
                                @Override
                                public ContactItem apply(WeixinInfo weixinInfo) {
                                    // Without a provider every entry maps to null; the filters in
                                    // updateView and search skip null items.
                                    if (itemProvider == null) {
                                        return null;
                                    }
                                    // Each item gets its pick mode from getPickMode, so ids passed
                                    // to setInitialIds start out picked.
                                    ContactItem item = itemProvider.provideContactItem(weixinInfo,
                                                                                       getPickMode(
                                                                                               weixinInfo.getId()));
                                    return item;
                                }
                            })
                            .collect(Collectors.toList());
                    updateView();
                    return;
                }

                // The department is looked up with false first, and with true only when that
                // returns null.
                if (!Nulls.isEmpty(rootId) && weixinService != null) {
                    WeixinInfo rootInfo = weixinService.getDeptById(rootId, false);
                    if (rootInfo == null) {
                        rootInfo = weixinService.getDeptById(rootId, true);
                    }
                    if (rootInfo != null && itemProvider != null) {
                        // This one-node tree survives only when the cache step fails, in which
                        // case openContactsActivity copies it; a successful loadCachedTree
                        // replaces it.
                        currentNode = new ArrayMultiTreeNode<>(itemProvider.provideContactItem(
                                rootInfo, null));
                    }
                }

                // Stops here without a provider, because loadCachedTree needs one to build lookup
                // items.
                if (itemProvider == null) {
                    return;
                }

                boolean loadResult = false;
                // With the cache disabled, loadResult stays false: a rootId then leads to
                // ContactsActivity, and no rootId shows nothing.
                if (VWeChatApplication.getApp().isContactCacheEnabled()) {
                    loadResult = loadCachedTree();
                }

                if (!loadResult) {
                    if (!Nulls.isEmpty(rootId)) {
                        openContactsActivity();
                    }
                    return;
                }

                // Passing true recomputes every item's pick mode and adds pre-picked items to the
                // selection before updateView draws the selected heads.
                collectItems(true);
                updateView();

                if (isBrowseMode()) {
                    // This local shadows the currentId field. When the cached tree's root has no
                    // data it stays null, and locateNode then searches for a null item.
                    String currentId = null;
                    if (currentNode.data() != null) {
                        currentId = currentNode.data().data.getId();
                    }
                    locateNode(currentId);
                }
            }
        });
    }

    /**
     * Bit 0x80. loadContacts hides the search layout when it is set.
     */
    boolean isSearchHidden() {
        return (flags & 0x80) != 0;
    }

    /**
     * Bit 0x100. getPickMode uses it to lock items whose ids were in the initial list.
     */
    boolean isPickableOnly() {
        return (flags & 0x100) != 0;
    }

    /**
     * Bit 0x20. The member filters in updateView, showItems and search then drop the logged-in
     * member.
     */
    boolean isExcludeSelf() {
        return (flags & 0x20) != 0;
    }

    /**
     * Bit 0x200, not read anywhere else in this class.
     */
    boolean isLazyLoad() {
        return (flags & 0x200) != 0;
    }

    /**
     * Bit 0x2, also one of the two bits isPickMode accepts.
     */
    boolean isMultiPick() {
        return (flags & 0x2) != 0;
    }

    /**
     * True when either pick bit is set, whether 0x1, 0x2 or both. When neither is set,
     * confirmSelection releases without reporting anything.
     */
    boolean isPickMode() {
        return (flags & 0x1) != 0 || (flags & 0x2) != 0;
    }

    /**
     * Bit 0x8. updateView checks it after browse mode.
     */
    boolean isUserListMode() {
        return (flags & 0x8) != 0;
    }

    /**
     * Bit 0x400, not read anywhere else in this class.
     */
    boolean isAllowDeptPick() {
        return (flags & 0x400) != 0;
    }

    /**
     * Bit 0x4, the last mode updateView accepts before it throws.
     */
    boolean isDefaultMode() {
        return (flags & 0x4) != 0;
    }

    /**
     * A null argument becomes an empty list, and the infos are copied into the presenter's own
     * list; a non-empty list makes loadContacts take its flat path.
     */
    void setWeixinInfos(List<WeixinInfo> infos) {
        if (infos == null) {
            infos = new ArrayList<>();
        }

        if (weixinInfos == null) {
            weixinInfos = new ArrayList<>();
        }

        weixinInfos.clear();
        weixinInfos.addAll(infos);
    }

    /**
     * Stores ids that confirmSelection removes from the picks before it decides whether anything
     * is left to add.
     */
    void setExcludedIds(List<String> ids) {
        if (ids == null) {
            ids = new ArrayList<>();
        }

        if (excludedIds == null) {
            excludedIds = new ArrayList<>();
        }

        excludedIds.clear();
        excludedIds.addAll(ids);
    }

    /**
     * Replaces every bit at once, so a caller must pass the full combination, for example 0x12 for
     * browse mode with multi pick.
     */
    void setFlags(int flags) {
        this.flags = flags;
    }

    void setItemProvider(ContactsItemProvider itemProvider) {
        this.itemProvider = itemProvider;
    }

    void setCallback(ContactCallback callback) {
        this.callback = callback;
    }

    void setButtonStyle(ContactConfirmButtonStyle buttonStyle) {
        this.buttonStyle = buttonStyle;
    }

    /**
     * Handles the back key in browse mode. It returns false, leaving back to the caller, outside
     * browse mode, at the tree root, at the configured rootId, or when the parent id is the
     * literal "1". Otherwise a non-empty search box is cleared first and the key is consumed; only
     * with an empty box does it move to the parent node.
     */
    boolean goBack() {
        if (!isBrowseMode()) {
            return false;
        }

        if (currentNode.isRoot()) {
            return false;
        }

        if (currentNode.data().data.getId().equals(rootId)) {
            return false;
        }

        if ("1".equals(currentNode.data().data.getParentId())) {
            return false;
        }

        // Checked after the root tests, so at the top level back still leaves the screen even when
        // search text is entered.
        if (isViewAttached() && viewRef.get().hasSearchText()) {
            viewRef.get().clearSearchText();
            return true;
        }

        // The move runs later on the executor; a parent without data gives a null id.
        locateNode(currentNode.parent().data() == null ? null : currentNode.parent()
                                                                           .data().data.getId());
        return true;
    }

    /**
     * Treats the argument as a corp id and scans the corps from WeixinService for one whose corp
     * id matches, returning that entry's id. It returns null when no view is attached or no corp
     * matches, and the argument must be non-null.
     */
    String findCorpId(final String corpId) {
        if (!isViewAttached()) {
            return null;
        }

        String result = null;

        List<WeixinInfo> list = weixinService.getCorps(viewRef.get().getContext());
        for (WeixinInfo info : list) {
            if (corpId.equals(info.getCorpId())) {
                result = info.getId();
                break;
            }
        }

        return result;
    }

    /**
     * Flattens the subtree under currentNode into a new allItems list in pre-order, skipping nodes
     * without data, so search and updateView see only the current subtree. A node D with children
     * M1 and E, where E holds M2, yields [D, M1, E, M2]. With processItems true, each item's pick
     * mode is recomputed and items marked picked are added to selectedItems once.
     */
    void collectItems(final boolean processItems) {
        if (allItems == null || currentNode == null) {
            return;
        }

        final List<ContactItem> items = new ArrayList<>();
        currentNode.traversePreOrder(new TraversalAction<TreeNode<ContactItem>>() {
            @Override
            public void perform(TreeNode<ContactItem> treeNode) {
                if (treeNode == null
                        || treeNode.data() == null
                        || treeNode.data().data == null) {
                    return;
                }

                ContactItem item = treeNode.data();
                if (processItems) {
                    item.pickMode = getPickMode(item.data.getId());
                    // The contains check stops an item from being added twice when
                    // collectItems(true) runs again over the same tree.
                    if (item.pickMode.isPickMode && item.pickMode.isPicked && selectedItems !=
                                                                              null && !selectedItems
                            .contains(item)) {
                        selectedItems.add(item);
                    }
                }

                items.add(item);
            }

            @Override
            public boolean isCompleted() {
                // Never reports completion, so every node in the subtree is visited.
                return false;
            }
        });
        // The list is replaced rather than appended to, so after locateNode calls this with false,
        // search covers only the newly opened subtree.
        allItems = items;
    }

    /**
     * Entries of the logged-in member always pass, which needs currentMemberId set by
     * loadContacts. For everyone else, LoginUtil.getRuleInfo decides from the corp, role and visit
     * rights, and any non-zero result clears the phone number on the WeixinInfo itself and returns
     * false. search and locateNode ignore the return value and rely on that cleared number.
     */
    boolean checkPermission(WeixinInfo info) {
        boolean result = true;

        if (!currentMemberId.equals(info.getId())) {
            int auth = LoginUtil.getRuleInfo(info.getCorpId(),
                                             info.getRoleAuth(),
                                             info.getVisitAuth(),
                                             info);
            if (auth != 0) {
                info.setTelNum("");
                result = false;
            }
        }

        return result;
    }

    /**
     * In single-select mode the tapped item becomes the only pick and the selection is confirmed
     * at once, without checking its locked state. In multi-select mode locked items are ignored,
     * and the callback may veto a pick or unpick, given the item and the picks before the change.
     * The confirm button is re-evaluated on every tap, but rows and heads are redrawn only when
     * something changed.
     */
    void toggleItem(ContactItem ci,
                    int position) {
        if (isSingleSelect()) {
            ci.setPicked(true);
            selectedItems.clear();
            selectedItems.add(ci);
            confirmSelection();
        } else {
            if (ci.pickMode.isPickedDisabled) {
                return;
            }

            // The snapshot is taken before the change, so the callback sees the selection as it
            // was when the tap happened.
            List<WeixinInfo> picked = StreamSupport.stream(selectedItems)
                                                   .map(new Function<ContactItem, WeixinInfo>() {
                                                       @Override
                                                       public WeixinInfo apply(
                                                               ContactItem contactItem) {
                                                           return contactItem.data;
                                                       }
                                                   }).collect(Collectors.toList());

            boolean changed = false;
            if (selectedItems.contains(ci)) {
                if (callback.onUnpick(ci.data, picked)) {
                    ci.setPicked(false);
                    selectedItems.remove(ci);
                    changed = true;
                }
            } else {
                if (callback.onPick(ci.data, picked)) {
                    ci.setPicked(true);
                    selectedItems.add(ci);
                    changed = true;
                }
            }

            if (isViewAttached()) {
                viewRef.get().setConfirmEnabled(hasSelectionChanged());
                if (changed) {
                    // The same position is updated in both the member list and the contacts list,
                    // because the item may be shown in either.
                    viewRef.get().updateMemberItem(position, (GenericContactItem) ci);
                    viewRef.get().updateContactItem(position, ci);
                    viewRef.get().setSelectedHeads(getSelectedHeadItems());
                }
            }
        }
    }

    /**
     * Removes a pick from the head strip. Locked heads are ignored, and the selected item is found
     * by data equality; if several match, the last one wins because the loop does not stop. The
     * callback may veto the removal, and it gets null instead of the current picks.
     */
    void removeSelected(SelectedHeadItem item) {
        if (item.pickMode.isPickedDisabled) {
            return;
        }

        ContactItem found = null;
        for (ContactItem ci : selectedItems) {
            if (ci.data.equals(item.data)) {
                found = ci;
            }
        }

        if (found == null) {
            return;
        }

        if (callback.onUnpick(found.data, null)) {
            found.setPicked(false);
            selectedItems.remove(found);
            if (isViewAttached()) {
                viewRef.get().setConfirmEnabled(hasSelectionChanged());
                // Both lists are refreshed in full, because the item's row position is not known
                // here.
                viewRef.get().refreshMembers();
                viewRef.get().refreshContacts();
                viewRef.get().setSelectedHeads(getSelectedHeadItems());
            }
        }
    }

    /**
     * On the executor, filters the given items and shows them as the member list at the saved
     * position for the current node; a null or empty input shows an empty list at position 0.
     * Every department (type 0) is kept, and members (type 1) are kept only when they pass the
     * exclude-self and shouldSkip checks. Because && binds tighter than ||, a department passes
     * even if shouldSkip would reject it, and any other type is dropped.
     */
    void showItems(List<GenericContactItem> items) {
        if (executor == null) {
            return;
        }
        final List<GenericContactItem> items1 = items;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (Nulls.isEmpty(items1) && isViewAttached()) {
                    viewRef.get()
                           .showMemberList(new ArrayList<GenericContactItem>(), 0);
                    return;
                }

                List<GenericContactItem> filtered = StreamSupport.stream(items1)
                                                                 .filter(new Predicate<GenericContactItem>() {
                                                                     @Override
                                                                     public boolean test(
                                                                             GenericContactItem item) {
                                                                         boolean result = item != null
                                                                                 && item.data != null
                                                                                 && (
                                                                                 item.data.getType() == 0
                                                                                         || (
                                                                                                    !isExcludeSelf() || !item.data.getId()
                                                                                                                                  .equals(currentMemberId))
                                                                                 && item.data.getType() == 1
                                                                                 && !callback.shouldSkip(item.data));
                                                                         return result;
                                                                     }
                                                                 })
                                                                 .collect(Collectors.toList());
                // Keeps displayItems non-null for refreshDisplay.
                if (filtered == null) {
                    filtered = new ArrayList<>();
                }

                if (isViewAttached()) {
                    // Stored only while a view is attached, so refreshDisplay replays what was
                    // last actually shown.
                    displayItems = filtered;
                    displayPosition = getPosition();
                    viewRef.get()
                           .showMemberList(filtered, getPosition());
                }
            }
        });
    }

    /**
     * Compares the initial ids with the ids of the current picks as sets, ignoring order and
     * repeats: initial [a, b] against picks [b, a] counts as unchanged, and against [a] as
     * changed. Both empty counts as unchanged, and exactly one empty as changed. toggleItem and
     * removeSelected use the result to enable the confirm button.
     */
    boolean hasSelectionChanged() {
        if (Nulls.isEmpty(initialIds) && Nulls.isEmpty(selectedItems)) {
            return false;
        }

        if (Nulls.isEmpty(initialIds) && !Nulls.isEmpty(selectedItems)) {
            return true;
        }

        if (!Nulls.isEmpty(initialIds) && Nulls.isEmpty(selectedItems)) {
            return true;
        }

        List<String> current = StreamSupport.stream(selectedItems)
                                            .map(new Function<ContactItem, String>() {
                                                @Override
                                                public String apply(ContactItem contactItem) {
                                                    return contactItem.data.getId();
                                                }
                                            })
                                            .collect(Collectors.toList());
        return !initialIds.containsAll(current) || !current.containsAll(initialIds);
    }

    /**
     * Must run before the other methods, since it creates the executor, the WeixinService from the
     * view's context and the lists later calls use. allItems and selectedItems are always
     * replaced, so a second attach drops earlier picks. Initial ids, excluded ids, infos,
     * provider, callback and position map set earlier are kept and only get defaults when null,
     * and the placeholder current node has no data.
     */
    void attachView(IContactsView view) {
        viewRef = new WeakReference<IContactsView>(view);
        executor = Executors.newFixedThreadPool(5);
        weixinService = new WeixinService(view.getContext());
        allItems = new ArrayList<>();
        selectedItems = new ArrayList<>();
        if (currentNode == null) {
            currentNode = new ArrayMultiTreeNode<>(null);
        }
        if (initialIds == null) {
            initialIds = new ArrayList<>();
        }
        if (excludedIds == null) {
            excludedIds = new ArrayList<>();
        }
        if (weixinInfos == null) {
            weixinInfos = new ArrayList<>();
        }
        if (itemProvider == null) {
            itemProvider = new ContactsItemProviderImpl();
        }
        if (callback == null) {
            callback = new ContactCallback.ContactCallbackImpl();
        }
        if (positionMap == null) {
            positionMap = new HashMap<>();
        }
    }

    /**
     * An empty keyword does nothing and leaves earlier results in place. On the executor, member
     * entries of allItems pass the same filter as in updateView and are then matched by substring.
     * A digits-only keyword such as "138" is matched against the phone, short and job numbers. Any
     * other keyword, such as "li", is matched against the name case-sensitively and against both
     * spellings and the id ignoring case.
     */
    void search(final String keyword) {
        if (Nulls.isEmpty(keyword)) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // TextUtils.isDigitsOnly chooses the number fields; the keyword is never empty at
                // this point.
                final boolean isNum = TextUtils.isDigitsOnly(keyword);
                // The limit runs before sorting: with 150 matches, the first 100 in allItems order
                // are kept, duplicates are removed, and the rest are ordered by sortField.
                List<ContactItem> list = StreamSupport.stream(allItems)
                                                      .filter(new Predicate<ContactItem>() {
                                                          @Override
                                                          public boolean test(ContactItem contactItem) {
                                                              boolean result = contactItem != null
                                                              && contactItem.data != null
                                                              && (!isExcludeSelf() || !contactItem.data.getId()
                                                                                                       .equals(currentMemberId))
                                                              && contactItem.data.getType() == 1
                                                              && !callback.shouldSkip(contactItem.data);
                                                              return result;
                                                          }
                                                      })
                                                      .filter(new Predicate<ContactItem>() {
                                                          @Override
                                                          public boolean test(ContactItem contactItem) {
                                                              // Set on every tested item, matched or not, so the
                                                              // rows can highlight the keyword.
                                                              contactItem.highlight = keyword;
                                                              boolean result = false;

                                                              WeixinInfo info = contactItem.data;
                                                              // Runs before matching, so a phone number hidden by
                                                              // the permission rules is already empty and cannot
                                                              // match.
                                                              checkPermission(info);
                                                              if (isNum) {
                                                                  if (info.getTelNum() != null && info
                                                                          .getTelNum()
                                                                          .contains(keyword)) {
                                                                      result = true;
                                                                  } else if (info.getShortNum() !=
                                                                                     null && info.getShortNum()
                                                                                                 .contains(
                                                                                                         keyword)) {
                                                                      result = true;
                                                                  } else if (info.getJobNum() !=
                                                                                     null && info.getJobNum()
                                                                                                 .contains(
                                                                                                         keyword)) {
                                                                      result = true;
                                                                  }
                                                              } else {
                                                                  if (info.getMemberName() != null && info
                                                                          .getMemberName()
                                                                          .contains(
                                                                                  keyword)) {
                                                                      result = true;
                                                                  } else if (info.getSpell() !=
                                                                                     null && info.getSpell()
                                                                                                 .toLowerCase()
                                                                                                 .contains(
                                                                                                         keyword.toLowerCase())) {
                                                                      result = true;
                                                                  } else if (info.getFirstSpell() !=
                                                                                     null && info.getFirstSpell()
                                                                                                 .toLowerCase()
                                                                                                 .contains(
                                                                                                         keyword.toLowerCase())) {
                                                                      result = true;
                                                                  } else if (info.getId() !=
                                                                                     null && info.getId()
                                                                                                 .toLowerCase()
                                                                                                 .contains(
                                                                                                         keyword.toLowerCase())) {
                                                                      result = true;
                                                                  }
                                                              }

                                                              return result;
                                                          }
                                                      })
                                                      .limit(100)
                                                      .distinct()
                                                      .sorted(sortComparator)
                                                      .collect(Collectors.toList());
                if (isViewAttached()) {
                    List<GenericContactItem> tempList = new ArrayList<GenericContactItem>();
                    tempList.addAll(list);
                    viewRef.get().showContacts(tempList);
                }
            }
        });
    }

    /**
     * Stores the scroll position under the current node's id for getPosition. Nodes without data,
     * such as the placeholder root, save nothing, and positionMap must already exist from
     * attachView.
     */
    void setPosition(int position) {
        if (currentNode != null && currentNode.data() != null && currentNode.data().data != null) {
            positionMap.put(currentNode.data().data.getId(), position);
        }
    }

    boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    /**
     * Uses the tree from ContactModule only when it has more than one node. Without a rootId the
     * whole tree becomes current. With a rootId it looks for the node whose item equals a probe
     * built from that id. If none matches, it treats rootId as a corp id, replaces it with the
     * matching entry's id or null, and searches again. Returns whether currentNode was set.
     */
    boolean loadCachedTree() {
        boolean result = false;
        TreeNode<ContactItem> tree = ContactModule.getInstance().getTree();
        if (tree != null && tree.size() > 1) {
            if (Nulls.isEmpty(rootId)) {
                currentNode = tree;
                result = true;
            } else {
                TreeNode<ContactItem> rootNode = tree.find(itemProvider.provideContactItem(new WeixinInfo(
                                                                                                   rootId),
                                                                                           null));
                if (rootNode == null) {
                    // rootId is overwritten here, so goBack later compares against the resolved
                    // id.
                    rootId = findCorpId(rootId);
                    if (!Nulls.isEmpty(rootId)) {
                        rootNode = tree.find(itemProvider.provideContactItem(new WeixinInfo(
                                                                                     rootId),
                                                                             null));
                    }
                }

                if (rootNode != null) {
                    currentNode = rootNode;
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 设置是否可以多选
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * 设置搜索的关键字
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * On the executor, moves to the node for the given id and shows its direct children. The
     * search starts at the tree root, so any node can be reached; a null or empty id searches for
     * a null item, and an id not in the tree leaves everything as it was. Members come first, then
     * departments, each group ordered by sortField, and children of other types or without data
     * (key -1) are left out. For example, children of types [0, 1, 1, 5] show two members, then
     * one department.
     */
    void locateNode(final String id) {
        if (executor == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                ContactItem itemToFind = null;

                if (!Nulls.isEmpty(id)) {
                    itemToFind = itemProvider.provideContactItem(new WeixinInfo(id),
                                                                 null);
                }

                TreeNode<ContactItem> node = currentNode.root().find(itemToFind);
                if (node == null) {
                    return;
                }

                // Only a real move reflattens the subtree; passing false keeps the existing pick
                // modes and selection.
                if (currentNode != node) {
                    currentNode = node;
                    collectItems(false);
                }

                Map<Integer, List<ContactItem>> itemsMap = StreamSupport.stream(
                        currentNode.subtrees())
                                                                        .map(new Function<TreeNode<ContactItem>, ContactItem>() {
                                                                            @Override
                                                                            public ContactItem apply
                                                                                    (TreeNode<ContactItem> contactItemTreeNode) {
                                                                                ContactItem item =
                                                                                        contactItemTreeNode.data();

                                                                                return item;
                                                                            }
                                                                        })
                                                                        .collect(Collectors.groupingBy(
                                                                                new Function<ContactItem, Integer>() {
                                                                                    @Override
                                                                                    public Integer apply
                                                                                            (ContactItem
                                                                                                     item) {
                                                                                        int type =
                                                                                                -1;

                                                                                        if (item !=
                                                                                            null && item.data !=
                                                                                                    null) {
                                                                                            WeixinInfo member = item.data;
                                                                                            // Called for its side effect of clearing hidden
                                                                                            // phone numbers before the rows are shown.
                                                                                            checkPermission(
                                                                                                    member);
                                                                                            type =
                                                                                                    item.data.getType();
                                                                                        }

                                                                                        return type;
                                                                                    }
                                                                                }));
                List<ContactItem> members = null;
                List<ContactItem> departments = null;
                if (!Nulls.isEmpty(itemsMap)) {
                    members = itemsMap.get(1);
                    departments = itemsMap.get(0);
                }

                List<GenericContactItem> children = new ArrayList<>();
                if (!Nulls.isEmpty(members)) {
                    Collections.sort(members, sortComparator);
                    for (ContactItem item : members) {
                        children.add((GenericContactItem) item);
                    }
                }

                if (!Nulls.isEmpty(departments)) {
                    Collections.sort(departments, sortComparator);
                    for (ContactItem item : departments) {
                        // Departments are shown as DeptItem rows wrapping the same data, and the
                        // sortField is copied so each row keeps its item's order value.
                        GenericContactItem gci = new DeptItem(item.data);
                        gci.sortField = item.sortField;
                        children.add(gci);
                    }
                }

                // showItems and sendPathToView each queue their own task, so the list and the
                // breadcrumb arrive separately.
                showItems(children);

                sendPathToView();
            }
        });
    }

    /**
     * Derives an item's pick state from the mode bits and the initial ids. For example, with flags
     * 0x102 and initial ids [u1], u1 is marked initial and locked while u2 is neither. Without bit
     * 0x100, u1 is still initial but not locked.
     */
    PickMode getPickMode(String id) {
        boolean isInitialId = !Nulls.isEmpty(initialIds) && initialIds.contains(id);
        boolean picked_disabled = isPickableOnly() && isInitialId;
        PickMode mode = new PickMode(isPickMode(), isSingleSelect(), isMultiPick(),
                picked_disabled, isInitialId);
        return mode;
    }

    /**
     * Checks and reports the picks. An empty selection shows a toast, and outside pick mode the
     * presenter just releases. Picks whose ids are in excludedIds are removed from a copy, and a
     * second toast stops the confirm if nothing is left: picks [a, b] with excluded [b] go on,
     * while excluded [a, b] stops. Then bit 0x40 hands off to confirmAsync; otherwise the view
     * completes and the callback runs on the executor.
     */
    void confirmSelection() {
        final List<WeixinInfo> currentSelected = StreamSupport.stream(selectedItems)
                                                        .map(new Function<ContactItem, WeixinInfo>() {
                                                            @Override
                                                            public WeixinInfo apply(
                                                                    ContactItem contactItem) {
                                                                WeixinInfo info = contactItem.data;

                                                                return info;
                                                            }
                                                        })
                                                        .collect(Collectors.toList());
        if (currentSelected.size() < 1) {
            Toast.makeText(VWeChatApplication.getApplication(), "请至少选择一人", Toast
                    .LENGTH_LONG)
                 .show();
            return;
        }

        if (!isPickMode()) {
            release();
            return;
        }

        List<WeixinInfo> pickedNew = new ArrayList<>();
        pickedNew.addAll(currentSelected);

        // Nested loops compare every excluded id with every pick, and removal works on the copy,
        // so the list being iterated stays unchanged.
        Iterator<String> excludeIt = excludedIds.iterator();
        while (excludeIt.hasNext()) {
            String exId = excludeIt.next();
            Iterator<WeixinInfo> pickedIt = currentSelected.iterator();
            while (pickedIt.hasNext()) {
                WeixinInfo selected = pickedIt.next();
                if (exId.equals(selected.getId())) {
                    pickedNew.remove(selected);
                }
            }
        }

        if (pickedNew.size() < 1) {
            Toast.makeText(VWeChatApplication.getApplication(), "请至少添加一人", Toast
                    .LENGTH_LONG).show();
            return;
        }

        if (isAsyncConfirm()) {
            confirmAsync();
        } else {
            if (!isViewAttached()) {
                return;
            }

            if (isViewAttached()) {
                viewRef.get().complete();
            }

            if (executor == null || callback == null) {
                return;
            }

            // The callback receives currentSelected, the full list of picks; the copy above only
            // decides whether to go on.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onPickResult2(currentSelected,
                                               null,
                                               viewRef.get()
                                                      .getContext());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Sent in the finally block, so the close broadcast and release happen
                        // even if the callback threw.
                        Intent closeIntent = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
                        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication())
                                             .sendBroadcast(closeIntent);
                        release();
                    }
                }
            });
        }
    }

    /**
     * Hands the picks to the callback together with a one-count latch, then waits on the executor
     * until the callback counts it down or 30 seconds pass. A true result, or an exception, closes
     * the screens and releases on the main thread. A false result either drops the picks and
     * reloads, or with bit 0x800 keeps them so the user can retry. A spinner is shown meanwhile
     * unless bit 0x4000 is set.
     */
    void confirmAsync() {
        final List<WeixinInfo> currentSelected = StreamSupport.stream(selectedItems)
                                                              .map(new Function<ContactItem, WeixinInfo>() {
                                                                  @Override
                                                                  public WeixinInfo apply(
                                                                          ContactItem contactItem) {
                                                                      WeixinInfo info = contactItem.data;

                                                                      return info;
                                                                  }
                                                              }).collect(Collectors.toList());
        if (currentSelected.size() < 1) {
            Toast.makeText(VWeChatApplication.getApplication(), "请至少选择一人", Toast.LENGTH_LONG).show();
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        if (isViewAttached() && !isSilentLoad()) {
            viewRef.get().showLoading(true, "正在加载，请稍候...");
        }

        if (executor == null || callback == null) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts as true, so an exception thrown by the callback takes the completion
                // path.
                boolean completed = true;
                try {
                    CountDownLatch latch = new CountDownLatch(1);
                    completed = callback.onPickResult2(currentSelected,
                                                       latch,
                                                       viewRef.get()
                                                              .getContext());
                    // A timeout is not checked; after 30 seconds the flow goes on with whatever
                    // the callback returned.
                    latch.await(30, TimeUnit.SECONDS);
                } catch (Exception ex) {
                    Log.e("ContactsPresenter", "contact pick complete, but callback has exception");
                } finally {
                    if (completed) {
                        // Posted to the main looper so the view is touched on the main thread;
                        // release runs inside the post, after complete().
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    Intent closeIntent = new Intent("com.bramero.vwechat.ui.contactwithgeneral.view.impl.ContactWithGeneralActivity.close");
                                    LocalBroadcastManager.getInstance(VWeChatApplication.getApplication())
                                                         .sendBroadcast(closeIntent);
                                    if (!isSilentLoad()) {
                                        viewRef.get().showLoading(false, "正在加载，请稍候...");
                                    }
                                    viewRef.get().complete();
                                }

                                release();
                            }
                        });
                    } else {
                        if (!isKeepOnError()) {
                            StreamSupport.stream(selectedItems)
                                         .forEach(new Consumer<ContactItem>() {
                                             @Override
                                             public void accept(ContactItem contactItem) {
                                                 // Removes the picked entries from the supplied
                                                 // infos, so the flat path of loadContacts no longer
                                                 // lists them; if that leaves the list empty,
                                                 // loadContacts takes the tree path instead.
                                                 weixinInfos.remove(contactItem.data);
                                             }
                                         });

                            selectedItems.clear();
                            // loadContacts queues a new task on the same executor from this worker
                            // thread.
                            loadContacts();

                            if (isViewAttached() && !isSilentLoad()) {
                                viewRef.get().showLoading(false, "正在加载，请稍候...");
                            }
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isViewAttached() && !isSilentLoad()) {
                                        viewRef.get().showLoading(false, "正在加载，请稍候...");
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
