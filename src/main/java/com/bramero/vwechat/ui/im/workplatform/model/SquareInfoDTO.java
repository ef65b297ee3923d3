package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

/**
 * An app as the app store lists it (message 1901, reply field squareInfoList).
 */
@NotProguard
public class SquareInfoDTO extends CollectionAppDTO {
}
