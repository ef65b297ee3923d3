/*
 * Declares the two actions a work-platform presenter offers: act on a collected app, and reset.
 */
package com.bramero.vwechat.work.common.presenter;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public interface  WorkOperatPresenter {
     void operateApp(CollectionAppDTO collectionApp);

    void reset();
}
