package com.bramero.vwechat.managecompany.presenter;

/**
 * The enterprise-details form: pick the region and the staff size, then submit.
 */
public interface IEnterEnterpriseInfoPresenter {

    void submit();

    void showRegions();

    void showMemberLevels();

    void selectRegion(int position);

    void selectMemberLevel(int position);
}
