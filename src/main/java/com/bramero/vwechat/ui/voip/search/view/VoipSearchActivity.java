/*
 * Hosts the call search screen and switches one RecyclerView between a search-history adapter and
 * the contact results adapter as the query changes. The history presenter is the search layout's
 * listener. onSearchTextChange, part of the SearchHistoryView contract, either restarts history or
 * sets the highlight, restores the results adapter and runs VoipSearchPresenter.search, whose rows
 * return through showResults. Clicking a result records the query and opens the member's detail
 * page, while a history item puts its text back into the search box. onStart refreshes recent
 * calls each time the screen becomes visible.
 */
package com.bramero.vwechat.ui.voip.search.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryRecyclerAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.groupmanage.view.RecycleViewDivider;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.model.bean.VoipContactBean;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.search.presenter.IVoipSearchPresenter;
import com.bramero.vwechat.ui.voip.search.presenter.VoipSearchPresenter;
import com.rennodor.utils.StringUtils;

import java.util.List;

@NBSInstrumented
public class VoipSearchActivity extends BaseActivity implements IVoipSearchView, SearchHistoryView, View.OnClickListener, OnItemClick {
    private RecyclerView resultList;
    private IVoipSearchPresenter searchPresenter;
    private SearchWithHistoryPresenter historyPresenter;
    private SearchHistoryRecyclerAdpter historyAdapter;
    private VoipContactsAdapter contactsAdapter;
    private View emptyView;
    private CommonSearchLayout searchLayout;

    /**
     * divider is the results separator; savedDivider is non-null only while that separator is
     * removed for the history view.
     */
    private RecyclerView.ItemDecoration divider, savedDivider;
    private TextViewHighLightUtil highlightUtil;

    /**
     * The history presenter, its adapter and the highlight helper exist before any view is
     * created, so initViews can wire them in.
     */
    public VoipSearchActivity() {
        historyPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_work");
        historyAdapter = new SearchHistoryRecyclerAdpter(this);
        highlightUtil = new TextViewHighLightUtil();
    }

    private void initViews() {
        resultList = (RecyclerView) findViewById(R.id.search_result);
        divider = new RecycleViewDivider(VoipSearchActivity.this, LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.value_0_5_dp), getResources().getColor(R.color.listview_divider_line));
        resultList.addItemDecoration(divider);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(VoipSearchActivity.this, LinearLayoutManager.VERTICAL, false);
        resultList.setLayoutManager(linearLayoutManager);
        contactsAdapter = new VoipContactsAdapter();
        resultList.setAdapter(contactsAdapter);

        emptyView = findViewById(R.id.empty);
        searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
        searchLayout.setSearchListener(historyPresenter);

        // Created here, in onCreate, so the refresh call in onStart finds it set.
        searchPresenter = new VoipSearchPresenter(VoipSearchActivity.this);

        // The adapter shares this highlight helper, whose text onSearchTextChange updates before
        // each search.
        contactsAdapter.setHighLightUtil(highlightUtil);
        // History is started once here and restarted whenever the query is cleared.
        historyPresenter.start();
        findViewById(R.id.toolbar_left).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText("商务电话");
        contactsAdapter.setOnItemClickListener(new OnItemClick() {
            @Override
            public void onItemClick(Object object) {
                // The current query is recorded in history before navigation, and the detail page
                // opens with the bean's member id; a failed cast or launch is caught and only
                // printed.
                historyPresenter.record();
                try {
                    VoipContactBean bean = (VoipContactSearchBean) object;
                    PersonalDetailActivity.launch(ctx, bean.getMemberId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setEmptyVisible(boolean f) {
        if (f) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getSearchText() {
        return searchLayout.getText().toString();
    }

    @Override
    public void onSearchTextChange(String text) {
        // The highlight text is updated even for empty input, so it always follows what is typed.
        highlightUtil.setHighlightText(text);
        if (StringUtils.isEmpty(text)) {
            // Clearing the query restarts the history presenter instead of searching.
            historyPresenter.end();
            historyPresenter.start();
        } else {
            // Re-adds the separator that showHistory removed, once, before the results adapter
            // comes back.
            if (savedDivider != null) {
                resultList.addItemDecoration(savedDivider);
                savedDivider = null;
            }
            resultList.setAdapter(contactsAdapter);
            // The search runs synchronously on this thread and ends in showResults.
            searchPresenter.search(text);
        }

    }

    @Override
    public void showResults(List contacts) {
        contactsAdapter.setItems(contacts);
        // A null or empty list shows the empty view.
        setEmptyVisible(contacts == null || contacts.isEmpty());
    }

    @Override
    public void clear() {
    }

    @Override
    public void showHistory(List<String> history) {
        // Saving before removing lets onSearchTextChange add the same divider back later; repeated
        // calls still point savedDivider at the one divider.
        savedDivider = divider;
        resultList.removeItemDecoration(savedDivider);
        historyAdapter.setData(history);
        resultList.setAdapter(historyAdapter);
        setEmptyVisible(history == null || history.isEmpty());
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar's left view registers this listener, so any click here closes the
        // screen.
        NBSActionInstrumentation.onClickEventEnter(v , this);
        finish();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VoipSearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_search);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VoipSearchActivity.class.getName());
        super.onStart();
        // Reloads recent calls on every start, so calls added since the last load can match.
        searchPresenter.refresh();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VoipSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VoipSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VoipSearchActivity.class.getName());
        super.onStop();
    }

    /**
     * Launches the screen from the given context without extras.
     */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, VoipSearchActivity.class));
    }

    @Override
    public void onItemClick(Object item) {
        // Receives a history item, since the activity is handed to the history adapter; the item
        // is cast to CharSequence and put into the search box.
        searchLayout.setText((CharSequence) item);
    }
}
