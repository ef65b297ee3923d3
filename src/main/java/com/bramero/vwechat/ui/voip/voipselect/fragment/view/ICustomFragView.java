/*
 * Callbacks for showing a toast message and a list of phone-number strings.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.view;

import java.util.List;

public interface ICustomFragView {
    void ShowToast(String string);

    void showPhoneNumbers(List<String> phoneNumbers);
}
