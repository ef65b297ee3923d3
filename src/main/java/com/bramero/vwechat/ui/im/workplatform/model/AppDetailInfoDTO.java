package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

/**
 * Extra detail of an app beside its CollectionAppDTO; the detail screen is filled from the
 * CollectionAppDTO alone, so it carries nothing more.
 */
@NotProguard
public class AppDetailInfoDTO {
}
