package com.bramero.vwechat.createcompany.presenter;

/**
 * Login presenter held by the login screens; AutoLoginPresenter is the implementation.
 */
public interface IAutoLoginPresenter {
}
