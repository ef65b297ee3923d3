/*
 * Runs on the UI thread with the fetched token and picks a role from the content JSON's
 * isSendForCreator field. "1" initialises the meeting client as creator and "0" as participant.
 * Any other value, or an empty or null token, does nothing.
 */
package com.bramero.vwechat.ui.main;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.videomeeting.dao.VideoMeetingUtil;

class TokenReadyRunnable implements Runnable {
    final TokenHttpListener httpListener;
    final String token;

    TokenReadyRunnable(TokenHttpListener httpListener, String token) {
        this.httpListener = httpListener;
        this.token = token;
    }

    @Override
    public void run() {
        if (this.token != null && this.token.length() > 0) {
            // content must parse to a JSON object containing this field, since its value is read
            // with toString.
            String meetingState = ((JSONObject) JSON.parse(this.httpListener.content)).get("isSendForCreator").toString();
            if (meetingState.equals("1")) {
                VideoMeetingUtil.getInstance().setToken(this.token, this.httpListener.context, new CreatorInitListener(this));
            } else if (meetingState.equals("0")) {
                VideoMeetingUtil.getInstance().setToken(this.token, this.httpListener.context, new JoinInitListener(this));
            }
        }
    }
}
