/*
 * Android screen for picking group members to remove, serving as the view for
 * GroupDeletePresenter. A vertical list shows each member with a checkable name. Each toggle
 * reaches presenter.update() through onMemberChanged, and update() pushes the selection back into
 * a horizontal avatar strip and the commit button's count. Tapping an avatar in the strip goes
 * through onDeleteCanceled back to the list adapter to unselect that member. A search bar replaces
 * the title and refilters on each text change, and back closes the search before leaving.
 */
package com.bramero.vwechat.groupmanage.view;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.groupmanage.presenter.GroupDeletePresenter;
import com.bramero.vwechat.groupmanage.presenter.IGroupDeletePresenter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;

@NBSInstrumented
public class GroupDeleteMemberActivity extends BaseActivity implements IGroupDeleteMemberView, View.OnClickListener,
        IGroupMemberChanged, IGroupDeletedCancle, TextWatcher
{
    private GroupMemberSelectAdapter selectAdapter;
    
    private GroupMemberToDeleteAdapter deleteAdapter;
    
    private TextView commitButton;
    
    private TextView titleView;
    
    private RecyclerView deletedMembersView;
    
    private IGroupDeletePresenter presenter;
    
    private View searchEntry;
    
    private View searchLine;
    
    private EditText searchText;
    
    /**
     * setContentView must run first. The adapters are built before the presenter because its
     * constructor calls showMembers straight away.
     */
    private void initViews()
    {
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.group_members);
        deletedMembersView = (RecyclerView)findViewById(R.id.group_deleted_members);
        commitButton = (TextView)findViewById(R.id.commit_Btn);
        // Starts disabled at zero; showSelectedMembers enables it once anything is selected.
        commitButton.setText("删除（0）");
        commitButton.setEnabled(false);
        commitButton.setOnClickListener(this);
        selectAdapter = new GroupMemberSelectAdapter();
        selectAdapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(selectAdapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(this,
                0,
                (int)getResources().getDimension(R.dimen.textsize_72),
                getResources().getColor(R.color.grayd)));
        deleteAdapter = new GroupMemberToDeleteAdapter();
        deleteAdapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        deletedMembersView.setLayoutManager(layoutManager);
        deletedMembersView.setAdapter(deleteAdapter);
        // Passed twice: once as the view interface and once as the Activity whose Intent and
        // result the presenter uses.
        presenter = new GroupDeletePresenter(this, this);
        titleView = (TextView)findViewById(R.id.detail_title);
        titleView.setText("删除成员");
        findViewById(R.id.btn_edit).setOnClickListener(this);
        searchEntry = findViewById(R.id.ll_topsearch);
        searchEntry.setVisibility(View.VISIBLE);
        searchEntry.setOnClickListener(this);
        searchLine = findViewById(R.id.lineaSearch);
        searchText = (EditText)findViewById(R.id.search_text);
        // Every edit, including the clear done on back, reaches afterTextChanged and refilters.
        searchText.addTextChangedListener(this);
    }
    
    @Override
    public void onDeleteCanceled(WeixinInfo member)
    {
        // A chip tap in the strip ends as a selection change, which refreshes the strip through
        // update().
        presenter.removeMember(member);
    }
    
    @Override
    public void onMemberChanged()
    {
        presenter.update();
    }
    
    @Override
    public void updateCommitCount(int count)
    {
        commitButton.setText("删除（" + count + "）");
    }
    
    @Override
    public void Toast(final CharSequence text)
    {
        // Posted with runOnUiThread, like startLoading and stopLoading, so the request callbacks
        // can call them whatever thread they run on.
        runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                showToast(text);
            }
        });
    }
    
    @Override
    public void removeMember(WeixinInfo member)
    {
        selectAdapter.removeMember(member);
    }
    
    @Override
    public void startLoading()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showLoadingDialog();
            }
        });
    }
    
    @Override
    public void stopLoading()
    {
        runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                dismissLoadingDialog();
            }
        });
    }
    
    @Override
    public List<WeixinInfo> getSelectedMembers()
    {
        // Returns the adapter's own list, not a copy, so the presenter and the strip see later
        // toggles without another call.
        return selectAdapter.getSelectedMembers();
    }
    
    @Override
    public void showSelectedMembers(List<WeixinInfo> members)
    {
        deleteAdapter.setMembers(members);
        // Scrolls to the last chip so the newest pick is visible.
        deletedMembersView.scrollToPosition(deleteAdapter.getItemCount() - 1);
        // Commit is enabled only while something is selected.
        commitButton.setEnabled(members != null && !members.isEmpty());
    }
    
    @Override
    public void showMembers(List<WeixinInfo> members)
    {
        selectAdapter.setMembers(members);
    }
    
    @Override
    public void onClick(View v)
    {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId())
        {
            case R.id.btn_edit:
                onBackPressed();
                break;
            case R.id.ll_topsearch:
                // INVISIBLE rather than GONE keeps the entry's and title's space in the toolbar
                // while the search line shows.
                searchLine.setVisibility(View.VISIBLE);
                searchEntry.setVisibility(View.INVISIBLE);
                titleView.setVisibility(View.INVISIBLE);
                searchText.requestFocus(0);
                break;
            case R.id.commit_Btn:
                // The presenter finishes the Activity on success, or at once when there is nothing
                // to send.
                presenter.commitDelete();
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        // Each keystroke refilters from the full member list.
        presenter.filterMembers(s.toString());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed()
    {
        // Back while searching only closes the search; a second back leaves the screen.
        if (searchLine.isShown())
        {
            // Clearing the text fires afterTextChanged with "", which restores the full list.
            searchText.setText("");
            searchEntry.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            searchLine.setVisibility(View.GONE);
            // getCurrentFocus() can return null when no view has focus, so hiding the keyboard is
            // wrapped.
            try
            {
                // 收起键盘
                InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // NBS calls bracket each lifecycle method for the tracing agent; the screen's own setup is
        // setContentView followed by initViews.
        NBSTraceEngine.startTracing(GroupDeleteMemberActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_delete_member_layout);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }
    
    @Override
    public void onRestart()
    {
        NBSAppInstrumentation.activityRestartBeginIns(GroupDeleteMemberActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    
    @Override
    public void onResume()
    {
        NBSAppInstrumentation.activityResumeBeginIns(GroupDeleteMemberActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }
    
    @Override
    public void onStart()
    {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupDeleteMemberActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
    
    @Override
    public void onStop()
    {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupDeleteMemberActivity.class.getName());
        super.onStop();
    }
}
