package com.bramero.vwechat.chatgroup.info.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.util.Toast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

class GroupFunctionPresenter$5 extends ContactCallback.ContactCallbackImpl {
    @Override
    public boolean onPick(WeixinInfo item, List<WeixinInfo> pickItems) {
        // A pick is allowed only when the list is non-null and has at most 7 entries; otherwise a
        // toast is shown.
        boolean flag = pickItems != null && pickItems.size() <= 7;
        if (!flag) {
            Toast.makeText(presenter.activity, "参会人数不能超过8人！", Toast.LENGTH_SHORT).show();
        }
        // The current user's own entry is always rejected, whatever the count.
        return item.getId().equals(LoginUtil.getMemberID(null)) ? false : flag;
    }

    @Override
    public boolean onPickResult2(final List<WeixinInfo> infos, CountDownLatch latch, final Context context) {
        // The presenter's lists are rebuilt on the main thread, where its handler also reads them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                presenter.memberIds.clear();
                presenter.memberInfos.clear();
                presenter.selectedMemberIds = "";
                if (infos != null && !infos.isEmpty()) {
                    for (int i = 0; i < infos.size(); i++) {
                        // The handler splits on '#' and takes parts 0 and 1. A name or phone
                        // number containing '#' would shift the fields.
                        presenter.memberInfos.add(infos.get(i).getMemberName() + "#" + infos.get(i).getTelNum() + "#" + infos.get(i).getId() + "##");
                        presenter.memberIds.add(infos.get(i).getId());
                    }
                    if (presenter.memberInfos.size() == 0) {
                        presenter.memberIds.clear();
                    }
                    if (presenter.memberInfos.size() > 8) {
                        presenter.memberIds.clear();
                    }
                    presenter.startVoipMeeting(context);
                } else {
                    presenter.memberIds.clear();
                }
            }
        });
        // The latch is released right after posting, so a waiting caller does not wait for the
        // lists to be rebuilt.
        if (latch != null) {
            latch.countDown();
        }
        return false;
    }

    @Override
    public boolean onGroupClick() {
        return true;
    }

    /**
     * This must be assigned before any callback runs; every method dereferences it.
     */
    GroupFunctionPresenter presenter;
}
