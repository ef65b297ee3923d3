/*
 * Shared presenter contract: handles activity results and runs cleanup when the settings screen
 * finishes.
 */
package com.bramero.vwechat.ui.im.config;

import com.bramero.vwechat.createcompany.model.IActivityResult;

interface MsgConfigContextPresenter extends IActivityResult {

	void cleanup();

}
