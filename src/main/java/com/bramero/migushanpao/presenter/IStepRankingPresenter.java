/*
 * Actions the ranking screen hands on: paging, refresh, row clicks, likes.
 */
package com.bramero.migushanpao.presenter;

public interface IStepRankingPresenter {
    void loadMore();

    void onItemClick(Object data);

    void refresh();

    void uploadLike();
}
