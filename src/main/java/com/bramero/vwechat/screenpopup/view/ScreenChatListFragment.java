package com.bramero.vwechat.screenpopup.view;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.groupmanage.view.RecycleViewDivider;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

/**
 * Conversation list in the popup. A double tap on the same row within 500ms opens that chat
 * through unlockToast.
 */
@NBSInstrumented
public class ScreenChatListFragment extends Fragment implements ScreenChatListView {
    private RecyclerView recyclerView;
    private ScreenChatListAdpter adapter = new ScreenChatListAdpter();
    private ClickUnLockToast unlockToast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ScreenChatListFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatListFragment", container);
        final View view = inflater.inflate(R.layout.screen_chat_layout, null);
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(ScreenChatListFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatListFragment");
        return view;
    }

    private void bindViews(final View view) {
        recyclerView = view.findViewById(R.id.chats);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Thin divider between rows, using the padding_1 thickness and a translucent colour.
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL,
                (int) getResources().getDimension(R.dimen.padding_1), getResources().getColor(R.color.color_33d6d7dc)));

        // Shows the last row if items were set before the view was created.
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }

        if (adapter != null) {
            adapter.setItemClickListener(itemClickListener);
        }
    }

    public void setUnlockToast(ClickUnLockToast unlockToast) {
        this.unlockToast = unlockToast;
    }

    private long lastClickTime;
    private Object lastClickedItem;

    private OnItemClick itemClickListener = new OnItemClick() {
        @Override
        public void onItemClick(Object object) {
            if (unlockToast != null) {
                unlockToast.showPopupWindow();
            }
            // A double tap needs two taps within 500ms on the same object, compared by reference.
            // lastClickTime is reset after any quick second tap, even on a different row.
            // lastClickedItem is updated on every tap.
            long time = System.currentTimeMillis();
            if (time - lastClickTime < 500) { // 双击同一条目
                lastClickTime = 0;
                if (object == lastClickedItem) {
                    try {
                        ChatListInfo info = (ChatListInfo) object;
                        // An item whose type is "1" opens the chat view with null instead of the
                        // item.
                        if ("1".equals(info.getIsType())) {
                            unlockToast.unLockChat(null);
                        } else {
                            unlockToast.unLockChat((ChatListInfo) object);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                lastClickTime = time;
            }
            lastClickedItem = object;
        }
    };

    /**
     * Stores the list, refreshes it, and scrolls to the last row. The scroll is skipped before the
     * view exists.
     */
    public void setChatList(List<ChatListInfo> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        if (items != null && !items.isEmpty() && this.recyclerView != null) {
            recyclerView.smoothScrollToPosition(items.size() - 1);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ScreenChatListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ScreenChatListFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ScreenChatListFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ScreenChatListFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ScreenChatListFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(ScreenChatListFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatListFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ScreenChatListFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ScreenChatListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
