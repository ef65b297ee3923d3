// Stand-in for China Mobile one-tap login (com.cmic.cmccssolibrary.auth, a sign-in service; not served).
// It hands out no token: every request is answered with a failure result the caller shows.
package com.cmic.cmccssolibrary.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static AuthnHelper instance;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    public void init(String appId, String appKey) {
    }

    /** Answers on the main thread, as the service would, with a result that carries no token. */
    public void getTokenImp(String loginType, final TokenListener listener) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", "-1");
            result.put("resultDesc", "本机号码一键登录不可用");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(result);
            }
        });
    }

    /** There is no cached token to clear. */
    public void clearChache() {
    }
}
