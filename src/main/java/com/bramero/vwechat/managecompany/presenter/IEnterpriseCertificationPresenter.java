package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

/**
 * The certification screen follows its page life cycle: load on start, refresh on resume.
 */
public interface IEnterpriseCertificationPresenter extends IActivityResult {

    void onPageStart();

    void onPageResume();

    void onPageStop();
}
