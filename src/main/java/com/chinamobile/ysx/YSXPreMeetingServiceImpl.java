/*
 * Adapts the SDK's pre-meeting service to the YSX interface: each request fetches the service from
 * the ZoomSDK singleton, forwards the call, and converts the SDK's result enum into a YSX result
 * type. The class also registers itself as the SDK's pre-meeting listener and relays the delete,
 * list, schedule and update callbacks to the one YSX listener it stores. addListener must run
 * before those callbacks arrive, because the relay methods call the stored listener directly.
 */
package com.chinamobile.ysx;

import com.chinamobile.ysx.utils.TransferUtil;

import java.util.List;

import us.zoom.sdk.MeetingItem;
import us.zoom.sdk.PreMeetingService;
import us.zoom.sdk.PreMeetingServiceListener;
import us.zoom.sdk.ZoomSDK;

public class YSXPreMeetingServiceImpl implements YSXPreMeetingService, PreMeetingServiceListener {



    /**
     * Single listener slot: addListener overwrites any earlier listener instead of keeping
     * several, and the four relay callbacks all go to whatever is stored here.
     */
    YSXPreMeetingServiceListener ysxPreMeetingServiceListener;

    /**
     * The service is looked up on every call rather than cached, so each caller checks the result
     * for null itself.
     */
    private PreMeetingService getPerMeetingService(){
        PreMeetingService preMeetingService = ZoomSDK.getInstance().getPreMeetingService();
        return preMeetingService;
    }

    private YSXMeetingItem getZmMeetingItem(MeetingItem item) {
        YSXMeetingItem meetingItem = new YSXMeetingItem();
        if (item != null) {
            meetingItem.setMeetingTopic(item.getMeetingTopic());
            meetingItem.setMeetingNumber(item.getMeetingNumber());
            meetingItem.setMeetingId(item.getMeetingId());
            meetingItem.setStartTime(item.getStartTime());
            meetingItem.setDurationInMinutes(item.getDurationInMinutes());
            meetingItem.setTimeZoneId(item.getTimeZoneId());
            meetingItem.setAsRecurringMeeting(item.isRecurringMeeting());
            meetingItem.setPassword(item.getPassword());
            meetingItem.setCanJoinBeforeHost(item.getCanJoinBeforeHost());
            meetingItem.setUsePmiAsMeetingID(item.isUsePmiAsMeetingID());
            meetingItem.setHostVideoOff(item.isHostVideoOff());
            meetingItem.setAttendeeVideoOff(item.isAttendeeVideoOff());
            meetingItem.setPersonalMeeting(item.isPersonalMeeting());
            meetingItem.setWebinarMeeting(item.isWebinarMeeting());
            meetingItem.setRepeatType(item.getRepeatType());
            meetingItem.setAudioType(transferAudioType(item.getAudioType()));
        }
        return meetingItem;
    }

    private MeetingItem.AudioType transferAudioType(MeetingItem.AudioType type) {
        if (MeetingItem.AudioType.AUDIO_TYPE_VOIP == type) {
            return MeetingItem.AudioType.AUDIO_TYPE_VOIP;
        } else if (MeetingItem.AudioType.AUDIO_TYPE_TELEPHONY == type) {
            return MeetingItem.AudioType.AUDIO_TYPE_TELEPHONY;
        } else if (MeetingItem.AudioType.AUDIO_TYPE_VOIP_AND_TELEPHONEY == type) {
            return MeetingItem.AudioType.AUDIO_TYPE_VOIP_AND_TELEPHONEY;
        }
        return MeetingItem.AudioType.AUDIO_TYPE_THIRD_PARTY_AUDIO;
    }

    /**
     * Compares by identity against each SDK constant and returns the YSX constant of the same
     * name; any value without a branch, including null, becomes OTHER_ERROR, so a new SDK constant
     * needs its own branch to be reported precisely.
     */
    private YSXScheduleOrEditMeetingError transferScheduleOrEditMeetingError(PreMeetingService.ScheduleOrEditMeetingError error) {
        if (PreMeetingService.ScheduleOrEditMeetingError.SUCCESS == error) {
            return YSXScheduleOrEditMeetingError.SUCCESS;
        } else if (PreMeetingService.ScheduleOrEditMeetingError.WRONG_USAGE_ERROR == error) {
            return YSXScheduleOrEditMeetingError.WRONG_USAGE_ERROR;
        } else if (PreMeetingService.ScheduleOrEditMeetingError.INVALID_PARAMETER == error) {
            return YSXScheduleOrEditMeetingError.INVALID_PARAMETER;
        } else if (PreMeetingService.ScheduleOrEditMeetingError.INVAILD_MEETING_TOPIC == error) {
            return YSXScheduleOrEditMeetingError.INVAILD_MEETING_TOPIC;
        } else if (PreMeetingService.ScheduleOrEditMeetingError.INVAILD_MEETING_TIMEZONE == error) {
            return YSXScheduleOrEditMeetingError.INVAILD_MEETING_TIMEZONE;
        } else if (PreMeetingService.ScheduleOrEditMeetingError.INVAILD_MEETING_AUDIO_TYPE == error) {
            return YSXScheduleOrEditMeetingError.INVAILD_MEETING_AUDIO_TYPE;
        } else if (PreMeetingService.ScheduleOrEditMeetingError.INVAILD_THIRD_PARTY_AUDIO_INFO == error) {
            return YSXScheduleOrEditMeetingError.INVAILD_THIRD_PARTY_AUDIO_INFO;
        } else if (PreMeetingService.ScheduleOrEditMeetingError.INVAILD_SCHEDULE_FOR_HOST_EMAIL == error) {
            return YSXScheduleOrEditMeetingError.INVAILD_SCHEDULE_FOR_HOST_EMAIL;
        } else if (PreMeetingService.ScheduleOrEditMeetingError.ONLY_SIGNIN_USER_CAN_JOIN_NOT_SUPPORT == error) {
            return YSXScheduleOrEditMeetingError.ONLY_SIGNIN_USER_CAN_JOIN_NOT_SUPPORT;
        }
        return YSXScheduleOrEditMeetingError.OTHER_ERROR;
    }

    @Override
    public void addListener(YSXPreMeetingServiceListener listener) {
        // Stored before registration, so a callback fired during or right after addListener
        // already finds the listener.
        ysxPreMeetingServiceListener = listener;
        PreMeetingService preMeetingService = getPerMeetingService();
        if (preMeetingService!= null) {
            // This adapter, not the YSX listener, is what the SDK holds; results reach the caller
            // only through the relay methods below.
            preMeetingService.addListener(this);
        }
    }

    @Override
    public YSXMeetingItem createScheduleMeetingItem() {
        return null;
    }

    @Override
    public YSXMobileRTCSDKError deleteMeeting(long meetingNumber) {
        PreMeetingService preMeetingService = getPerMeetingService();
        if (preMeetingService!=null) {
            // The returned code tells only whether the request was handed to the SDK; the outcome
            // comes back later through onDeleteMeeting.
            return TransferUtil.transferMobileRTCSDKError(preMeetingService.deleteMeeting(meetingNumber));
        }
        // With no service available the failure is reported as SDKERR_OTHER_ERROR instead of
        // throwing.
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public YSXPreMeetingService.YSXScheduleOrEditMeetingError editMeeting(String param, YSXMeetingItem meetingItem) {
        PreMeetingService preMeetingService = getPerMeetingService();
        if (preMeetingService!=null) {
            // The SDK's schedule/edit result is translated by transferScheduleOrEditMeetingError,
            // so an unknown SDK code arrives as OTHER_ERROR.
            YSXScheduleOrEditMeetingError error = transferScheduleOrEditMeetingError(preMeetingService.editMeeting(meetingItem));
            return error;
        }
        // Returns null rather than an enum value when the service is unavailable, so callers
        // checking for SUCCESS must also handle null.
        return null;
    }

    @Override
    public YSXMobileRTCSDKError listMeeting() {
        PreMeetingService preMeetingService = getPerMeetingService();
        if (preMeetingService!= null) {
            // The meeting list itself is not returned here; the ids arrive in onListMeeting.
            return TransferUtil.transferMobileRTCSDKError(preMeetingService.listMeeting());
        }
        return YSXMobileRTCSDKError.SDKERR_OTHER_ERROR;
    }

    @Override
    public void onDeleteMeeting(int i) {
        ysxPreMeetingServiceListener.onDeleteMeeting(i);
    }

    @Override
    public void onListMeeting(int i, List<Long> list) {
        ysxPreMeetingServiceListener.onListMeeting(i, list);
    }

    @Override
    public void onScheduleMeeting(int i, long l) {
        ysxPreMeetingServiceListener.onScheduleMeeting(i, l);
    }

    @Override
    public void onUpdateMeeting(int i, long l) {
        ysxPreMeetingServiceListener.onUpdateMeeting(i, l);
    }

    @Override
    public void removeListener(YSXPreMeetingServiceListener listener) {
        // Clears the slot only when the same instance is passed, so removing a different listener
        // keeps the stored one.
        if (ysxPreMeetingServiceListener == listener) {
            ysxPreMeetingServiceListener = null;
        }
        PreMeetingService preMeetingService = getPerMeetingService();
        if (preMeetingService!= null) {
            // Unregisters from the SDK in every case, so after any removeListener call no further
            // callbacks are relayed, even if the stored listener was kept.
            preMeetingService.removeListener(this);
        }
    }

    @Override
    public YSXPreMeetingService.YSXScheduleOrEditMeetingError scheduleMeeting(YSXMeetingItem meetingItem) {
        PreMeetingService preMeetingService = getPerMeetingService();
        if (preMeetingService!=null) {
            YSXScheduleOrEditMeetingError error = transferScheduleOrEditMeetingError(preMeetingService.scheduleMeeting(meetingItem));
            return error;
        }
        // Same null result as editMeeting when there is no service.
        return null;
    }
}
