/*
 * Receives webinar Q&A events: connection progress, questions and answers by text or id, votes,
 * dismissing and reopening, and changes to what attendees may do. Every method is abstract and
 * returns void, so an implementer must give a body for each one, even an empty one.
 */
package com.chinamobile.ysx;

/**
 * 问答事件回调。
 */
public interface YSXInMeetingQAListener {
    void onAddAnswer(String answer, boolean anonymous);

    void onAddQuestion(String question, boolean anonymous);

    void onAllowAskQuestionAnonymousStatus(boolean allow);

    void onAllowAttendeeViewAllQuestionStatus(boolean allow);

    void onAllowAttendeeCommentQuestionStatus(boolean allow);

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
