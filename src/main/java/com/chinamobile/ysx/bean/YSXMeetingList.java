/*
 * Holds a meeting-list result: a code and message, a total count, and a list of meeting entries,
 * each of which may carry its own list of participants. Data and Participants are static nested
 * classes, so they can be created without an outer YSXMeetingList instance. Every member is a
 * plain field with a getter and setter, and nothing is checked, copied or defaulted, so unset
 * strings and lists stay null and unset numbers stay 0.
 */
package com.chinamobile.ysx.bean;

import java.util.List;

public class YSXMeetingList {

    private int Code;
    private String Message;
    /**
     * Total is stored apart from Data and is not derived from it, so it need not equal
     * getData().size(). Setting one leaves the other unchanged.
     */
    private int Total;
    /**
     * The list is stored by reference as given, so later changes the caller makes to it show
     * through getData().
     */
    private List<Data> Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public int getTotal() {
        return Total;
    }

    public void setTotal(int Total) {
        this.Total = Total;
    }

    public List<Data> getData() {
        return Data;
    }

    public void setData(List<Data> Data) {
        this.Data = Data;
    }

    /**
     * One meeting entry. Start and end times are kept as strings in whatever form they arrive,
     * with no parsing here. MeetingType and Status are stored as plain ints without validation.
     */
    public static class Data {

        private String Agenda;
        private String HostName;
        private String Topic;
        private String MobileNo;
        private String OwnerId;
        private int MeetingNo;
        private int MeetingType;
        private String StartTime;
        private String EndTime;
        private int Duration;
        private int Status;
        private String Id;

        public String getId() {
            return Id;
        }

        public void setId(String id) {
            Id = id;
        }

        /**
         * OpenHostVideo is declared between the accessors, and like any boolean field it is false
         * until set.
         */
        private boolean OpenHostVideo;

        public boolean getOpenHostVideo() {
            return OpenHostVideo;
        }

        public void setOpenHostVideo(boolean openHostVideo) {
            OpenHostVideo = openHostVideo;
        }

        public int getDuration() {
            return Duration;
        }

        public void setDuration(int duration) {
            Duration = duration;
        }

        public String getEndTime() {
            return EndTime;
        }

        public void setEndTime(String endTime) {
            EndTime = endTime;
        }

        public String getHostName() {
            return HostName;
        }
        /**
         * Participants is null until setParticipants is called, and the getter returns that same
         * list object.
         */
        private List<Participants> Participants;

        public List<YSXMeetingList.Participants> getParticipants() {
            return Participants;
        }

        public void setParticipants(List<YSXMeetingList.Participants> participants) {
            Participants = participants;
        }

        public void setHostName(String HostName) {
            this.HostName = HostName;
        }

        public String getAgenda() {
            return Agenda;
        }

        public void setAgenda(String Agenda) {
            this.Agenda = Agenda;
        }

        public String getTopic() {
            return Topic;
        }

        public void setTopic(String Topic) {
            this.Topic = Topic;
        }

        public String getMobileNo() {
            return MobileNo;
        }

        public void setMobileNo(String MobileNo) {
            this.MobileNo = MobileNo;
        }

        public String getOwnerId() {
            return OwnerId;
        }

        public void setOwnerId(String OwnerId) {
            this.OwnerId = OwnerId;
        }

        public int getMeetingNo() {
            return MeetingNo;
        }

        public void setMeetingNo(int MeetingNo) {
            this.MeetingNo = MeetingNo;
        }

        public int getMeetingType() {
            return MeetingType;
        }

        public void setMeetingType(int MeetingType) {
            this.MeetingType = MeetingType;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }
    }

    /**
     * A participant record holding an e-mail, id, mobile number and name, all strings. No field is
     * required or checked.
     */
    public static class Participants {

        private String Email;
        private String Id;
        private String MobileNo;
        private String Name;

        public String getEmail() {
            return Email;
        }

        public void setEmail(String Email) {
            this.Email = Email;
        }

        public String getId() {
            return Id;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public String getMobileNo() {
            return MobileNo;
        }

        public void setMobileNo(String MobileNo) {
            this.MobileNo = MobileNo;
        }

        public String getName() {
            return Name;
        }

        public void setName(String Name) {
            this.Name = Name;
        }
    }
}
