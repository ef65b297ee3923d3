/*
 * Lets the like detail screen ask its presenter for more rows.
 */
package com.bramero.migushanpao.presenter;

public interface IStepLikeDetailPrenenter {
    void loadMore();
}
