/*
 * Provides a contact search screen whose query box switches the list between saved search history
 * and live results. As the SearchHistoryView and OnItemClick for the history presenter, the
 * activity gets getSearchText, onTextChanged and showHistory calls: empty text shows history, and
 * other text goes to the inner Presenter. Presenter runs each query on one background thread,
 * either over an in-memory contact list or over WeixinService plus the card holder cache. It then
 * posts the combined list to the result adapter on the UI thread. The RecyclerView swaps between
 * the history adapter and the result adapter, and the divider is removed or re-added to match.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.adapters.FastItemAdapter;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryRecyclerAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.Nulls;
import com.bramero.wechat.library_cardholder.model.CardCacheDataMgr;
import com.bramero.wechat.library_cardholder.ui.activity.CardDetailActivity;
import com.bramero.wechat.library_cardholder.ui.view.Toaster;
import com.bramero.wechat.library_cardholder.ui.view.sortlistview.CardModel;
import com.rennodor.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

@NBSInstrumented
public class AddressSearchActivity extends BaseActivity implements SearchHistoryView, OnItemClick {

    /**
     * Shared by three paths: initView makes it the search layout's listener, and initAdapter and
     * onTextChanged start and end it to reload history.
     */
    private SearchWithHistoryPresenter historyPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_contacts");

    /**
     * Created once in initAdapter and shown while a non-empty query is active; updateAdapterList
     * drops results while it is still null.
     */
    private FastItemAdapter<GenericContactItem> adapter;
    /**
     * Shown while the query is empty. It is built with this activity, whose onItemClick treats
     * each clicked entry as a query String.
     */
    private SearchHistoryRecyclerAdpter historyAdapter = new SearchHistoryRecyclerAdpter(this);
    private Presenter presenter;
    private CommonSearchLayout searchLayout;

    private RecyclerView recyclerView;
    /**
     * contactDecoration is built once. removedDecoration holds it only while the history list is
     * shown, so onTextChanged re-adds the divider at most once per removal.
     */
    private RecyclerView.ItemDecoration contactDecoration, removedDecoration;

    /**
     * Must run after initView, because it attaches to recyclerView, which initView assigns. The
     * adapter is built only on the first call, but every call restarts history loading.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new FastItemAdapter<>();
            // The click handler returns true, so the adapter treats the click as consumed after
            // handleItemClick routes it.
            adapter.withOnClickListener(new FastAdapter.OnClickListener<GenericContactItem>() {
                @Override
                public boolean onClick(View v, IAdapter<GenericContactItem> adapter, GenericContactItem item, int position) {
                    handleItemClick(item, position);
                    return true;
                }
            });
            recyclerView.setAdapter(adapter);
        }
        historyPresenter.start();
    }

    /**
     * Hides the shared top bar's other controls and shows only the head layout with a search title
     * and a back button.
     */
    private void initTopBar() {
        getView(R.id.qiyebutton).setVisibility(View.GONE);
        getView(R.id.private1button).setVisibility(View.GONE);
        getView(R.id.ll_topsearch).setVisibility(View.GONE);
        getView(R.id.ll_topimback).setVisibility(View.GONE);
        getView(R.id.top_bar_head_iv).setVisibility(View.GONE);
        getView(R.id.unread_tv).setVisibility(View.GONE);
        getView(R.id.ll_upadte).setVisibility(View.GONE);
        getView(R.id.top_bar_head_rl).setVisibility(View.VISIBLE);


        ((TextView) findView(R.id.detail_title)).setVisibility(View.VISIBLE);
        ((TextView) findView(R.id.detail_title)).setText("搜索");

        // btn_edit works as the back button, and the instrumentation enter/exit calls wrap the
        // onBackPressed call.
        getView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * The cast is unchecked, so a wrong target type fails with a ClassCastException where the
     * result is assigned, not here.
     */
    @SuppressWarnings("unchecked")
    private <T> T findView(@IdRes int resId) {
        return (T) findViewById(resId);
    }

    private View getView(@IdRes int resId) {
        return findViewById(resId);
    }

    private void initView() {
        recyclerView = findView(R.id.contact_list);
        // With no item animator, replacing the whole list on each keystroke redraws the rows
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        contactDecoration = ContactsBuilder.createDivider(this);
        recyclerView.addItemDecoration(contactDecoration);

        searchLayout = findView(R.id.search_layout);
        // The history presenter, not this activity, receives the text events, and it reports back
        // through the SearchHistoryView methods below.
        searchLayout.setSearchListener(historyPresenter);

        // The flag comes from start(Context, boolean); it defaults to false when the screen is
        // opened any other way.
        boolean startVoice = getIntent().getBooleanExtra("start_voice", false);
        if (startVoice) {
            // Voice input starts 500 ms later on the main thread, after the rest of onCreate has
            // finished.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchLayout.startVoiceInput();
                }
            }, 500);
        }
    }

    /**
     * Called from the Presenter's executor thread. The list is handed to the adapter only on the
     * UI thread, and only once initAdapter has created the adapter.
     */
    private void updateAdapterList(final List<GenericContactItem> items) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    return;
                }
                adapter.setNewList(items);
            }
        });
    }

    @Override
    public String getSearchText() {
        return searchLayout.getText().toString();
    }

    /**
     * Empty text restarts the history presenter (end, then start) so the history list is reloaded.
     * Any other text first restores the divider removed by showHistory, then shows the result
     * adapter and searches.
     */
    @Override
    public void onTextChanged(String text) {
        if (StringUtils.isEmpty(text)) {
            historyPresenter.end();
            historyPresenter.start();
        } else {
            if (removedDecoration != null) {
                recyclerView.addItemDecoration(removedDecoration);
                removedDecoration = null;
            }
            recyclerView.setAdapter(adapter);
            presenter.search(text);
        }
    }

    /**
     * History rows use no divider. The decoration is kept in removedDecoration so onTextChanged
     * can put it back.
     */
    @Override
    public void showHistory(List<String> items) {
        removedDecoration = contactDecoration;
        recyclerView.removeItemDecoration(removedDecoration);

        historyAdapter.setItems(items);
        recyclerView.setAdapter(historyAdapter);
    }

    /**
     * Intentionally left empty; the results and history lists stay as they are.
     */
    @Override
    public void clear() {
    }

    /**
     * presenter is created before the views are wired so onTextChanged can use it. initView must
     * come before initAdapter, which needs recyclerView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(AddressSearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_search);

        presenter = new Presenter(this);
        initTopBar();
        initView();
        initAdapter();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // After release, the Presenter drops its activity reference and interrupts any running
        // search. Later search calls return at once because activityRef is null.
        super.onDestroy();
        if (adapter != null) {
            adapter.clear();
        }
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onItemClick(Object item) {
        // Puts the chosen history string back into the search box.
        searchLayout.setText((String) item);
    }

    public static void start(Context cxt) {
        start(cxt, false);
    }

    public static void start(Context cxt, boolean startVoice) {
        Intent it = new Intent(cxt, AddressSearchActivity.class);
        it.putExtra("start_voice", startVoice);
        cxt.startActivity(it);
    }

    /**
     * Card holder results open the card detail. Other SearchContactItems record the current query
     * in history and open the personal detail. Any other item, such as a department row from
     * searchDatabase, opens the search-history screen by its id.
     */
    private void handleItemClick(GenericContactItem item, int pos) {
        if (item instanceof SearchContactItem) {
            SearchContactItem searchContactItem = (SearchContactItem) item;
            if (searchContactItem.isIdCard()) {
                openCardDetail(searchContactItem);
            } else {
                historyPresenter.record();
                PersonalDetailActivity.launch(this, searchContactItem.data.getId());
            }
        } else {
            ContactsBuilder.openSearchHistory(this, item.data.getId());
        }
    }

    /**
     * Re-searches the card cache by the member name and keeps only an exact name match. The loop
     * does not stop early, so the last exact match wins. For cards named "Li", "Li Wei" and "Li",
     * a search for "Li" picks the third.
     */
    private void openCardDetail(SearchContactItem item) {
        CardCacheDataMgr cardCache = CardCacheDataMgr.getInstance();
        String memberName = item.data.getMemberName();
        List<CardModel> searchCardList = cardCache.searchCardList(ctx, memberName);
        // A null or empty search result shows the same "not found" toast as having no exact name
        // match.
        if (searchCardList == null || (searchCardList != null && searchCardList.size() == 0)) {
            Toaster.show(ctx, "联系人不存在");
            return;
        }

        CardModel sortModel = null;
        for (CardModel cardModel : searchCardList) {
            if (cardModel.getName().equals(memberName)) {
                sortModel = cardModel;
            }
        }

        if (sortModel != null) {
            Intent intent = new Intent(ctx, CardDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("sortModel", sortModel);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Toaster.show(ctx, "联系人不存在");
        }
    }

    /**
     * Runs searches off the UI thread and delivers results through a weak reference to the
     * activity. release() clears that reference and stops the executor.
     */
    private class Presenter {
        private WeakReference<AddressSearchActivity> activityRef;
        private ExecutorService executor;
        private WeixinService weixinService;

        private Presenter(AddressSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
            // One thread runs searches in keystroke order, so the list shown last is the one
            // for the latest query.
            executor = Executors.newSingleThreadExecutor();
            weixinService = new WeixinService();
        }

        /**
         * Runs on the executor thread. The final list holds departments first, then type-1
         * contacts, then card holder entries.
         */
        private void searchDatabase(final String searchStr) {
            ArrayList<DeptItem> depts = weixinService.queryCorpByTemp(searchStr, null); //查询单位

            //查询联系人
            List<WeixinInfo> weixinInfos = weixinService.getWeixinInfoBySearchByAll(searchStr, 0, 0, null);


            List<GenericContactItem> searchItems = StreamSupport
                    .stream(weixinInfos)
                    .map(new Function<WeixinInfo, SearchContactItem>() {
                        @Override
                        public SearchContactItem apply(WeixinInfo weixinInfo) {
                            SearchContactItem item = null;
                            if (weixinInfo != null && weixinInfo.getType() == 1) {
                                item = new SearchContactItem(weixinInfo, null);
                                item.highlight = searchStr;
                            }
                            return item;
                        }
                    })
                    .filter(new Predicate<SearchContactItem>() {
                        @Override
                        public boolean test(SearchContactItem genericContactItem) {
                            if (genericContactItem != null && genericContactItem.data != null) {
                                // checkVisibility's result is ignored here, so hidden contacts
                                // stay in the list. Their phone number is blanked as a side
                                // effect.
                                checkVisibility(genericContactItem.data);
                                return true;
                            }

                            return false;
                        }
                    })
                    .distinct()
                    .collect(Collectors.<GenericContactItem>toList());

            //查询名片夹
            CardCacheDataMgr cardCache = CardCacheDataMgr.getInstance();
            // Card holder entries are searched with the raw query and are never passed through
            // checkVisibility.
            List<CardModel> cardSearchList = cardCache.searchCardList(AddressSearchActivity.this, searchStr);
            if (cardSearchList != null && cardSearchList.size() > 0) {
                for (CardModel item : cardSearchList) {
                    WeixinInfo info = new WeixinInfo();
                    info.setMemberName(item.getName());
                    info.setPartFullName(item.getDepartment());
                    info.setPartName(item.getDepartment());

                    String telNum1 = item.getTelNum1();
                    String telNum2 = item.getTelNum2();
                    String telNum3 = item.getTelNum3();
                    String telNum4 = item.getTelNum4();
                    String telNum5 = item.getTelNum5();

                    // Each matching number overwrites the last, so the highest-numbered field
                    // containing the query wins. For example, with telNum1 "13800001234" and
                    // telNum3 "0101234" and the query "1234", telNum3 is shown.
                    if (telNum1 != null && telNum1.contains(searchStr)) {
                        info.setTelNum(telNum1);
                    }
                    if (telNum2 != null && telNum2.contains(searchStr)) {
                        info.setTelNum(telNum2);
                    }
                    if (telNum3 != null && telNum3.contains(searchStr)) {
                        info.setTelNum(telNum3);
                    }

                    if (telNum4 != null && telNum4.contains(searchStr)) {
                        info.setTelNum(telNum4);
                    }

                    if (telNum5 != null && telNum5.contains(searchStr)) {
                        info.setTelNum(telNum5);
                    }

                    // If no number contains the query, the first non-null number in order 1 to 5
                    // is shown instead.
                    if (info.getTelNum() == null) {
                        if (telNum1 != null) {
                            info.setTelNum(telNum1);
                        } else if (telNum2 != null) {
                            info.setTelNum(telNum2);
                        } else if (telNum3 != null) {
                            info.setTelNum(telNum3);
                        } else if (telNum4 != null) {
                            info.setTelNum(telNum4);
                        } else if (telNum5 != null) {
                            info.setTelNum(telNum5);
                        }
                    }

                    SearchContactItem searchContactItem = new SearchContactItem(info);
                    // The flag sends clicks on this row to openCardDetail instead of the personal
                    // detail screen.
                    searchContactItem.setIdCard(true);
                    searchContactItem.highlight = searchStr;
                    searchItems.add(searchContactItem);
                }
            }

            // Departments are placed ahead of all contact and card rows.
            List<GenericContactItem> items = new ArrayList<>();
            items.addAll(depts);
            items.addAll(searchItems);
            // The field is read once into a local, because release() on the main thread may set
            // activityRef to null while this runs.
            WeakReference<AddressSearchActivity> ref = activityRef;
            AddressSearchActivity activity = ref != null ? ref.get() : null;
            if (activity != null) {
                activity.updateAdapterList(items);
            }
        }

        /**
         * Empty queries and a released presenter are ignored. The cached list is used only when
         * the cache is enabled and the list is non-empty; otherwise the database is queried.
         */
        private void search(final String searchStr) {
            if (activityRef == null || activityRef.get() == null || Nulls.isEmpty(searchStr) || weixinService == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (VWeChatApplication.getApp().isContactCacheEnabled()) {
                        List<SearchContactItem> searchItems = ContactModule.getInstance().getSearchItems();
                        if (!Nulls.isEmpty(searchItems)) {
                            Log.i("Search", "search from cache");
                            searchCache(searchStr, searchItems);
                        } else {
                            Log.i("Search", "search from database");
                            searchDatabase(searchStr);
                        }
                    } else {
                        Log.i("Search", "search from database");
                        searchDatabase(searchStr);
                    }
                }
            });
        }

        /**
         * A digits-only query matches phone, short and job numbers; any other query matches name,
         * spell, first spell and id. The pinyin and id fields are lowercased before matching, and
         * so is the query.
         */
        private void searchCache(final String searchStr, List<SearchContactItem> searchItems) {
            // Any non-digit makes the query textual: "138" is matched against phone numbers, while
            // "138a" is matched against names. The member name is compared case-sensitively with
            // the original query.
            final boolean isNumericSearch = TextUtils.isDigitsOnly(searchStr);
            final String lowerSearchStr = searchStr.toLowerCase();
            List<GenericContactItem> filtered = StreamSupport
                    .stream(searchItems)
                    .filter(new Predicate<SearchContactItem>() {
                        @Override
                        public boolean test(SearchContactItem searchContactItem) {
                            return searchContactItem != null && searchContactItem.data != null;
                        }
                    })
                    .filter(new Predicate<SearchContactItem>() {
                        @Override
                        public boolean test(SearchContactItem item) {
                            // checkVisibility runs before the numeric checks and blanks the phone
                            // of hidden contacts, so such contacts cannot match by phone number.
                            // It changes the cached items themselves.
                            item.highlight = searchStr;
                            WeixinInfo data = item.data;
                            checkVisibility(data);
                            if (isNumericSearch) {
                                if (data.getTelNum() != null && data.getTelNum().contains(searchStr)) {
                                    return true;
                                }

                                if (data.getShortNum() != null && data.getShortNum().contains(searchStr)) {
                                    return true;
                                }

                                if (data.getJobNum() != null && data.getJobNum().contains(searchStr)) {
                                    return true;
                                }
                            } else {
                                if (data.getMemberName() != null && data.getMemberName().contains(searchStr)) {
                                    return true;
                                }

                                if (data.getSpell() != null && data.getSpell().toLowerCase().contains(lowerSearchStr)) {
                                    return true;
                                }

                                if (data.getFirstSpell() != null && data.getFirstSpell().toLowerCase().contains(lowerSearchStr)) {
                                    return true;
                                }

                                if (data.getId() != null && data.getId().toLowerCase().contains(lowerSearchStr)) {
                                    return true;
                                }
                            }

                            return false;
                        }
                    })
                    .limit(100)
                    .distinct()
                    .sorted(sortComparator)
                    .collect(Collectors.<GenericContactItem>toList());

            List<GenericContactItem> items = new ArrayList<>();
            items.addAll(filtered);

            WeakReference<AddressSearchActivity> ref = activityRef;
            AddressSearchActivity activity = ref != null ? ref.get() : null;
            if (activity != null) {
                activity.updateAdapterList(items);
            }
        }

        /**
         * Returns true for the signed-in member's own entry, or when the login rule check returns
         * 0. Otherwise it sets the phone to an empty string and returns false.
         */
        boolean checkVisibility(WeixinInfo info) {
            if (LoginUtil.getMemberID().equals(info.getId())) {
                return true;
            }

            if (LoginUtil.getRuleInfo(info.getCorpId(), info.getRoleAuth(), info.getVisitAuth(), info) == 0) {
                return true;
            } else {
                info.setTelNum("");
                return false;
            }
        }

        /**
         * shutdownNow interrupts a search in progress. Both fields are nulled, so search() returns
         * early from then on.
         */
        private void release() {
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }

            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }

        /**
         * Compares with relational operators instead of subtraction, so large sortField values
         * cannot overflow the result. Equal values return 0.
         */
        private Comparator<SearchContactItem> sortComparator = new Comparator<SearchContactItem>() {
            public int compare(SearchContactItem x, SearchContactItem y) {
                return x.sortField < y.sortField ? -1 : x.sortField == y.sortField ? 0 : 1;
            }
        };
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides wrap the base calls with performance-agent begin/end hooks and add
     * no behaviour of their own.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns( AddressSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns( AddressSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted( AddressSearchActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped( AddressSearchActivity.class.getName());
        super.onStop();
    }
}
