/*
 * Lets the personal data screen save its form through the presenter.
 */
package com.bramero.migushanpao.presenter;

public interface IStepPersonInfoPresenter {
    void submit();
}
