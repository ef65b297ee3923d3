/*
 * Wraps a meeting-detail reply as a Code and a Data object holding the meeting's agenda, times,
 * host, owner, type, status, password and list of Participants. Unlike the other reply wrappers
 * here, it has no Message field and is not Serializable. Participants and Data are static nested
 * classes, so either can be built alone with new YSXMeetingInfo.Data() and holds no reference to
 * an enclosing object. Every member is a plain field whose getter and setter store and return the
 * value unchanged.
 */
package com.chinamobile.ysx.bean;

import java.util.List;

public class YSXMeetingInfo {

    /**
     * Code
     */

    private int Code;

    /**
     * Data
     */

    private Data Data;

    /**
     * Code defaults to 0 and Data to null until their setters run, so a new instance reads as code
     * 0 with no data.
     */
    public int getCode() {
        return Code;
    }

    public Data getData() {
        return Data;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setData(Data Data) {
        this.Data = Data;
    }

    /**
     * Holds an Id, MobileNo and Name; unlike WebinarMeetingInfo.Participants, it has no Email.
     */
    public static class Participants {
        /**
         * Id
         */

        private String Id;

        /**
         * MobileNo
         */

        private String MobileNo;

        /**
         * Name
         */

        private String Name;

        public String getId(){
            return this.Id;
        }

        public String getMobileNo(){
            return this.MobileNo;
        }

        public String getName(){
            return this.Name;
        }

        public void setId(String id){
            this.Id = id;
        }

        public void setMobileNo(String mobileNo) {
            this.MobileNo = mobileNo;
        }

        public void setName(String name) {
            this.Name = name;
        }

    }

    /**
     * Has the same fields as WebinarMeetingInfo.Data except MobileNo and MuteVideoJoin, and adds
     * Password. YSXMeetingInfoSimple.Data repeats this set without EndTime and Participants.
     */
    public static class Data {
        /**
         * Agenda
         */
        private String Agenda;

        /**
         * Duration
         */
        private int Duration;

        /**
         * EndTime
         */

        private String EndTime;

        /**
         * HostName
         */

        private String HostName;

        /**
         * Id
         */

        private String	Id;

        /**
         * MeetingNo
         */

        private int MeetingNo;

        /**
         * MeetingType
         */

        private int MeetingType;

        /**
         * OpenHostVideo
         */

        private boolean OpenHostVideo;

        /**
         * OwnerId
         */

        private String	OwnerId;

        /**
         * Participants
         */

        private List<Participants> Participants;

        /**
         * Password
         */

        private String	Password;

        /**
         * StartTime
         */

        private String	StartTime;

        /**
         * Status
         */

        private int Status;

        /**
         * Topic
         */

        private String	Topic;

        /**
         * UTCStartTime
         */

        private String	UTCStartTime;

        public String getAgenda(){
            return this.Agenda;
        }

        public int getDuration(){
            return this.Duration;
        }

        public String getEndTime(){
            return this.EndTime;
        }

        public String getHostName(){
            return this.HostName;
        }

        public String getId(){
            return this.Id;
        }

        /**
         * MeetingNo is an int, so it holds at most 2147483647.
         */
        public int getMeetingNo(){
            return this.MeetingNo;
        }

        public int getMeetingType(){
            return this.MeetingType;
        }

        public boolean getOpenHostVideo(){
            return this.OpenHostVideo;
        }

        public String getOwnerId(){
            return this.OwnerId;
        }

        /**
         * Returns the stored list itself, so edits made by the caller change this Data; it is null
         * until setParticipants is called.
         */
        public List<Participants> getParticipants() {
            return Participants;
        }

        public String getPassword(){
            return this.Password;
        }

        /**
         * StartTime, EndTime and UTCStartTime are independent strings. Nothing here parses them,
         * converts between them or checks them against Duration.
         */
        public String getStartTime(){
            return this.StartTime;
        }

        public int getStatus(){
            return this.Status;
        }

        public String getTopic(){
            return this.Topic;
        }

        public String getUTCStartTime(){
            return this.UTCStartTime;
        }

        public void setAgenda(String agenda){
            this.Agenda = agenda;
        }

        public void setDuration(int duration){
            this.Duration = duration;
        }

        public void setEndTime(String endTime) {
            this.EndTime = endTime;
        }

        public void setHostName(String hostName) {
            this.HostName = hostName;
        }

        public void setId(String id) {
            this.Id = id;
        }

        public void setMeetingNo(int meetingNo) {
            this.MeetingNo = meetingNo;
        }

        public void setMeetingType(int meetingType) {
            this.MeetingType = meetingType;
        }

        public void setOpenHostVideo(boolean openHostVideo) {
            this.OpenHostVideo = openHostVideo;
        }

        public void setOwnerId(String ownerId) {
            this.OwnerId = ownerId;
        }

        /**
         * Stores the given reference without copying it, so later changes to the caller's list
         * appear here.
         */
        public void setParticipants(java.util.List<Participants> participants) {
            this.Participants = participants;
        }

        public void setPassword(String password) {
            this.Password = password;
        }

        public void setStartTime(String startTime) {
            this.StartTime = startTime;
        }

        public void setStatus(int status) {
            this.Status = status;
        }

        public void setTopic(String topic) {
            this.Topic = topic;
        }

        public void setUTCStartTime(String UTCStartTime) {
            this.UTCStartTime = UTCStartTime;
        }
    }

}
