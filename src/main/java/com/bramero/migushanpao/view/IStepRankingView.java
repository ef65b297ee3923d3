/*
 * Contract for a ranking screen that takes a ranking list, shows or hides an empty state,
 * refreshes, and returns a like list as a String.
 */
package com.bramero.migushanpao.view;

import com.bramero.migushanpao.bean.StepRankingBean;

import java.util.List;

public interface IStepRankingView {

    int STATE_READY   = 0;
    int STATE_LOADING = 1;
    int STATE_FINISH  = 2;
    int STATE_NULL    = 3;
    int STATE_FAIL    = 4;

    void setRankings(List<StepRankingBean> ranks);

    void showEmpty();

    void hideEmpty();

    void refresh();

    String getLikeList();
}
