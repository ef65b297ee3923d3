/*
 * Holds the contact tree for the whole process. The root has null data; its children are the
 * corporations from WeixinService, and each type-0 entry is expanded with the entries fetched by
 * its id. refresh() rebuilds the tree on a background thread, saves it as JSON in a private file
 * named by the member id, and rebuilds a flat list of type-1 search items. getTree() and
 * getSearchItems() fall back to that file while the in-memory tree holds only its root. Reads and
 * swaps of rootNode and searchItems happen under the instance lock.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.JSONWriter;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.Nulls;
import com.scalified.tree.TraversalAction;
import com.scalified.tree.TreeNode;
import com.scalified.tree.multinode.ArrayMultiTreeNode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

// contact module
public final class ContactModule {
    /**
     * This is an eager singleton. Its constructor registers the receiver only if the Application
     * object already exists when the class loads.
     */
    private static ContactModule instance = new ContactModule();
    private WeixinService weixinService;
    private ExecutorService executor;
    private TreeNode<ContactItem> rootNode;
    private List<SearchContactItem> searchItems;

    /**
     * The flag is static and stops two refreshes from overlapping. It is checked once before
     * queueing and again under its own lock inside the task.
     */
    private final static AtomicBoolean isRefreshing = new AtomicBoolean(false);

    private ContactModule() {
        this.weixinService = new WeixinService();
        // Two worker threads are available, but the refresh flag makes a second queued refresh
        // return without work.
        executor = Executors.newFixedThreadPool(2);
        // The root carries null data, so size() == 1 means no contacts are loaded.
        rootNode = new ArrayMultiTreeNode<>(null);
        searchItems = new ArrayList<>();
        // ContactInitReceiver hears the local broadcast sent after an address-book update.
        if (VWeChatApplication.getApplication() != null) {
            // The receiver listens on the action string equal to ContactInitReceiver's class name,
            // so senders must use that exact name.
            LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).registerReceiver(
                    new ContactInitReceiver(), new IntentFilter(ContactInitReceiver.class.getName()));
        }
    }

    /**
     * Walks the whole tree in preorder; isCompleted() never returns true, so the walk never stops
     * early. The root, nodes with null data and nodes with null info are skipped. Each type-1
     * entry becomes a SearchContactItem that keeps the tree item's sortField. The list is cleared
     * first so repeated calls do not duplicate entries.
     */
    private synchronized void rebuildSearchItems() {
        searchItems.clear();
        long t1 = System.currentTimeMillis();
        rootNode.traversePreOrder(new TraversalAction<TreeNode<ContactItem>>() {
            @Override
            public void perform(TreeNode<ContactItem> node) {
                ContactItem item = node.data();
                if (item == null) {
                    return;
                }

                WeixinInfo info = item.data;
                if (info == null) {
                    return;
                }

                if (info.getType() == 1) {
                    SearchContactItem searchItem = new SearchContactItem(item.data);
                    searchItem.sortField = item.sortField;
                    searchItems.add(searchItem);
                }
            }

            @Override
            public boolean isCompleted() {
                return false;
            }
        });
    }

    /**
     * Reads the JSON written by saveTree from the file named by the current member id. It returns
     * null on IOException, for example when nothing was saved yet.
     */
    private TreeNode<ContactItem> loadTreeFromFile(){
        JSONReader reader = null;
        try {
            reader = new JSONReader(new InputStreamReader(VWeChatApplication.getApplication().openFileInput(LoginUtil.getMemberID())));
            return readNode(reader);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return null;
    }

    /**
     * Tries the saved file when the tree holds at most the root. The file's tree is adopted only
     * if it has at least one node below its root; otherwise the current, empty root is returned.
     */
    public synchronized TreeNode<ContactItem> getTree() {
        if (rootNode == null || 1 >= rootNode.size()) {
            // 尝试从储存的load
            TreeNode<ContactItem> root = loadTreeFromFile();
            if (root != null && 1 < root.size()) {
                rootNode.clear();
                rootNode = root;
            }
        }
        return rootNode;
    }


    /**
     * Returns at once and does the work on the executor. The quick check here only avoids queueing
     * while a refresh is already running.
     */
    public void refresh() {
        if (isRefreshing.get()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (isRefreshing) {
                        if (isRefreshing.get()) {
                            return;
                        }
                        isRefreshing.set(true);
                    }
                    // The new tree is built into a fresh root, so getTree() keeps returning the
                    // old tree until the swap below.
                    TreeNode<ContactItem> newRoot = new ArrayMultiTreeNode<>(null);
                    loadContacts(newRoot);
                    // Swap, save and search-list rebuild share one lock hold, so getSearchItems()
                    // never pairs the new tree with old search items.
                    synchronized (ContactModule.this) {
                        rootNode = newRoot;
                        saveTree(rootNode);
                        rebuildSearchItems();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Resetting in finally lets later refreshes run even after a load threw.
                    isRefreshing.set(false);
                }
            }
        });
    }


    public static ContactModule getInstance() {
        return instance;
    }

    /**
     * Rebuilds the search list lazily when it is empty, loading the tree from file if needed. It
     * returns the live list, which a later rebuild clears and refills.
     */
    public synchronized List<SearchContactItem> getSearchItems() {
        if (Nulls.isEmpty(searchItems)) {
            getTree();
            rebuildSearchItems();
        }
        return searchItems;
    }

    /**
     * 加载联系人
     */
    private void loadContacts(TreeNode<ContactItem> parent) {
        // The root (null data) yields the corporation list; any other node yields entries fetched
        // by its WeixinInfo id. Entries without an id are skipped. Type-0 entries recurse, so
        // nesting depth follows the data.
        String id = null;
        if (parent.data() != null) {
            id = parent.data().data.getId();
        }

        List<WeixinInfo> infoList = Nulls.isEmpty(id) ?
                weixinService.getCorps(VWeChatApplication.getApplication())
                : weixinService.getWeixinAdressByEnterId(id, VWeChatApplication.getApplication());

        for (WeixinInfo info : infoList) {
            if (info == null || Nulls.isEmpty(info.getId())) {
                continue;
            }
            ArrayMultiTreeNode<ContactItem> node = new ArrayMultiTreeNode<>(new ContactItem(info));
            parent.add(node);
            if (info.getType() == 0) {
                loadContacts(node);
            }
        }
    }

    private void saveTree(final TreeNode<ContactItem> root) {
        // A tree that is only the root is never written, so an empty fetch leaves the previous
        // saved file intact.
        if (root == null || 2 > root.size()) {
            return;
        }

        JSONWriter writer = null;
        try {
            // MODE_PRIVATE replaces any earlier file for this member id.
            writer = new JSONWriter(new OutputStreamWriter(VWeChatApplication.getApplication().openFileOutput(LoginUtil.getMemberID(), Context.MODE_PRIVATE), "UTF-8"));
            writeNode(root, writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each node is written as {"node": item, "nodes": [children]}, recursing through every
     * subtree; a leaf gets an empty "nodes" array.
     */
    private void writeNode(TreeNode<ContactItem> node, JSONWriter writer) {
        if (node == null) {
            return;
        }

        writer.startObject();
        writer.writeKey("node");
        writer.writeValue(node.data());
        // children
        writeChildren(node.subtrees(), writer);

        writer.endObject();
    }

    /**
     * Reads one JSON array of child nodes, each in the object form that writeNode produces.
     */
    private Collection<TreeNode<ContactItem>> readChildren(JSONReader reader) {
        Collection<TreeNode<ContactItem>> children = new ArrayList<>();

        reader.startArray();
        while (reader.hasNext()) {
            children.add(readNode(reader));
        }
        reader.endArray();

        return children;
    }

    private void writeChildren(Collection<? extends TreeNode<ContactItem>> children, JSONWriter writer) {
        writer.writeKey("nodes");
        writer.startArray();
        for (TreeNode<ContactItem> child : children) {
            writeNode(child, writer);
        }
        writer.endArray();
    }

    /**
     * Mirrors writeNode's field order. The two readString calls consume the "node" and "nodes"
     * keys without checking them, so the file must keep exactly that order.
     */
    private TreeNode<ContactItem> readNode(JSONReader reader) {
        reader.startObject();
        reader.readString();
        ContactItem item = reader.readObject(ContactItem.class);
        ArrayMultiTreeNode<ContactItem> node = new ArrayMultiTreeNode<>(item);
        reader.readString();
        for (TreeNode<ContactItem> child : readChildren(reader)) {
            node.add(child);
        }
        reader.endObject();
        return node;
    }
}
