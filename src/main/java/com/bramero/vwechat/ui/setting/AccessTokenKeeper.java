/*
 * Saves and restores a Weibo Oauth2AccessToken under one private preferences file. write and read
 * use the same four keys, so a token written and then read back keeps its uid, token, refresh
 * token and expiry time.
 */
package com.bramero.vwechat.ui.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token of the share screens in SharedPreferences between runs.
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // With a null context or token nothing is written and the stored values stay.
        if (context == null || token == null) {
            return;
        }
        // apply() writes in the background, so the values are in memory at once but reach the file
        // later.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        // With a null context the token stays as the Oauth2AccessToken constructor made it.
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (context == null) {
            return token;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Missing keys come back as "" and 0, so a token that was never saved reads as empty, not
        // as null.
        token.setUid(pref.getString("uid", ""));
        token.setToken(pref.getString("access_token", ""));
        token.setRefreshToken(pref.getString("refresh_token", ""));
        token.setExpiresTime(pref.getLong("expires_in", 0));
        return token;
    }
}
