// Stand-in for the Zoom meeting SDK's meeting error codes (us.zoom.sdk; not served).
package us.zoom.sdk;

public interface MeetingError {
    int MEETING_ERROR_SUCCESS = 0;
    int MEETING_ERROR_INCORRECT_MEETING_NUMBER = 1;
    int MEETING_ERROR_MEETING_NOT_EXIST = 9;
    int MEETING_ERROR_INVALID_STATUS = 10;
}
