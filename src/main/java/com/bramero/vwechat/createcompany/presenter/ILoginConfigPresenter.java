/*
 * One-call contract: log in with the settings a LoginConfig carries.
 */
package com.bramero.vwechat.createcompany.presenter;

import com.bramero.vwechat.netty.util.LoginConfig;

public interface ILoginConfigPresenter {

    void loginWithConfig(LoginConfig loginConfig);
}
