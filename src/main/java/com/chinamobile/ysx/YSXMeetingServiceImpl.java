/*
 * Adapts YSX join and leave calls to the underlying SDK meeting service and relays its status
 * changes to YSX listeners. A join validates state and parameters, copies them into the SDK's own
 * objects, and registers this object as the SDK listener. It reports the result both as the return
 * value and to the optional YSXMessageListener. The caller's meetingId is stored only after a
 * successful join and is cleared on leave or when the SDK reports idle.
 */
package com.chinamobile.ysx;

import android.content.Context;

import com.chinamobile.ysx.utils.StringUtil;
import com.chinamobile.ysx.utils.logging.Logcat;

import java.util.ArrayList;
import java.util.List;

import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingError;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ZoomSDK;

/**
 * 会议服务：把YSX入会参数转换给底层SDK，并把会议状态转发给YSX监听。
 */
public class YSXMeetingServiceImpl implements YSXMeetingService, MeetingServiceListener {
    /**
     * This field is used only to check initialization before a join.
     */
    private final YSXSdk sdk;
    /**
     * addListener keeps this list free of null and duplicate entries.
     */
    private final List<YSXMeetingServiceListener> listeners = new ArrayList<YSXMeetingServiceListener>();
    /**
     * Holds the caller-supplied id, not params.meetingNo; it is null before a successful join and
     * after a leave or an idle status.
     */
    private String currentMeetingId;

    public YSXMeetingServiceImpl(YSXSdk sdk) {
        this.sdk = sdk;
    }

    private MeetingService getZoomMeetingService() {
        return ZoomSDK.getInstance().getMeetingService();
    }

    @Override
    public int joinMeetingWithParams(Context context, String meetingId, int meetingType, YSXJoinMeetingParams params,
                                     YSXJoinMeetingOptions options, YSXMessageListener listener) {
        MeetingService meetingService = getZoomMeetingService();
        int ret;
        // Initialization is checked first, so an uninitialized SDK reports
        // MEETING_ERROR_INVALID_STATUS even when the parameters are also bad.
        if (meetingService == null || !sdk.isInitialized()) {
            ret = MeetingError.MEETING_ERROR_INVALID_STATUS;
        } else if (params == null || StringUtil.isEmptyOrNull(params.meetingNo)) {
            ret = MeetingError.MEETING_ERROR_INCORRECT_MEETING_NUMBER;
        } else {
            JoinMeetingParams zmParams = new JoinMeetingParams();
            zmParams.meetingNo = params.meetingNo;
            zmParams.displayName = params.displayName;
            zmParams.password = params.password;
            JoinMeetingOptions zmOptions = new JoinMeetingOptions();
            if (options != null) {
                zmOptions.no_video = options.no_video;
                zmOptions.no_audio = options.no_audio;
            }
            // Registration happens before the join call, so status changes that follow the join
            // reach onMeetingStatusChanged.
            meetingService.addListener(this);
            ret = meetingService.joinMeetingWithParams(context, zmParams, zmOptions);
            if (ret == MeetingError.MEETING_ERROR_SUCCESS) {
                currentMeetingId = meetingId;
            }
        }
        Logcat.i("action", "joinMeetingWithParams " + ret);
        // The listener is called on every path, failures included, with the same code the method
        // returns. For example, null params give MEETING_ERROR_INCORRECT_MEETING_NUMBER to both
        // the listener and the caller.
        if (listener != null) {
            listener.onCallBack(ret, "joinMeeting");
        }
        return ret;
    }

    @Override
    public void leaveCurrentMeeting(boolean endMeeting) {
        MeetingService meetingService = getZoomMeetingService();
        if (meetingService != null) {
            meetingService.leaveCurrentMeeting(endMeeting);
        }
        // The id is cleared even when there is no SDK service, so it never outlives a leave
        // request.
        currentMeetingId = null;
    }

    @Override
    public YSXMeetingStatus getMeetingStatus() {
        MeetingService meetingService = getZoomMeetingService();
        // Relies on both enums sharing constant names; valueOf throws IllegalArgumentException for
        // a name that YSXMeetingStatus lacks.
        return meetingService == null ? YSXMeetingStatus.MEETING_STATUS_IDLE
                : YSXMeetingStatus.valueOf(meetingService.getMeetingStatus().name());
    }

    @Override
    public String getCurrentMeetingID() {
        return currentMeetingId;
    }

    @Override
    public long getCurrentMeetingNumber() {
        MeetingService meetingService = getZoomMeetingService();
        return meetingService == null ? 0 : meetingService.getCurrentRtcMeetingNumber();
    }

    @Override
    public void addListener(YSXMeetingServiceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        MeetingService meetingService = getZoomMeetingService();
        if (meetingService != null) {
            // SDK registration runs on every call, even when the YSX listener was null or already
            // present.
            meetingService.addListener(this);
        }
    }

    @Override
    public void removeListener(YSXMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        YSXMeetingStatus status = YSXMeetingStatus.valueOf(meetingStatus.name());
        if (status == YSXMeetingStatus.MEETING_STATUS_IDLE) {
            currentMeetingId = null;
        }
        // Iterating over a copy lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (YSXMeetingServiceListener l : new ArrayList<YSXMeetingServiceListener>(listeners)) {
            l.onMeetingStatusChanged(status, errorCode, internalErrorCode);
        }
    }
}
