/*
 * Contract for a settings screen that sets one switch's checked state.
 */
package com.bramero.migushanpao.view;

public interface IStepSettingView {
    void checkedSwitch(boolean isChecked);
}
