/*
 * Declares sharing in a meeting: screen sharing started from an Intent, sharing of a
 * YSXMobileRTCShareView, locking, status queries and listener registration. Commands return
 * YSXMobileRTCSDKError.
 */
package com.chinamobile.ysx;

import android.content.Intent;

/**
 * 会中共享屏幕或视图。
 */
public interface YSXInMeetingShareController {
    void addListener(YSXInMeetingShareListener listener);
    boolean isOtherSharing();
    boolean isSenderSupportAnnotation(long userId);
    boolean isShareLocked();
    boolean isSharingOut();
    boolean isSharingScreen();
    YSXMobileRTCSDKError lockShare(boolean bLock);
    void removeListener(YSXInMeetingShareListener listener);
    YSXMobileRTCSDKError startShareScreenContent();
    YSXMobileRTCSDKError startShareScreenSession(Intent intent);
    YSXMobileRTCSDKError startShareViewContent(YSXMobileRTCShareView view);
    YSXMobileRTCSDKError startShareViewSession();
    YSXMobileRTCSDKError stopShareScreen();
    YSXMobileRTCSDKError stopShareView();
}
