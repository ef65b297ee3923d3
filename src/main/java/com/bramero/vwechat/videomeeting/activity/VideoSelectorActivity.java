/*
 * Lists contacts page by page through LoadMoreAdapterWrapper, whose load callback asks the
 * presenter for the next page. The chosen people are mirrored in a horizontal list. Both adapters
 * get the fixed IDs, and taps in either list go to presenter.Click. The presenter reports back
 * through the IVideoSelectorView methods. selectAdapter's data set is the single contact list that
 * getDataSet returns to the presenter and that selectedIds reads on confirm.
 */
package com.bramero.vwechat.videomeeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.videomeeting.activity.adapter.BaseAdapter;
import com.bramero.vwechat.videomeeting.activity.adapter.HorizontalListViewAdapter;
import com.bramero.vwechat.videomeeting.activity.adapter.LoadMoreAdapterWrapper;
import com.bramero.vwechat.videomeeting.activity.adapter.SelectAdapter;
import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;
import com.bramero.vwechat.videomeeting.presenter.IVideoSelectorPresenter;
import com.bramero.vwechat.videomeeting.presenter.impl.VideoSelectorPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频会议参会人：单位通讯录分页列出（含云视讯的虚拟ID），已选的人在上方横排显示。
 * "fixationIds" 中的人固定选中不可改。确定后在 "virtualUserIds"、"memberIds"（逗号分隔）中返回所选的人。
 */
public class VideoSelectorActivity extends Activity implements IVideoSelectorView, View.OnClickListener {
    private IVideoSelectorPresenter presenter;
    private SelectAdapter selectAdapter;
    private LoadMoreAdapterWrapper wrapper;
    private HorizontalListViewAdapter selectedAdapter;
    /**
     * Comma-separated IDs that stay selected; never null after onCreate.
     */
    private String fixationIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_selector);
        fixationIds = getIntent().getStringExtra("fixationIds");
        if (fixationIds == null) {
            fixationIds = "";
        }
        presenter = new VideoSelectorPresenter(this, this);

        selectAdapter = new SelectAdapter(this);
        selectAdapter.setFixationData(fixationIds);
        selectAdapter.setOnclickListener(new BaseAdapter.onClickListener<SelectorModel>() {
            @Override
            public void onClick(SelectorModel data) {
                contactSelect_Show(true, data);
            }
        });
        // The wrapper's load callback fetches the next page; showHasMore sets whether it offers
        // more.
        wrapper = new LoadMoreAdapterWrapper(selectAdapter, new LoadMoreAdapterWrapper.OnLoad() {
            @Override
            public void load() {
                presenter.loadMoreData();
            }
        });
        RecyclerView list = (RecyclerView) findViewById(R.id.selector_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(wrapper);

        selectedAdapter = new HorizontalListViewAdapter(this);
        selectedAdapter.setFixationData(fixationIds);
        selectedAdapter.setOnclickListener(new BaseAdapter.onClickListener<SelectorModel>() {
            @Override
            public void onClick(SelectorModel data) {
                contactSelect_Show(false, data);
            }
        });
        RecyclerView selected = (RecyclerView) findViewById(R.id.selector_selected);
        selected.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selected.setAdapter(selectedAdapter);

        findViewById(R.id.selector_back).setOnClickListener(this);
        findViewById(R.id.selector_all).setOnClickListener(this);
        findViewById(R.id.selector_confirm).setOnClickListener(this);
    }

    @Override
    public void addContactsList(final List<SelectorModel> selectorModels) {
        // Appends on the UI thread, then gives the horizontal list the whole combined data set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectAdapter.appendData(selectorModels);
                selectedAdapter.updateData(selectAdapter.getDataSet());
                wrapper.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setContactsList(List<SelectorModel> selectorModels) {
        // Unlike addContactsList there is no runOnUiThread here, so callers must already be on the
        // UI thread.
        selectAdapter.setDataSet(selectorModels);
        notifyDataSetChanged();
    }

    @Override
    public List<SelectorModel> getDataSet() {
        return selectAdapter.getDataSet();
    }

    @Override
    public void setSelectedList(List<SelectorModel> list) {
        // The given list replaces the main list's data as well as the horizontal list's.
        selectAdapter.setDataSet(list);
        selectedAdapter.updateData(list);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapper is notified rather than selectAdapter, because the RecyclerView is attached
        // to the wrapper.
        wrapper.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoSelectorActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 列表（isItem）或上方已选头像被点中：切换该人的选择 */
    @Override
    public void contactSelect_Show(boolean isItem, SelectorModel selectorModel) {
        // Both lists go through the same presenter call; isItem does not change the handling.
        presenter.Click(selectorModel);
    }

    @Override
    public void showHasMore(final boolean isHasMore) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wrapper.setHasMoreData(isHasMore);
                wrapper.notifyDataSetChanged();
            }
        });
    }

    /** 所选的人（不含自己）的虚拟ID与成员ID */
    static String[] selectedIds(List<SelectorModel> models, String myMemberId) {
        // E.g. selected A with virtual ID v1, selected B without one, and unselected C, none of
        // them me, give {"v1", "A,B"}: a person without a virtual ID is still counted as a member.
        List<String> virtualIds = new ArrayList<String>();
        List<String> memberIds = new ArrayList<String>();
        for (SelectorModel model : models) {
            // The current user is left out even when selected.
            if (model.isSelector() && !model.getMemberid().equals(myMemberId)) {
                memberIds.add(model.getMemberid());
                if (!TextUtils.isEmpty(model.getVirtualid())) {
                    virtualIds.add(model.getVirtualid());
                }
            }
        }
        return new String[]{TextUtils.join(",", virtualIds), TextUtils.join(",", memberIds)};
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selector_back) {
            finish();
        } else if (id == R.id.selector_all) {
            presenter.selectAll(fixationIds);
        } else if (id == R.id.selector_confirm) {
            // VideoReserveActivity reads both strings in its onActivityResult.
            String[] ids = selectedIds(getDataSet(), LoginUtil.getMemberID());
            setResult(RESULT_OK, new Intent().putExtra("virtualUserIds", ids[0]).putExtra("memberIds", ids[1]));
            finish();
        }
    }
}
