/*
 * Base presenter that keeps the IActivity it is given in a protected field for subclasses and
 * implements both actions as no-ops for subclasses to override.
 */
package com.bramero.vwechat.work.common.presenter;

import com.bramero.vwechat.network.view.IActivity;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public  class WorkOperatPresenterImpl implements WorkOperatPresenter{
      protected IActivity activity;
    public WorkOperatPresenterImpl(IActivity activity){
        this.activity = activity;

    }

    // Default: no operation.
    @Override
    public void operateApp(CollectionAppDTO collectionApp) {
    }

    // Default: no operation.
    @Override
    public void reset() {
    }


}
