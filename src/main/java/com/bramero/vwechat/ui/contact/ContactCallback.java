/*
 * Defines the hooks a contact picker calls to approve picks and unpicks, deliver results with a
 * latch, handle a group click and skip entries. ContactCallbackImpl approves every pick and
 * unpick, skips nothing and returns false for group clicks. Its result hook waits one second
 * before releasing the latch.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;

import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public interface ContactCallback {

    boolean onPick(WeixinInfo info, List<WeixinInfo> list);

    boolean onUnpick(WeixinInfo info, List<WeixinInfo> list);

    boolean onPickResult2(List<WeixinInfo> infos, CountDownLatch latch, Context context);

    boolean onGroupClick();

    boolean shouldSkip(WeixinInfo info);

    class ContactCallbackImpl implements ContactCallback {

        /**
         * Sleeps only when a latch is given. The finally block counts the latch down even after an
         * interrupt, so a thread waiting on it is always released. Always returns true.
         */
        public boolean onPickResult(List<WeixinInfo> infos, CountDownLatch latch) {
            try {
                if (latch != null) {
                    TimeUnit.SECONDS.sleep(1);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (latch != null) {
                    latch.countDown();
                }
            }

            return true;
        }

        @Override
        public boolean onPickResult2(List<WeixinInfo> infos, CountDownLatch latch, Context cxt) {
            // The context is not used; the call simply forwards to onPickResult.
            return onPickResult(infos, latch);
        }

        @Override
        public boolean onGroupClick() {
            return false;
        }

        @Override
        public boolean onPick(WeixinInfo info, List<WeixinInfo> list) {
            return true;
        }

        @Override
        public boolean onUnpick(WeixinInfo info, List<WeixinInfo> list) {
            return true;
        }

        @Override
        public boolean shouldSkip(WeixinInfo info) {
            return false;
        }
    }
}
