/*
 * Validates a new group chat name entered in the view and sends it through GroupInfoModel, and
 * shows the current name as soon as it is constructed. renameGroup reads and checks the name,
 * shows loading, then hands requestListener to the model. A failure is relayed as two messages to
 * uiHandler, one stopping the loading and one showing an error toast, while success goes straight
 * to the view's finishWithResult.
 */
package com.bramero.vwechat.chatgroup.rename.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bramero.vwechat.chatgroup.common.model.GroupInfoModel;
import com.bramero.vwechat.chatgroup.rename.view.IGroupRenameView;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.ui.im.db.MessageManager;

public class GroupRenamePresenter implements IGroupRenamePresenter {
    private MessageManager messageManager;
    private GroupInfoModel groupInfoModel;
    private IGroupRenameView view;
    private Context context;
    private String groupId;

    public GroupRenamePresenter(IGroupRenameView view, Context context, String groupId) {
        this.view = view;
        this.context = context;
        this.groupId = groupId;
        messageManager = MessageManager.getInstance(context);
        groupInfoModel = new GroupInfoModel();

        // Runs inside the constructor, so the view's name field must already exist when the
        // presenter is built.
        showGroupName();
    }

    public void renameGroup() {
        final String groupName = view.getGroupName();
        if (!isValidName(groupName)) {
            return;
        }
        view.startLoading();
        groupInfoModel.renameGroup(groupId, groupName, requestListener);
    }

    public void onRenameSuccess() {
        view.finishWithResult();
    }

    /**
     * Runs both checks so both toasts can appear; for example "   " trims to empty and fails, but
     * its length of 3 passes the 32 limit, giving one toast and false.
     */
    private boolean isValidName(String name) {
        boolean ok = true;
        if (name == null || "".equals(name.trim())) {
            ok = false;
            Toast.makeText(context, "群聊名称不能为空", Toast.LENGTH_SHORT).show();
        }
        if (name.length() > 32) {
            ok = false;
            Toast.makeText(context, "群聊名称太长", Toast.LENGTH_SHORT).show();
        }
        return ok;
    }

    private void showGroupName() {
        String groupName = groupInfoModel.getGroupName(groupId);
        view.setGroupName(groupName);
    }

    private IRequestListener requestListener = new IRequestListener() {
        @Override
        public void onFailed(Object id) {
            int requestId = ((Integer) id).intValue();
            // Message 1 dismisses the loading dialog before message 2 shows the error, and both
            // are queued in that order on the handler's thread.
            uiHandler.sendEmptyMessage(1);

            Message msg = new Message();
            msg.what = 2;
            // 1: network error, 2: request timeout
            if (requestId == 1) {
                msg.obj = "网络连接错误！";
            } else if (requestId == 2) {
                msg.obj = "请求超时！";
            } else {
                msg.obj = "修改群聊名称失败";
            }
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(Object o) {
            onRenameSuccess();
        }
    };

    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    view.stopLoading();
                    break;
                case 2:
                    String errorMessage = msg.obj + "";
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
