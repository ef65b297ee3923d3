package com.bramero.vwechat.work.until;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

/**
 * Result of taking an app off the work bench.
 */
public interface AppAttendListener {
    void onSuccess(CollectionAppDTO app);

    void onFailure();
}
