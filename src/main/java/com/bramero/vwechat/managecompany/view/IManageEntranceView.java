/*
 * Displays a list of contacts and shows or hides a progress indicator on request.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.network.view.RequestView;

import java.util.List;

public interface IManageEntranceView extends RequestView {

    void showContacts(List<BaseContactBean> contacts);

    void showProgress();

    void hideProgress();

}
