// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, a sharing and sign-in service; not served). It
// answers as on a phone without Weibo: nothing is shared and no token is handed out.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token,
                        WeiboAuthListener listener);
}
