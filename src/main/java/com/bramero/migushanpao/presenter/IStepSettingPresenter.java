/*
 * Actions of the settings screen: the counting switch and personal data.
 */
package com.bramero.migushanpao.presenter;

public interface IStepSettingPresenter {
    void checkedSwich(boolean isChecked);

    void editPersonInfo();
}
