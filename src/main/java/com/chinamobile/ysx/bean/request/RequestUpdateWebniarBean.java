/*
 * Carries a webinar's settings together with its Id: the start time in two string forms, topic,
 * duration, password, agenda, host and participant video switches, a token and a participant list.
 * The fields are those of RequestWebinarBean with Id added. Each is a plain get/set pair, with no
 * checks or conversion.
 */
package com.chinamobile.ysx.bean.request;

import java.io.Serializable;
import java.util.List;

public class RequestUpdateWebniarBean implements Serializable {

    private String Id;
    private String StartTime;
    /**
     * StartTime and UTCStartTime are independent strings. Setting one never fills in or converts
     * the other, so a caller that needs both must set both.
     */
    private String UTCStartTime;
    private String Topic;
    /**
     * Duration is a plain int with no unit or range enforced here, and it is 0 until set.
     */
    private int Duration;
    private String Password;
    private String Agenda;
    /**
     * Both video flags are false when never set, and their getters use the get prefix rather than
     * is.
     */
    private boolean OpenHostVideo;
    private boolean OpenParticipantsVideo;
    private String Token;
    private List<WebinarParticipants> WebinarParticipants;

    public String getId() {
        return Id;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getUTCStartTime() {
        return UTCStartTime;
    }

    public void setUTCStartTime(String UTCStartTime) {
        this.UTCStartTime = UTCStartTime;
    }

    public String getTopic() {
        return Topic;
    }

    public void setTopic(String Topic) {
        this.Topic = Topic;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int Duration) {
        this.Duration = Duration;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public String getAgenda() {
        return Agenda;
    }

    public void setAgenda(String Agenda) {
        this.Agenda = Agenda;
    }

    public boolean getOpenHostVideo() {
        return OpenHostVideo;
    }

    public void setOpenHostVideo(boolean OpenHostVideo) {
        this.OpenHostVideo = OpenHostVideo;
    }

    public boolean getOpenParticipantsVideo() {
        return OpenParticipantsVideo;
    }

    public void setOpenParticipantsVideo(boolean OpenParticipantsVideo) {
        this.OpenParticipantsVideo = OpenParticipantsVideo;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public List<RequestUpdateWebniarBean.WebinarParticipants> getWebinarParticipants() {
        return WebinarParticipants;
    }

    public void setWebinarParticipants(List<RequestUpdateWebniarBean.WebinarParticipants> WebinarParticipants) {
        this.WebinarParticipants = WebinarParticipants;
    }

    /**
     * Non-static inner class: a participant is made through an existing request, e.g. update.new
     * WebinarParticipants(). It holds a reference to that request, so serializing a participant
     * also serializes the request. UserRole is an unchecked int that defaults to 0.
     */
    public class WebinarParticipants implements Serializable {

        private String Id;
        private String Name;
        private int UserRole;

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }

        public int getUserRole() {
            return UserRole;
        }

        public void setUserRole(int UserRole) {
            this.UserRole = UserRole;
        }
    }
}
