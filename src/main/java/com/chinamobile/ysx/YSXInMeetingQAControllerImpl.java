/*
 * Bridges the SDK's Q&A controller to the wrapper's Q&A interface. addQAListener keeps one wrapper
 * listener and registers this object with the SDK controller, after which each SDK Q&A event
 * received here is passed with the same arguments to that listener. Queries read the SDK
 * controller fresh on each call and fall back to 0 or false when it is unavailable.
 * removeQAListener unregisters this object from the SDK even if the given listener is not the
 * stored one.
 */
package com.chinamobile.ysx;

import us.zoom.sdk.InMeetingQAController;
import us.zoom.sdk.ZoomSDK;

public class YSXInMeetingQAControllerImpl implements YSXInMeetingQAController, InMeetingQAController.InMeetingQAListener {
    /**
     * Single target for all forwarded Q&A events; addQAListener overwrites it, and it stays set
     * until removeQAListener is called with the same instance.
     */
    YSXInMeetingQAListener ysxInMeetingQAListener;

    private InMeetingQAController getInMeetingQAController() {
        return ZoomSDK.getInstance().getInMeetingService().getInMeetingQAController();
    }

    @Override
    public void addQAListener(YSXInMeetingQAListener l) {
        // Stored first, so it is already set by the time this object is registered to receive SDK
        // events.
        ysxInMeetingQAListener = l;

        InMeetingQAController inMeetingQAController = getInMeetingQAController();
        if (inMeetingQAController != null) {
            inMeetingQAController.addQAListener(this);
        }
    }

    @Override
    public int getOpenQuestionCount() {
        InMeetingQAController inMeetingQAController = getInMeetingQAController();
        if (inMeetingQAController != null) {
            return inMeetingQAController.getOpenQuestionCount();
        }

        // With no SDK controller the count is reported as 0, the same value as a session with no
        // open questions.
        return 0;
    }

    @Override
    public boolean isQAEnabled() {
        InMeetingQAController inMeetingQAController = getInMeetingQAController();
        if (inMeetingQAController != null) {
            return inMeetingQAController.isQAEnabled();
        }

        // An unavailable controller reads as Q&A disabled.
        return false;
    }

    @Override
    public void onAddAnswer(String answer, boolean anonymous) {
        // Each event method below forwards its SDK callback arguments unchanged to the stored
        // listener; strings and flags need no type conversion.
        ysxInMeetingQAListener.onAddAnswer(answer, anonymous);
    }

    @Override
    public void onAddQuestion(String question, boolean anonymous) {
        ysxInMeetingQAListener.onAddQuestion(question, anonymous);
    }

    @Override
    public void onAllowAskQuestionAnonymousStatus(boolean allow) {
        ysxInMeetingQAListener.onAllowAskQuestionAnonymousStatus(allow);
    }

    @Override
    public void onAllowAttendeeCommentQuestionStatus(boolean allow) {
        ysxInMeetingQAListener.onAllowAttendeeCommentQuestionStatus(allow);
    }

    @Override
    public void onAllowAttendeeViewAllQuestionStatus(boolean allow) {
        ysxInMeetingQAListener.onAllowAttendeeViewAllQuestionStatus(allow);
    }

    @Override
    public void onAllowAttendeeVoteupQuestionStatus(boolean allow) {
        ysxInMeetingQAListener.onAllowAttendeeVoteupQuestionStatus(allow);
    }

    @Override
    public void onQAConnectStarted() {
        ysxInMeetingQAListener.onQAConnectStarted();
    }

    @Override
    public void onQAConnected(boolean succeed) {
        ysxInMeetingQAListener.onQAConnected(succeed);
    }

    @Override
    public void onQuestionMarkedAsDismissed(String id) {
        ysxInMeetingQAListener.onQuestionMarkedAsDismissed(id);
    }

    @Override
    public void onReceiveAnswer(String id) {
        ysxInMeetingQAListener.onReceiveAnswer(id);
    }

    @Override
    public void onReceiveQuestion(String id) {
        ysxInMeetingQAListener.onReceiveQuestion(id);
    }

    @Override
    public void onReopenQuestion(String id) {
        ysxInMeetingQAListener.onReopenQuestion(id);
    }

    @Override
    public void onRevokeUpvoteQuestion(String id, boolean anonymous) {
        ysxInMeetingQAListener.onRevokeUpvoteQuestion(id, anonymous);
    }

    @Override
    public void onUpvoteQuestion(String id, boolean anonymous) {
        ysxInMeetingQAListener.onUpvoteQuestion(id, anonymous);
    }

    @Override
    public void onUserEndLiving(String question) {
        ysxInMeetingQAListener.onUserEndLiving(question);
    }

    @Override
    public void onUserLivingReply(String reply) {
        ysxInMeetingQAListener.onUserLivingReply(reply);
    }

    @Override
    public void removeQAListener(YSXInMeetingQAListener l) {
        // Identity comparison: a different listener instance leaves the stored one in place.
        if (ysxInMeetingQAListener == l) {
            ysxInMeetingQAListener = null;
        }

        InMeetingQAController inMeetingQAController = getInMeetingQAController();
        if (inMeetingQAController != null) {
            inMeetingQAController.removeQAListener(this);
        }
    }
}
