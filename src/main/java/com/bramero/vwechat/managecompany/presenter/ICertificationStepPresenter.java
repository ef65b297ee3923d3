/*
 * Contract shared by the certification step presenters: submitting, opening the documents page and
 * opening the enterprise-info page.
 */
package com.bramero.vwechat.managecompany.presenter;

import com.bramero.vwechat.createcompany.model.IActivityResult;

public interface ICertificationStepPresenter extends IActivityResult {

    public void submitCertification();

    public void openDocumentsPage();

    public void openEnterpriseInfoPage();

}
