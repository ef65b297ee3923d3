// Stand-in for the Zoom meeting SDK (us.zoom.sdk; not served): webinar Q&A, which the meetings here (not
// webinars) do not have.
package us.zoom.sdk;

import com.zipow.videobox.confapp.CmmConfContext;
import com.zipow.videobox.confapp.ConfMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Never calls its listeners, and getOpenQuestionCount is fixed at 0, unlike the Zoom SDK, which
 * counts the webinar's open questions.
 */
public class InMeetingQAController {
    public interface InMeetingQAListener {
        void onAddAnswer(String answer, boolean anonymous);
        void onAddQuestion(String question, boolean anonymous);
        void onAllowAskQuestionAnonymousStatus(boolean allow);
        void onAllowAttendeeCommentQuestionStatus(boolean allow);
        void onAllowAttendeeViewAllQuestionStatus(boolean allow);
        void onAllowAttendeeVoteupQuestionStatus(boolean allow);
        void onQAConnectStarted();
        void onQAConnected(boolean succeed);
        void onQuestionMarkedAsDismissed(String id);
        void onReceiveAnswer(String id);
        void onReceiveQuestion(String id);
        void onReopenQuestion(String id);
        void onRevokeUpvoteQuestion(String id, boolean anonymous);
        void onUpvoteQuestion(String id, boolean anonymous);
        void onUserEndLiving(String question);
        void onUserLivingReply(String reply);
    }

    private final List<InMeetingQAListener> listeners = new ArrayList<InMeetingQAListener>();

    public void addQAListener(InMeetingQAListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeQAListener(InMeetingQAListener l) { listeners.remove(l); }
    public int getOpenQuestionCount() { return 0; }

    public boolean isQAEnabled() {
        CmmConfContext context = ConfMgr.getInstance().getConfContext();
        return context != null && context.isWebinar();
    }
}
