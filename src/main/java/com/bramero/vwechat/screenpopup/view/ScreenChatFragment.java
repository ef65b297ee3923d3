package com.bramero.vwechat.screenpopup.view;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.migushanpao.view.OnItemClick;
import com.bramero.vwechat.screenpopup.presenter.ScreenChatPresenter;
import com.bramero.vwechat.screenpopup.presenter.ScreenChatPresenterImpl;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

/**
 * One conversation in the screen popup. Taps are forwarded to unlockToast, and a double tap within
 * 500ms asks the presenter to update the view.
 */
@NBSInstrumented
public class ScreenChatFragment extends Fragment implements ScreenChatView, View.OnClickListener {
    private EditText inputView;
    private TextView nameView;
    private TextView timeView;
    private TextView countView;
    private RecyclerView chatView;
    /**
     * The presenter is built at field initialisation, before any view exists. presenter.init runs
     * only after bindViews has looked up the views.
     */
    private ScreenChatPresenter presenter = new ScreenChatPresenterImpl(this);
    private ScreenChatContextAdpter contextAdapter = new ScreenChatContextAdpter();

    private ClickUnLockToast unlockToast;

    @Override
    public void showChats(List<ChatEntity> entities) {
        contextAdapter.setEntities(entities);
        contextAdapter.notifyDataSetChanged();
        // Scrolls to the newest message. chatView is null until onCreateView, so early calls only
        // update the adapter.
        if (entities != null && !entities.isEmpty() && chatView != null) {
            chatView.smoothScrollToPosition(entities.size() - 1);
        }
    }

    @Override
    public String getInput() {
        return inputView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.send:
                presenter.sendMessage();
                break;
            // Taps on the message list and on the frame feed the same listener as row taps, so
            // they share one double-tap timer.
            case R.id.chat_contents:
                itemClickListener.onItemClick(null);
                break;
            case R.id.chat_frame:
                itemClickListener.onItemClick(null);
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(ScreenChatFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatFragment", container);
        final View view = inflater.inflate(R.layout.screen_content_layout, null);
        bindViews(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(ScreenChatFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatFragment");
        return view;
    }

    @Override
    public void showTime(String time) {
        // Guarded because the presenter may call this before onCreateView has bound the views.
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    @Override
    public void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    public void updateChatInfo(ChatListInfo info) {
        if (presenter != null) {
            presenter.loadChats(info);
        }
    }

    public void setUnlockToast(ClickUnLockToast unlockToast) {
        this.unlockToast = unlockToast;
    }

    private void bindViews(View view) {
        inputView = view.findViewById(R.id.input);
        nameView = view.findViewById(R.id.name);
        timeView = view.findViewById(R.id.time);
        countView = view.findViewById(R.id.count);
        chatView = view.findViewById(R.id.chat_contents);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setAutoMeasureEnabled(true);
        chatView.setLayoutManager(manager);
        chatView.setAdapter(contextAdapter);
        view.findViewById(R.id.chat_frame).setOnClickListener(this);
        // The field initialiser has already assigned itemClickListener here, so the adapter gets a
        // non-null listener.
        contextAdapter.setItemClickListener(itemClickListener);
        // The adapter may already hold data from a showChats call made before the view was
        // created.
        if (contextAdapter.getItemCount() > 0) {
            chatView.smoothScrollToPosition(contextAdapter.getItemCount() - 1);
        }
        // Runs after the views and adapter are wired, so presenter callbacks made during init
        // reach real views.
        presenter.init();
        view.findViewById(R.id.send).setOnClickListener(this);
    }

    private long lastClickTime;

    private OnItemClick itemClickListener = new OnItemClick() {
        @Override
        public void onItemClick(Object object) {
            if (unlockToast != null) {
                unlockToast.showPopupWindow();
            }
            // Two taps less than 500ms apart count as a double tap. Resetting to 0 makes a third
            // tap start a new pair. For example, taps at 1000, 1300 and 1500ms fire one update, at
            // 1300.
            long time = System.currentTimeMillis();
            if (time - lastClickTime < 500) { // 双击
                presenter.updateView();
                lastClickTime = 0;
            } else {
                lastClickTime = time;
            }
        }
    };

    public void resetInput() {
        if (presenter != null) {
            // Passes null chat info to the presenter.
            presenter.loadChats(null);
        }
    }

    @Override
    public void showCount(String count) {
        if (countView != null) {
            // A non-numeric or null count parses as 0 and is shown as given. Values above 99 show
            // "99+", so "150" becomes "99+".
            int c = 0;
            try {
                c = Integer.valueOf(count);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (c > 99) {
                countView.setText("99+");
            } else {
                countView.setText(count);
            }
        }
    }

    @Override
    public void showChatInfo(ChatListInfo info) {
        if (unlockToast != null) {
            unlockToast.unLockChat(info);
        }
    }

    public boolean hasInput() {
        // False before the view exists, because inputView is still null then.
        return presenter != null && inputView != null && inputView.getText().length() > 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NBS calls bracket the super call: begin before it, end after it. The same order
        // holds in every lifecycle override below.
        NBSTraceEngine.startTracingInFragment(ScreenChatFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ScreenChatFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ScreenChatFragment.class.getName(), isVisible());
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ScreenChatFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ScreenChatFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(ScreenChatFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatFragment");
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ScreenChatFragment.class.getName(),
                "com.bramero.vwechat.screenpopup.view.ScreenChatFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ScreenChatFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
