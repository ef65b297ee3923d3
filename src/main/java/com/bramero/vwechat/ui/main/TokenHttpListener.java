/*
 * Receives the result of a meeting token request and holds the Broad receiver's activity, the
 * content string and a context for the later steps. Success passes the token to TokenReadyRunnable
 * on the UI thread. Failure shows the permission toast only for codes -1026 and -1005.
 */
package com.bramero.vwechat.ui.main;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;

class TokenHttpListener implements MeetingHttpUtil.httpListener {
    final HomeTabHostAcitivity.Broad broad;
    final String content;
    final Context context;

    TokenHttpListener(HomeTabHostAcitivity.Broad broad, String content, Context context) {
        this.broad = broad;
        this.content = content;
        this.context = context;
    }

    @Override
    public void onFailure(String errcode) {
        if ("-1026".equals(errcode) || "-1005".equals(errcode)) {
            Toast.makeText(broad.activity, "请联系企业管理员开通该功能使用权限！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(Object obj) {
        // An empty token is still passed on; TokenReadyRunnable drops it.
        String token = ((JSONObject) obj).get("token").toString();
        // The rest of the flow runs on the UI thread of broad.activity.
        broad.activity.runOnUiThread(new TokenReadyRunnable(this, token));
    }
}
