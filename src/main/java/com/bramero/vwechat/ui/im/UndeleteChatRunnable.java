/*
 * Calls updateIsDel with "false" for the activity's listId and currentNum, but only when its
 * message store is a MessageManager and its context is a MsgDetailActivity.
 */
package com.bramero.vwechat.ui.im;

import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;

class UndeleteChatRunnable implements Runnable {
    BaseIMActivity activity;

    @Override
    public void run() {
	if (activity.messageStore instanceof MessageManager
		&& activity.ctx.getClass().getName()
			.equals(MsgDetailActivity.class.getName())) {
	    ((MessageManager) activity.messageStore)
		    .updateIsDel("false", activity.listId, activity.currentNum);
	}

    }
}
