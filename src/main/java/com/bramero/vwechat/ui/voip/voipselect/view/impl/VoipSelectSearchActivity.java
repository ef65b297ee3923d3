/*
 * Search screen for adding or removing conference participants. Changes to the search text lead to
 * one of two views sharing a single RecyclerView. Empty text reloads the search history through
 * historyPresenter and shows it with historyAdapter. Other text swaps in contactsAdapter and asks
 * searchPresenter to search. The item decoration is removed while history is shown and restored
 * for results. Tapping a result records the query in history and adds or removes that contact in
 * the VoipSelectModel singleton, refusing additions once canAddMore reports the limit. The back
 * key and the toolbar's left button both hide the keyboard and finish.
 */
package com.bramero.vwechat.ui.voip.voipselect.view.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.voip.search.bean.VoipContactSearchBean;
import com.bramero.vwechat.ui.voip.search.view.IVoipSearchView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;
import com.bramero.vwechat.ui.voip.search.presenter.IVoipSearchPresenter;
import com.bramero.vwechat.ui.voip.search.presenter.VoipSearchPresenter;
import com.rennodor.utils.StringUtils;

import java.util.List;

/**
 * 电话会议选择搜索列表Activity
 */
@NBSInstrumented
public class VoipSelectSearchActivity extends BaseActivity implements IVoipSearchView, SearchHistoryView, View.OnClickListener, OnItemClick {
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; used only to
     * delay focusing the search box.
     */
    private Handler handler = new Handler();
    private RecyclerView resultRecycler;
    //搜索的历史记录presenter，
    private SearchWithHistoryPresenter historyPresenter = new SearchWithHistoryPresenterImpl(this, "search_history_work");
    private SearchHistoryRecyclerAdpter historyAdapter = new SearchHistoryRecyclerAdpter(this);
    private IVoipSearchPresenter searchPresenter;
    private VoipContactsAdapter contactsAdapter;
    private View emptyView;
    private CommonSearchLayout searchLayout;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Holds the decoration taken off while history is shown so that it can be added back exactly
     * once; null means nothing is waiting to be restored.
     */
    private RecyclerView.ItemDecoration removedDecoration;
    private TextViewHighLightUtil highLightUtil = new TextViewHighLightUtil();

    @Override
    public void clear() {
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(VoipSelectSearchActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Reads searchLayout, so it works only after initViews has run.
     */
    @Override
    public String getSearchText() {
        return searchLayout.getText().toString();
    }

    @Override
    public void onSearchTextChanged(String text) {
        // The highlight text is updated before either branch so the results adapter marks the
        // current query.
        highLightUtil.setHighLightText(text);
        if (StringUtils.isEmpty(text)) {
            //重新显示搜索历史记录
            historyPresenter.end();
            // Ending before starting restarts the history load, so clearing the box shows the
            // history list again.
            historyPresenter.start();
        } else {
            //更新UI显示
            if (removedDecoration != null) {
                // Clearing the field after re-adding prevents the same decoration being added
                // again on the next keystroke.
                resultRecycler.addItemDecoration(removedDecoration);
                removedDecoration = null;
            }
            // Switches away from the history adapter before results arrive, so the old history
            // rows are not left showing.
            resultRecycler.setAdapter(contactsAdapter);
            //获取搜索结果
            searchPresenter.search(text);
        }
    }

    @Override
    public void showResults(List results) {
        //显示搜索结果
        contactsAdapter.setData(results);
        updateEmptyState(results == null || results.isEmpty());
    }

    @Override
    public void showHistory(List<String> histories) {
        // Saved before removal so onSearchTextChanged can restore it; calling this twice in a row
        // just stores the same itemDecoration again.
        removedDecoration = itemDecoration;
        resultRecycler.removeItemDecoration(removedDecoration);
        //显示历史记录
        historyAdapter.setData(histories);
        resultRecycler.setAdapter(historyAdapter);
        updateEmptyState(histories == null || histories.isEmpty());
    }

    //初始化View
    private void initViews() {
        resultRecycler = (RecyclerView) findViewById(R.id.search_result);
        resultRecycler.setLayoutManager(new LinearLayoutManager(ctx));
        contactsAdapter = new VoipContactsAdapter();
        resultRecycler.setAdapter(contactsAdapter);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.INVISIBLE);

        searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
        // Text typed in the box goes to the history presenter, not directly to this activity.
        searchLayout.setSearchListener(historyPresenter);

        // Must exist before any non-empty text reaches onSearchTextChanged and before onStart
        // calls refresh.
        searchPresenter = new VoipSearchPresenter(this);

        contactsAdapter.setHighLightUtil(highLightUtil);

        //启动历史记录的重新获取
        historyPresenter.start();

        findViewById(R.id.toolbar_left).setOnClickListener(this);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("电话会议");
        //查询结果列表item的点击事件
        contactsAdapter.setOnVoipSearchItemClick(new VoipContactsAdapter.OnVoipSearchItemClick() {
            @Override
            public boolean onSearchItemClick(Object item, boolean isRemoved) {
                //记录当前选择的搜索item到历史表
                historyPresenter.record();

                // The cast sits outside the try block, so a non-VoipContactSearchBean item throws
                // to the caller.
                VoipContactSearchBean search = (VoipContactSearchBean) item;
                try {
                    // isRemoved true means the tap deselects the contact; false means it is being
                    // added.
                    if (isRemoved){
                        //从已选择的电话会议表中删除item
                        VoipSelectModel.getInstance().removeSearchContact(search);
                    }else {
                        //判断人数是否大于最大值
                        if (!VoipSelectModel.getInstance().canAddMore()){
                            // Refuses the addition and returns false, although the query was
                            // already recorded in history above.
                            Toast.makeText(ctx, "参会人数不能超过" + VoipSelectModel.getInstance().maxMembers + "人！", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        //将item添加到已选择的电话会议表中
                        VoipSelectModel.getInstance().addSearchContact(search);
                    }
                } catch (Exception e) {
                    // Exceptions from the model are only logged, and the click still returns true.
                    e.printStackTrace();
                }
                return true;

            }
        });
    }

    private void updateEmptyState(boolean boo) {

    }



    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // toolbar_left is the only view id handled here.
        if (v.getId() == R.id.toolbar_left) {
            CommonUtils.hideSoftInput(this, searchLayout);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(VoipSelectSearchActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_search);
        initViews();
        // Runs after initViews because it needs the searchLayout field that initViews assigns.
        focusSearchLayout(searchLayout);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Fills the search box with the tapped history entry; obj must be a CharSequence or the cast
     * throws.
     */
    @Override
    public void onItemClick(Object obj) {
        //将选中的历史记录填入搜索框
        searchLayout.setText((CharSequence) obj);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //处理物理返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Hides the keyboard before finishing and returns true, so the default back handling
            // is skipped.
            CommonUtils.hideSoftInput(this, searchLayout);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(VoipSelectSearchActivity.class.getName());
        super.onStart();
        // searchPresenter is created in onCreate, so it is non-null by the time onStart runs.
        searchPresenter.refresh();
        NBSAppInstrumentation.activityStartEndIns();
    }

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, VoipSelectSearchActivity.class));
    }

    private void focusSearchLayout(final CommonSearchLayout searchLayout) {
        // The 60 ms delay defers the keyboard toggle and focus request until after onCreate has
        // returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                searchLayout.requestFocus();
            }
        }, 60);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(VoipSelectSearchActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(VoipSelectSearchActivity.class.getName());
        super.onStop();
    }
}
