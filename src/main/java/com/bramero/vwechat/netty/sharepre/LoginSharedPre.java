package com.bramero.vwechat.netty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the IM connection is logged in (it reconnects only then) and whether the next netty
 * login is the first one after a password login.
 */
public class LoginSharedPre {
    private static final String NAME = "netty_login";
    private static final String LOGIN = "login";
    private static final String FIRST_LOGIN = "first_login";
    private final SharedPreferences prefs;

    public LoginSharedPre(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void saveLogin() {
        prefs.edit().putBoolean(LOGIN, true).apply();
    }

    public boolean getLoginState() {
        return prefs.getBoolean(LOGIN, false);
    }

    public void removeLogin() {
        prefs.edit().remove(LOGIN).apply();
    }

    /** True until saveFirstLogin is called after the first successful netty login. */
    public boolean getFirstLogin() {
        return prefs.getBoolean(FIRST_LOGIN, true);
    }

    public void saveFirstLogin() {
        prefs.edit().putBoolean(FIRST_LOGIN, false).apply();
    }

    public void removeFirstLogin() {
        prefs.edit().remove(FIRST_LOGIN).apply();
    }
}
