/*
 * View contract the presenter drives: clear and Next button state plus name access, with toasts
 * and loading inherited from OnToast and OnLoading.
 */
package com.bramero.vwechat.chatgroup.create.view;

import com.bramero.vwechat.network.view.OnLoading;
import com.bramero.vwechat.network.view.OnToast;

public interface ICreateGroupView extends OnToast, OnLoading{

	void hideClearButton();
	void showClearButton();
	
	void enableNextButton();
	void disableNextButton();
	
	String getName();
	
	void setName(String name);

}
