/*
 * Declares what a department picker screen receives on top of RequestView: the departments to
 * list, and showing or hiding its empty state.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.network.view.RequestView;

import java.util.List;

/**
 * The department picker list.
 */
public interface IDeptSelectorView extends RequestView {

    void setDepts(List<BaseContactBean> depts);

    void showEmptyView();

    void hideEmptyView();
}
