package com.bramero.vwechat.screenpopup.presenter;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bramero.vwechat.screenpopup.view.ScreenPopUpView;
import com.bramero.vwechat.ui.im.GuideActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

public class UnLockPresenterImpl implements UnLockPresenter {
    private final ScreenPopUpView view;

    public UnLockPresenterImpl(ScreenPopUpView view) {
        this.view = view;
    }

    @Override
    public void unLock(ChatListInfo info) {
        Activity activity = view.getActivity();
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && keyguard != null) {
            keyguard.requestDismissKeyguard(activity, null);
        }
        if (info == null) {
            Intent intent = new Intent(activity, GuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            new ScreenJumpPresenterImpl(activity).jumpToListId(info.getListID());
        }
        activity.finish();
    }
}
