// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served).
package us.zoom.sdk;

import java.util.List;

public interface PreMeetingServiceListener {
    void onListMeeting(int result, List<Long> meetingList);
    void onScheduleMeeting(int result, long meetingNumber);
    void onUpdateMeeting(int result, long meetingNumber);
    void onDeleteMeeting(int result);
}
