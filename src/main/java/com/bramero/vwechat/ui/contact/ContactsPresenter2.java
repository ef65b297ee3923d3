package com.bramero.vwechat.ui.contact;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.Nulls;
import com.scalified.tree.TreeNode;
import com.scalified.tree.multinode.ArrayMultiTreeNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Takes over from ContactsPresenter when the cached organisation tree misses: it builds the tree
 * below rootId straight from the contact database and then shows it like the cached one.
 */
class ContactsPresenter2 extends ContactsPresenter {

    /**
     * Takes the state of the presenter that hands over. That presenter is released right after,
     * so lists, the view reference and the executor are copied, not shared, and loading starts
     * here on this presenter's own executor.
     */
    void copyFrom(ContactsPresenter other) {
        if (other.isViewAttached()) {
            viewRef = new WeakReference<IContactsView>(other.viewRef.get());
        }
        executor = Executors.newFixedThreadPool(5);
        weixinService = other.weixinService;
        currentId = other.currentId;
        rootId = other.rootId;
        allItems = new ArrayList<>();
        selectedItems = copy(other.selectedItems);
        initialIds = copy(other.initialIds);
        excludedIds = copy(other.excludedIds);
        weixinInfos = copy(other.weixinInfos);
        flags = other.flags;
        itemProvider = other.itemProvider;
        callback = other.callback;
        buttonStyle = other.buttonStyle;
        positionMap = other.positionMap;
        pickDone = other.pickDone;
        multiSelect = other.multiSelect;
        setSearchKey(other.getSearchKey());
        currentNode = new ArrayMultiTreeNode<>(null);
        if (isViewAttached()) {
            loadContacts();
        }
    }

    private static <T> List<T> copy(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    @Override
    void loadContacts() {
        currentMemberId = LoginUtil.getMemberID();
        if (isViewAttached()) {
            viewRef.get().setSearchLayoutVisible(!isSearchHidden());
        }
        if (executor == null || Nulls.isEmpty(rootId) || itemProvider == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                WeixinInfo rootInfo = weixinService.getDeptById(rootId, false);
                if (rootInfo == null) {
                    rootInfo = weixinService.getDeptById(rootId, true);
                }
                if (rootInfo == null) {
                    rootInfo = new WeixinInfo(rootId);
                }
                TreeNode<ContactItem> root = new ArrayMultiTreeNode<>(
                        itemProvider.provideContactItem(rootInfo, null));
                addChildren(root, rootInfo.getId());
                currentNode = root;
                collectItems(true);
                updateView();
                if (isBrowseMode()) {
                    locateNode(rootInfo.getId());
                }
            }
        });
    }

    /** Adds the members and departments below deptId, departments with their own children. */
    private void addChildren(TreeNode<ContactItem> parent, String deptId) {
        List<WeixinInfo> children = weixinService.getWeixinAdressByEnterId(deptId,
                VWeChatApplication.getApplication());
        if (children == null) {
            return;
        }
        for (WeixinInfo info : children) {
            if (info == null || Nulls.isEmpty(info.getId()) || info.getId().equals(deptId)) {
                continue;
            }
            ContactItem item = itemProvider.provideContactItem(info, getPickMode(info.getId()));
            if (item == null) {
                continue;
            }
            TreeNode<ContactItem> node = new ArrayMultiTreeNode<>(item);
            parent.add(node);
            if (info.getType() == 0) {
                addChildren(node, info.getId());
            }
        }
    }
}
