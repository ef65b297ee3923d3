/*
 * Carries a request that names a meeting by MeetingId, a token, and the participants to invite,
 * each with an id, a name and an integer role.
 */
package com.chinamobile.ysx.bean.request;

import java.io.Serializable;
import java.util.List;

public class RequestSendWebniarInvite implements Serializable {

    private String MeetingId;
    private String Token;
    /**
     * Null until set. setWebinarParticipants stores the given list itself, not a copy.
     */
    private List<WebinarParticipants> WebinarParticipants;

    public String getMeetingId() {
        return MeetingId;
    }

    public void setMeetingId(String MeetingId) {
        this.MeetingId = MeetingId;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }

    public List<com.chinamobile.ysx.bean.request.RequestSendWebniarInvite.WebinarParticipants> getWebinarParticipants() {
        return WebinarParticipants;
    }

    public void setWebinarParticipants(List<com.chinamobile.ysx.bean.request.RequestSendWebniarInvite.WebinarParticipants> WebinarParticipants) {
        this.WebinarParticipants = WebinarParticipants;
    }

    /**
     * Because this is a non-static inner class, each participant must be created through an
     * existing request, as in request.new WebinarParticipants(). It keeps a reference to that
     * request, and serializing the participant serializes the request along with it.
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
