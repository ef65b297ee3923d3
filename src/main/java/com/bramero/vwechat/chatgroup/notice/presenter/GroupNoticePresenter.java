/*
 * Drives the group notice screen: on construction it fills the view with the notice text and time
 * held by GroupInfoModel for the group. submit sends the view's current text through updateNotice.
 * When that succeeds, the view is refreshed from the model and its label reset, and the activity
 * returns RESULT_OK and finishes. When it fails, a toast is shown on the UI thread.
 */
package com.bramero.vwechat.chatgroup.notice.presenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bramero.vwechat.chatgroup.common.model.GroupInfoModel;
import com.bramero.vwechat.chatgroup.notice.view.IGroupNoticeView;
import com.bramero.vwechat.network.listener.IRequestListener;

public class GroupNoticePresenter implements IGroupNoticePresenter{
    private IGroupNoticeView view;
    private Activity activity;
    private GroupInfoModel model;
    private String groupId;
    private String content;

    public GroupNoticePresenter(IGroupNoticeView view, Activity activity, String groupId) {
        this.view = view;
        this.activity = activity;
        this.groupId = groupId;
        model = new GroupInfoModel(activity);

        view.setNoticeText(model.getNotice(groupId));
        view.setTime(model.getNoticeTime(groupId));
    }

    /**
     * Reads the notice back from the model instead of reusing content, so the view and the result
     * extra show what the model holds after the update.
     */
    private void onSubmitSuccess(){
        view.setNoticeText(model.getNotice(groupId));
        view.setTime(model.getNoticeTime(groupId));
        view.setActionText("编辑");
        Intent intent = new Intent();
        // The extra is named "groupName" but carries the notice text.
        intent.putExtra("groupName", model.getNotice(groupId));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

    }

    private IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onSuccess(Object result) {
            onSubmitSuccess();

        }

        @Override
        public void onFailed(Object error) {
            // A network failure or timeout is reported on the connection's thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toast text says the notice update failed and asks the user to retry.
                    Toast.makeText(activity, "群公告更新失败，请重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    /**
     * The text is captured at the moment of the call; the request listener handles the outcome.
     */
    public void submit() {
        content = view.getNoticeText();
        model.updateNotice(groupId, content, requestListener);
    }

    /**
     * Only shows the view's confirmation dialog; the choice itself is handled by the dialog's
     * buttons.
     */
    public void confirmCancel() {
        view.showCancelDialog();
    }
}
