/*
 * Certification form contract that submits, reports both checkbox states, resets the form, and
 * disables clicks.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

public interface IEnterpriseCertificationView extends RequestView,IDisableClick{
    void submitCertification();

    boolean isLicenseChecked();

    boolean isAgreementChecked();
    void resetForm();
}
