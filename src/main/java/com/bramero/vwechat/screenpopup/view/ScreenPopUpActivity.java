/*
 * A screen-popup activity that can show over the lock screen and turn the screen on; it displays
 * either a single-chat fragment or a chat-list fragment. It works with a presenter and an unlock
 * presenter, both built with this activity as their view. onCreate attaches both fragments hidden,
 * or recovers them by tag after recreation, then asks the presenter to refresh and wakes the
 * screen. A new intent either refreshes again or only resets the chat input. The unlock toast is a
 * PopupWindow that a handler shows and then dismisses a second later.
 */
package com.bramero.vwechat.screenpopup.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.bramero.vwechat.R;
import com.bramero.vwechat.screenpopup.presenter.ScreenPopUpPresenter;
import com.bramero.vwechat.screenpopup.presenter.ScreenPopUpPresenterImpl;
import com.bramero.vwechat.screenpopup.presenter.UnLockPresenter;
import com.bramero.vwechat.screenpopup.presenter.UnLockPresenterImpl;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.util.List;

@NBSInstrumented
public class ScreenPopUpActivity extends Activity implements ScreenPopUpView, View.OnClickListener {
    /**
     * Both fragments are created with the activity; on recreation onCreate replaces them with the
     * restored instances found by tag, so these fresh objects are used only on first creation.
     */
    private ScreenChatFragment chatFragment = new ScreenChatFragment();
    private ScreenChatListFragment chatListFragment = new ScreenChatListFragment();
    /**
     * Built during field initialization, before onCreate runs, with this activity passed in as the
     * view.
     */
    private ScreenPopUpPresenter presenter = new ScreenPopUpPresenterImpl(this);
    private UnLockPresenter unLockPresenter = new UnLockPresenterImpl(this);
    /**
     * Null until the first showPopupWindow call creates it; the handler checks for null before
     * touching it.
     */
    private PopupWindow popupWindow;
    @Override
    public void showChatFragment() {
        // Both fragments stay attached and only their visibility is swapped, so each keeps its
        // state between switches.
        getFragmentManager().beginTransaction().show(chatFragment).hide(chatListFragment).commit();
    }

    @Override
    public void showChatListFragment() {
        getFragmentManager().beginTransaction().hide(chatFragment).show(chatListFragment).commit();
    }

    @Override
    public void acquireScreenWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time; releasing right after means
        // the lock acts as a wake-up pulse and nothing stays held.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wakeLock.acquire();
        wakeLock.release();
    }

    @Override
    public void showChatInfo(ChatListInfo info) {
        chatFragment.showChatInfo(info);
    }

    @Override
    public void showChatList(List<ChatListInfo> infoList) {
        chatListFragment.setChatList(infoList);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the close button is handled; other views wired to this listener do nothing.
        if (v.getId() == R.id.close) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(ScreenPopUpActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The lock-screen and turn-on flags are added before the content view is set.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.screen_pop_layout);
        findViewById(R.id.close).setOnClickListener(this);
        // A null bundle means first creation, so both fragments are added to the same frame and
        // hidden. A non-null bundle means the fragment manager has restored them, and adding them
        // again would attach duplicates.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.frame, chatFragment, "chat").add(R.id.frame, chatListFragment, "chatList")
                    .hide(chatFragment).hide(chatListFragment).commit();
        } else {
            chatFragment = (ScreenChatFragment) getFragmentManager().findFragmentByTag("chat");
            chatListFragment = (ScreenChatListFragment) getFragmentManager().findFragmentByTag("chatList");
        }
        presenter.refresh();
        // This runs on both paths, because restored fragments are new instances that do not yet
        // hold this activity as their unlock-toast listener.
        chatFragment.setUnlockToast(this);
        chatListFragment.setUnlockToast(this);
        acquireScreenWakeLock();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A refresh happens when the chat fragment is hidden or has no typed input. Otherwise only
        // resetInput is called on it, and no refresh takes place.
        if (chatFragment.isHidden() || !chatFragment.hasInput()) {
            presenter.refresh();
        } else {
            chatFragment.resetInput();
        }
        acquireScreenWakeLock();
    }

    /**
     * Message 0 shows the popup below the frame and queues message 1 for 1000 ms later; message 1
     * dismisses it. Each case first removes pending copies of its own message, so repeated
     * requests collapse into one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    removeMessages(0);
                    if (popupWindow != null && !popupWindow.isShowing()) {
                        popupWindow.showAsDropDown(findViewById(R.id.frame));
                    }
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    removeMessages(1);
                    try {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } catch (Exception e) {
                        // Dismiss failures are only printed, so a failed dismiss never crashes the
                        // activity.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void showPopupWindow() {
        // Created once, 318dp wide by the dimension resource and wrapping its height; later calls
        // reuse it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(LayoutInflater.from(this).inflate(R.layout.screen_unlock_toast, null), getResources().getDimensionPixelOffset(R.dimen.dp_318), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        try {
            // Hides the soft keyboard before the toast appears; any failure here is printed and
            // the popup is still scheduled.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Showing goes through message 0 after 100 ms instead of happening directly here.
        handler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    public void unLockChat(ChatListInfo info) {
        unLockPresenter.unLock(info);
    }

    @Override
    public Activity getActivity() {
        // Returns this activity so that view callers, including showPopupWindow, can reach system
        // services and the window.
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override wraps the super call with the instrumentation agent's begin and
        // end hooks, or with its state-monitor hooks.
        NBSAppInstrumentation.activityRestartBeginIns(ScreenPopUpActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(ScreenPopUpActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(ScreenPopUpActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(ScreenPopUpActivity.class.getName());
        super.onStop();
    }
}
