/*
 * Contract for a screen that shows a like list, refreshes and goes back.
 */
package com.bramero.migushanpao.view;

import com.bramero.migushanpao.bean.StepLikeShowBean;

import java.util.List;

public interface IStepLikeDetailView {

    void setLikeList(List<StepLikeShowBean> likeList);

    void onBack();

    void refresh();
}
