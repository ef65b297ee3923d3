/*
 * Declares webinar Q&A queries and the registration of YSXInMeetingQAListener callbacks.
 */
package com.chinamobile.ysx;

/**
 * 网络研讨会问答。
 */
public interface YSXInMeetingQAController {
    void addQAListener(YSXInMeetingQAListener l);
    int getOpenQuestionCount();
    boolean isQAEnabled();
    void removeQAListener(YSXInMeetingQAListener l);
}
