package com.bramero.migushanpao.presenter;

public interface IStepPresenter {
    void openHelp();

    void openMore();

    /** true shows the ranking, false the user's own steps. */
    void frameChanged(boolean ranking);

    /** Sends the likes given on the ranking that have not gone up yet. */
    void upLoadLikeDate();
}
