/*
 * Builds the data for an address book screen on a two-thread pool and hands the results to a view
 * that is held only weakly. refreshAddressBook runs loadAddressBook. That method groups the
 * logged-in member IDs by their first super department and turns each group into an
 * AddressDeptItem root, with second-level departments as its children. It then sorts the roots and
 * puts the user's own corporation first. loadContactList reads comma-separated contact IDs from
 * shared preferences, fetching them from the server once when none are stored, and turns them into
 * CommonContactItem rows. syncContacts adds and removes contacts on the server to match a given
 * list, and release detaches the view and stops the pool.
 */
package com.bramero.vwechat.ui.contact;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.bramero.vwechat.util.Tuple2;
import com.bramero.vwechat.util.Tuples;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java8.util.function.Consumer;
import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

public class AddressBookPresenter {

    /**
     * Weak so a background task does not keep the view alive. Every path that touches the view
     * re-checks get() because it can turn null at any time, and release() swaps in an empty
     * reference.
     */
    private WeakReference<IAddressBookView> viewRef;

    /**
     * Two threads, so an address book load and a contact list load can run at the same time;
     * release() sets this to null.
     */
    private ExecutorService executor;
    private WeixinService weixinService;
    /**
     * Cleared while loadContactList fetches from the server, so another task running then skips
     * the fetch instead of sending a second request. It is set back to true after the fetch and at
     * the end of each task that gets past the empty-ID check.
     */
    private boolean canFetch = true;

    public AddressBookPresenter(IAddressBookView view) {
        this.viewRef = new WeakReference<>(view);
        this.executor = Executors.newFixedThreadPool(2);
        // The service is built from the view's context at construction, so the view must not be
        // null here.
        this.weixinService = new WeixinService(view.getContext());
    }

    /**
     * Runs on the executor. It maps each member ID to its first two super departments and groups
     * the results by the first one. It builds one root per group with the second-level departments
     * as children, sorts by sortField, moves the own corporation's root to index 0, then pushes
     * the list to the view and expands row 0.
     */
    private void loadAddressBook() {
        LogFileUtil.getInstance().writeAddressLog("addressBook loading");
        // Member IDs are joined with '#'. Example: for a#b#c, where a has super departments
        // [D1,S1], b has [D1,S2] and c has no org number, the groups are D1 -> [(D1,S1),(D1,S2)]
        // and "" -> [null].
        Map<String, List<Tuple2<BaseContactBean, BaseContactBean>>> map = StreamSupport.stream(Arrays.asList(LoginUtil.getAllMemberID().split("#")))
                .map(new java8.util.function.Function<String, Tuple2<BaseContactBean, BaseContactBean>>() {
                    @Override
                    public Tuple2<BaseContactBean, BaseContactBean> apply(String memberId) {
                        WeixinInfo member = weixinService.getMemberInfoDetail(memberId, null);
                        // Members without an org number, and members with no super departments,
                        // map to null; the grouping below puts those under the empty key.
                        if (member == null || Nulls.isEmpty(member.getOrgNum())) {
                            return null;
                        }
                        List<BaseContactBean> list = weixinService.getAllSuperDept(member.getOrgNum());
                        if (Nulls.isEmptyList(list)) {
                            return null;
                        }
                        // A single super department becomes a tuple with no second element, which
                        // later adds no child.
                        if (list.size() == 1) {
                            return Tuples.of(list.get(0), null);
                        } else {
                            return Tuples.of(list.get(0), list.get(1));
                        }
                    }
                }).collect(Collectors.groupingBy(new Function<Tuple2<BaseContactBean, BaseContactBean>, String>() {
                    @Override
                    public String apply(Tuple2<BaseContactBean, BaseContactBean> t) {
                        // Null tuples and tuples whose first department has no ID share the empty
                        // key, so they land in one group that the next step drops.
                        if (t != null && !Nulls.isEmpty(t.data1.getId())) {
                            return t.data1.getId();
                        } else {
                            return "";
                        }
                    }
                }));

        List<AddressDeptItem> deptList = StreamSupport.stream(map.keySet())
                .map(new java8.util.function.Function<String, AddressDeptItem>() {
                    @Override
                    public AddressDeptItem apply(String key) {
                        // The empty-key group becomes null and is removed by the filter below.
                        if (Nulls.isEmpty(key)) {
                            return null;
                        }
                        List<Tuple2<BaseContactBean, BaseContactBean>> value = map.get(key);
                        if (Nulls.isEmptyList(value)) {
                            return null;
                        }
                        // All tuples in a group share the same first department ID, so the first
                        // tuple stands for the root.
                        BaseContactBean nn = value.get(0).data1;
                        if (nn == null || Nulls.isEmpty(nn.getId())) {
                            return null;
                        }
                        if (weixinService == null) {
                            return null;
                        }
                        String rootid = nn.getId();
                        // The root is looked up with true and the children with false; the flag is
                        // passed as-is to the service.
                        WeixinInfo rootNode = weixinService.getDeptById(rootid, true);
                        if (rootNode == null) {
                            return null;
                        }
                        // Marks the node as a root in reserve field 6.
                        rootNode.setReserveField6("root");

                        // shouldMargin true gives root rows a top margin in AddressDeptItem.view;
                        // children use the two-argument constructor, which leaves it false.
                        AddressDeptItem rootItem = new AddressDeptItem(rootNode,
                                AddressBookPresenter.this.viewRef, true);

                        List<AddressDeptItem> subItems = new ArrayList<>();
                        for (Tuple2<BaseContactBean, BaseContactBean> tuple : value) {
                            BaseContactBean bean = tuple.data2;
                            if (bean == null || Nulls.isEmpty(bean.getId())) {
                                continue;
                            }
                            String id = bean.getId();
                            WeixinInfo node = weixinService.getDeptById(id, false);
                            if (node == null) {
                                continue;
                            }
                            AddressDeptItem t = new AddressDeptItem(node, viewRef);
                            // contains relies on AddressDeptItem.equals, which defers to DeptItem,
                            // so several members under the same second-level department yield one
                            // child; in the example S1 and S2 both stay.
                            if (!subItems.contains(t)) {
                                subItems.add(t);
                            }
                        }
                        // A root with no valid children keeps its sub-item list unset.
                        if (subItems.size() > 0) {
                            rootItem.withSubItems(subItems);
                        }
                        return rootItem;
                    }
                }).filter(new Predicate<AddressDeptItem>() {
                    @Override
                    public boolean test(AddressDeptItem item) {
                        return item != null && item.data != null;
                    }
                }).sorted(new Comparator<AddressDeptItem>() {
                    @Override
                    public int compare(AddressDeptItem o1, AddressDeptItem o2) {
                        // Ascending by sortField; equal values compare as 0.
                        return o1.sortField < o2.sortField ? -1 : (o1.sortField == o2.sortField ? 0 : 1);
                    }
                }).collect(Collectors.toList());
        LogFileUtil.getInstance().writeAddressLog("addressBook sort");

        // Move the department of the user's own company to the front
        AddressDeptItem selfItem = null;
        // index stays 0 when no item matches and also when the match is already first, so in both
        // cases the sorted order is kept.
        int index = 0;
        String corpID = LoginUtil.getCorpID();
        for (int i = 0; i < deptList.size(); i++) {
            AddressDeptItem item = deptList.get(i);
            // Calls equals on each item's corporation ID, so every item's data is expected to
            // carry one.
            if (item.data.getCorpId().equals(corpID)) {
                selfItem = item;
                index = i;
                break;
            }
        }
        // Removing and then inserting at 0 shifts the items before the match down by one; e.g.
        // [X,Y,Self,Z] becomes [Self,X,Y,Z].
        if (index != 0) {
            deptList.remove(index);
            deptList.add(0, selfItem);
        }
        LogFileUtil.getInstance().writeAddressLog("addressBook show begin");

        // An empty result leaves the view's current list untouched.
        if (!deptList.isEmpty() && viewRef != null && viewRef.get() != null) {
            LogFileUtil.getInstance().writeAddressLog("addressBook size:" + deptList.size());
            viewRef.get().setDeptList(deptList);
            // After the move, row 0 is the user's own corporation whenever one was found.
            viewRef.get().setDeptExpanded(0, true);
        }
    }

    public void refreshAddressBook() {
        // Checking the view first also stops submission after release(), which nulls the executor
        // as well as the view.
        if (viewRef != null && viewRef.get() != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadAddressBook();
                }
            });
        }
    }

    /**
     * Calls request type 5006. If response_code is "0000" and the body has a non-empty
     * contactList, it replaces the stored contact IDs with each non-empty memId and returns the
     * stored string. Any other outcome returns null and leaves the stored IDs as they were.
     */
    private String fetchContactListFromServer() {
        String reponseStr = HttpUtil.getInstance().requestAES(new HashMap(), "5006");
        if (Nulls.isEmpty(reponseStr)) {
            return null;
        }
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(reponseStr);
        if (json == null) {
            return null;
        }
        String code = json.getString("response_code");
        if (!"0000".equals(code)) {
            return null;
        }
        // Stops before touching the stored IDs once the view is gone.
        if (viewRef == null || viewRef.get() == null) {
            return null;
        }

        // A body that fails to parse is logged and then handled like a missing body.
        JSONObject body = null;
        try {
            body = JSON.parseObject(json.getString("response_body"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (body == null) {
            return null;
        }
        JSONArray contacts = body.getJSONArray("contactList");
        if (contacts != null && contacts.size() > 0) {
            SharePreferenceUtil spUtil = VWeChatApplication.getInstance().getSpUtil();
            // Clears before adding, so IDs that are no longer on the server do not linger.
            spUtil.clearContactIds();
            for (int i = 0; i < contacts.size(); i++) {
                JSONObject object = (JSONObject) contacts.get(i);
                String memberID = object.getString("memId");
                if (Nulls.isEmpty(memberID)) {
                    continue;
                }
                spUtil.addContactId(memberID);
            }
            return VWeChatApplication.getInstance().getSpUtil().getContactIds();
        } else {
            return null;
        }
    }

    /**
     * Request type 5007. The ID is added to the stored list only when the server answers "0000",
     * so a failed call leaves local state unchanged.
     */
    private void addContact(String toUserId) {
        HashMap params = new HashMap();
        params.put("toUserId", toUserId);
        String reponseStr = HttpUtil.getInstance().requestAES(params, "5007");
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(reponseStr);
        if (json == null) {
            return;
        }
        String code = json.getString("response_code");
        if (!"0000".equals(code)) {
            return;
        }
        VWeChatApplication.getInstance().getSpUtil().addContactId(toUserId);
    }

    /**
     * With fromServer false, only locally stored IDs are used. The view gets setContactList(null)
     * when no IDs are found, and nothing when IDs exist but every lookup fails.
     */
    public void loadContactList(final boolean fromServer) {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String ids = VWeChatApplication.getInstance().getSpUtil().getContactIds();
                // The server is asked only when nothing is stored, the caller allowed it and no
                // other task is in the middle of a fetch.
                if (Nulls.isEmpty(ids) && fromServer && canFetch) {
                    canFetch = false;
                    String contacts = fetchContactListFromServer();
                    // A failed fetch gives null, which the next check turns into an empty contact
                    // list.
                    ids = contacts;
                    canFetch = true;
                }

                if (Nulls.isEmpty(ids)) {
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().setContactList(null);
                    }
                    return;
                }

                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                // The stored string is comma-separated; e.g. "a,,b" yields a, an empty entry that
                // maps to null, and b.
                List<CommonContactItem> dataSet = RefStreams.of(ids)
                        .flatMap(new java8.util.function.Function<String, Stream<String>>() {
                            @Override
                            public Stream<String> apply(String value) {
                                return TextUtils.isEmpty(value)
                                        ? RefStreams.<String>empty() : RefStreams.of(value.split(","));
                            }
                        }).map(new java8.util.function.Function<String, WeixinInfo>() {
                            @Override
                            public WeixinInfo apply(String memID) {
                                if (TextUtils.isEmpty(memID) || viewRef == null || viewRef.get() == null ||
                                        weixinService == null) {
                                    return null;
                                }
                                // Each ID is looked up one at a time; members that are not found
                                // come back null and are dropped by the filter.
                                return weixinService.getMemberInfoDetail(memID, viewRef.get().getContext());
                            }
                        }).map(new java8.util.function.Function<WeixinInfo, CommonContactItem>() {
                            @Override
                            public CommonContactItem apply(WeixinInfo weixinInfo) {
                                if (weixinInfo == null || viewRef == null || viewRef.get() == null) {
                                    return null;
                                }
                                return new CommonContactItem(weixinInfo);
                            }
                        }).filter(new Predicate<CommonContactItem>() {
                            @Override
                            public boolean test(CommonContactItem t) {
                                // filterContactInfo keeps every non-null item; it can only blank
                                // the phone number.
                                return t != null && filterContactInfo(t.data);
                            }
                        }).collect(Collectors.toList());

                if (!dataSet.isEmpty() && viewRef != null && viewRef.get() != null) {
                    LogFileUtil.getInstance().writeAddressLog("addressBook contact size:" + dataSet.size());
                    viewRef.get().setContactList(dataSet);
                }
                // Re-enables fetching for later loads once this task has finished with the view.
                canFetch = true;
            }
        });
    }

    /**
     * Returns true on every path. For anyone other than the logged-in member, a nonzero result
     * from LoginUtil.getRuleInfo clears the phone number on the WeixinInfo before it is shown.
     */
    private boolean filterContactInfo(WeixinInfo info) {
        if (LoginUtil.getMemberID().equals(info.getId())) {
            return true;
        }
        int ruleInfo = LoginUtil.getRuleInfo(info.getCorpId(), info.getRoleAuth(), info.getVisitAuth(), info);
        if (ruleInfo == 0) {
            return true;
        }

        info.setTelNum("");
        return true;
    }

    /**
     * Makes the stored contact IDs match oldList on the server: stored IDs missing from oldList
     * are removed, and IDs in oldList that are not yet stored are added. Example: stored "a,b" and
     * oldList [b,c] remove a and add c. An empty or null oldList removes every stored ID. The
     * network calls run on the caller's thread.
     */
    void syncContacts(final List<String> oldList) {
        final List<String> newList = RefStreams.of(VWeChatApplication.getInstance().getSpUtil().getContactIds())
                .flatMap(new java8.util.function.Function<String, Stream<String>>() {
                    @Override
                    public Stream<String> apply(String s) {
                        return TextUtils.isEmpty(s)
                                ? RefStreams.<String>empty() : RefStreams.of(s.split(","));
                    }
                }).collect(Collectors.toList());
        if (Nulls.isEmptyList(oldList)) {
            for (String id : newList) {
                removeContact(id);
            }
        } else {
            StreamSupport.stream(newList)
                    .filter(new Predicate<String>() {
                        @Override
                        public boolean test(String id) {
                            return !oldList.contains(id);
                        }
                    }).forEach(new Consumer<String>() {
                @Override
                public void accept(String id) {
                    removeContact(id);
                }
            });

            StreamSupport.stream(oldList)
                    .filter(new Predicate<String>() {
                        @Override
                        public boolean test(String userID) {
                            return !newList.contains(userID);
                        }
                    }).forEach(new Consumer<String>() {
                @Override
                public void accept(String userID) {
                    addContact(userID);
                }
            });
        }
    }

    /**
     * Request type 5008. Returns true and drops the ID from the stored list only when the server
     * answers "0000"; any other reply returns false.
     */
    boolean removeContact(String toUserId) {
        HashMap params = new HashMap();
        params.put("toUserId", toUserId);
        String reponseStr = HttpUtil.getInstance().requestAES(params, "5008");
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(reponseStr);
        if (json != null) {
            String code = json.getString("response_code");
            if ("0000".equals(code)) {
                VWeChatApplication.getInstance().getSpUtil().removeContactId(toUserId);
                return true;
            }
        }
        return false;
    }

    /**
     * The view reference is emptied before the pool stops, so loads that keep running fail their
     * view checks. shutdownNow tries to interrupt running tasks, and later calls to
     * refreshAddressBook or loadContactList return early.
     */
    void release() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = new WeakReference<>(null);
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

}
