/*
 * Callbacks the presenter drives: toasts, the loading indicator, the data-usage prompt and both
 * checkbox states.
 */
package com.bramero.vwechat.ui.strangediscern.view;

public interface IStrangeDiscernView {
	void ShowToast(String str);
	void showLoading();
	void hideLoading();
	void showDataWarning();
	void setAutoUpdateChecked(boolean autoUpdateChecked);
	void setDiscernChecked(boolean discernChecked);
}
