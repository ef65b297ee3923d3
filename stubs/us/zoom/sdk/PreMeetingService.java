// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): scheduled meetings kept in memory.
// Each request is checked, stored and reported to the registered listeners, as the SDK does.
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PreMeetingService {
    public enum ScheduleOrEditMeetingError {
        SUCCESS, WRONG_USAGE_ERROR, INVALID_PARAMETER, INVAILD_MEETING_TOPIC, INVAILD_MEETING_TIMEZONE,
        INVAILD_MEETING_AUDIO_TYPE, INVAILD_THIRD_PARTY_AUDIO_INFO, INVAILD_SCHEDULE_FOR_HOST_EMAIL,
        ONLY_SIGNIN_USER_CAN_JOIN_NOT_SUPPORT, OTHER_ERROR
    }

    private final List<PreMeetingServiceListener> listeners = new ArrayList<PreMeetingServiceListener>();
    private final Map<Long, MeetingItem> meetings = new LinkedHashMap<Long, MeetingItem>();
    private long nextNumber = 8000000001L;

    public void addListener(PreMeetingServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PreMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    public ScheduleOrEditMeetingError scheduleMeeting(MeetingItem item) {
        ScheduleOrEditMeetingError error = check(item);
        if (error != ScheduleOrEditMeetingError.SUCCESS) {
            return error;
        }
        // Meeting numbers come from a local counter, and listeners are called with result 0 before
        // this method returns, unlike the Zoom SDK, where Zoom's server schedules the meeting,
        // assigns the number and answers the listener later.
        long number = nextNumber++;
        meetings.put(number, item);
        for (PreMeetingServiceListener l : new ArrayList<PreMeetingServiceListener>(listeners)) {
            l.onScheduleMeeting(0, number);
        }
        return error;
    }

    public ScheduleOrEditMeetingError editMeeting(MeetingItem item) {
        ScheduleOrEditMeetingError error = check(item);
        if (error != ScheduleOrEditMeetingError.SUCCESS) {
            return error;
        }
        long number = item.getMeetingNumber();
        if (!meetings.containsKey(number)) {
            return ScheduleOrEditMeetingError.INVALID_PARAMETER;
        }
        meetings.put(number, item);
        for (PreMeetingServiceListener l : new ArrayList<PreMeetingServiceListener>(listeners)) {
            l.onUpdateMeeting(0, number);
        }
        return error;
    }

    public MobileRTCSDKError deleteMeeting(long meetingNumber) {
        if (meetings.remove(meetingNumber) == null) {
            return MobileRTCSDKError.SDKERR_INVALID_PARAMETER;
        }
        for (PreMeetingServiceListener l : new ArrayList<PreMeetingServiceListener>(listeners)) {
            l.onDeleteMeeting(0);
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MobileRTCSDKError listMeeting() {
        List<Long> numbers = new ArrayList<Long>(meetings.keySet());
        for (PreMeetingServiceListener l : new ArrayList<PreMeetingServiceListener>(listeners)) {
            l.onListMeeting(0, numbers);
        }
        return MobileRTCSDKError.SDKERR_SUCCESS;
    }

    public MeetingItem getMeetingItemByNumber(long meetingNumber) {
        return meetings.get(meetingNumber);
    }

    private static ScheduleOrEditMeetingError check(MeetingItem item) {
        if (item == null || item.getStartTime() <= 0 || item.getDurationInMinutes() <= 0) {
            return ScheduleOrEditMeetingError.INVALID_PARAMETER;
        }
        if (item.getMeetingTopic() == null || item.getMeetingTopic().trim().length() == 0) {
            return ScheduleOrEditMeetingError.INVAILD_MEETING_TOPIC;
        }
        String zone = item.getTimeZoneId();
        if (zone != null && !TimeZone.getTimeZone(zone).getID().equals(zone)) {
            return ScheduleOrEditMeetingError.INVAILD_MEETING_TIMEZONE;
        }
        if (item.getAudioType() == null) {
            return ScheduleOrEditMeetingError.INVAILD_MEETING_AUDIO_TYPE;
        }
        return ScheduleOrEditMeetingError.SUCCESS;
    }
}
