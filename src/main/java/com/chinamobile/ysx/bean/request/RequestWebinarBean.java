/*
 * Carries a webinar's settings with no Id field: the start time as local and UTC strings, topic,
 * duration, password, agenda, two video switches, a token and a participant list. Each field has a
 * plain getter and setter. No value is validated, derived or defaulted beyond Java's null, 0 and
 * false.
 */
package com.chinamobile.ysx.bean.request;

import java.io.Serializable;
import java.util.List;

public class RequestWebinarBean implements Serializable {

    private String StartTime;
    /**
     * UTCStartTime is not computed from StartTime; both are stored exactly as passed.
     */
    private String UTCStartTime;
    private String Topic;
    private int Duration;
    private String Password;
    private String Agenda;
    /**
     * OpenHostVideo and OpenParticipantsVideo use get-prefixed getters rather than is-prefixed
     * ones.
     */
    private boolean OpenHostVideo;
    private boolean OpenParticipantsVideo;
    private String Token;
    /**
     * The list is stored as given, so a null or empty list means the request carries no
     * participants.
     */
    private List<WebinarParticipants> WebinarParticipants;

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

    public List<com.chinamobile.ysx.bean.request.RequestWebinarBean.WebinarParticipants> getWebinarParticipants() {
        return WebinarParticipants;
    }

    public void setWebinarParticipants(List<com.chinamobile.ysx.bean.request.RequestWebinarBean.WebinarParticipants> WebinarParticipants) {
        this.WebinarParticipants = WebinarParticipants;
    }

    /**
     * Each participant is an inner instance, built as request.new WebinarParticipants(). It is
     * tied to that request and serialized with it. Its UserRole is an unchecked int that defaults
     * to 0.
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
