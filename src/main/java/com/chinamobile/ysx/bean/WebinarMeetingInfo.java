/*
 * Wraps a webinar reply as a Code, a Message and a Data object that describes the meeting and
 * carries its list of Participants. Data and Participants are inner classes, not static ones, so
 * each instance is tied to an enclosing WebinarMeetingInfo. Outside code must create them with
 * outer.new Data() or outer.new Participants(), and serializing one also serializes the outer
 * object it refers to. All three classes are Serializable, which that chain of references
 * requires. Apart from that link, every member is a plain field whose getter and setter store and
 * return the value unchanged.
 */
package com.chinamobile.ysx.bean;

import java.io.Serializable;
import java.util.List;

public class WebinarMeetingInfo implements Serializable {

    /**
     * Code
     */
    private int			Code;

    /**
     * Message
     */
    private String		Message;

    /**
     * Data
     */
    private Data	Data;

    public int getCode() {
        return Code;
    }

    /**
     * Returns null until setData is called; in the same way, Code defaults to 0 and Message to
     * null.
     */
    public Data getData() {
        return Data;
    }

    public String getMessage() {
        return Message;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public void setData(Data Data) {
        this.Data = Data;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    /**
     * Unlike YSXMeetingInfo.Participants, this class also carries an Email alongside Id, MobileNo
     * and Name.
     */
    public class Participants implements Serializable {

        /**
         * Email
         */

        private String Email;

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

        public String getEmail(){
            return this.Email;
        }

        public String getId(){
            return this.Id;
        }

        public String getMobileNo(){
            return this.MobileNo;
        }

        public String getName(){
            return this.Name;
        }

        public void setEmail(String email){
            this.Email = email;
        }

        public void setId(String id){
            this.Id = id;
        }

        public void setMobileNo(String mobileNo){
            this.MobileNo = mobileNo;
        }

        public void setName(String name){
            this.Name = name;
        }

    }
    /**
     * Compared with YSXMeetingInfo.Data, this class adds MobileNo and MuteVideoJoin and has no
     * Password. Inside it, the name Participants refers both to the list field and to the sibling
     * inner type.
     */
    public class Data implements Serializable {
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
         * MobileNo
         */

        private String MobileNo;

        /**
         * MuteVideoJoin
         */

        private boolean MuteVideoJoin;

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

        /**
         * Duration is stored as given. Nothing here computes it from StartTime and EndTime or
         * checks it against them.
         */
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
         * An int, so meeting numbers above 2147483647 cannot be stored.
         */
        public int getMeetingNo(){
            return this.MeetingNo;
        }

        public int getMeetingType(){
            return this.MeetingType;
        }

        public String getMobileNo(){
            return this.MobileNo;
        }

        /**
         * Both MuteVideoJoin and OpenHostVideo default to false, so a Data built without their
         * setters reports neither flag as set.
         */
        public boolean getMuteVideoJoin(){
            return this.MuteVideoJoin;
        }

        public boolean getOpenHostVideo(){
            return this.OpenHostVideo;
        }

        public String getOwnerId(){
            return this.OwnerId;
        }

        /**
         * Returns the stored list itself, so a caller that adds or removes entries changes this
         * Data; it is null until setParticipants is called.
         */
        public List<Participants> getParticipants() {
            return Participants;
        }

        public String getStartTime(){
            return this.StartTime;
        }

        public int getStatus(){
            return this.Status;
        }

        public String getTopic(){
            return this.Topic;
        }

        /**
         * UTCStartTime and StartTime are separate strings, each set on its own. Nothing here
         * converts one into the other or parses either of them.
         */
        public String getUTCStartTime(){
            return this.UTCStartTime;
        }

        public void setAgenda(String agenda){
            this.Agenda = agenda;
        }

        public void setDuration(int duration){
            this.Duration = duration;
        }

        public void setEndTime(String endTime){
            this.EndTime = endTime;
        }

        public void setHostName(String hostName){
            this.HostName = hostName;
        }

        public void setId(String id){
            this.Id = id;
        }

        public void setMeetingNo(int meetingNo){
            this.MeetingNo = meetingNo;
        }

        public void setMeetingType(int meetingType){
            this.MeetingType = meetingType;
        }

        public void setMobileNo(String mobileNo){
            this.MobileNo = mobileNo;
        }

        public void setMuteVideoJoin(boolean muteVideoJoin){
            this.MuteVideoJoin = muteVideoJoin;
        }

        public void setOpenHostVideo(boolean openHostVideo){
            this.OpenHostVideo = openHostVideo;
        }

        public void setOwnerId(String ownerId){
            this.OwnerId = ownerId;
        }

        /**
         * Keeps the caller's list reference instead of a copy, so later edits to that list show up
         * here. java.util.List is the same type as the imported List.
         */
        public void setParticipants(java.util.List<Participants> participants){
            this.Participants = participants;
        }

        public void setStartTime(String startTime){
            this.StartTime = startTime;
        }

        public void setStatus(int status){
            this.Status = status;
        }

        public void setTopic(String topic){
            this.Topic = topic;
        }

        public void setUTCStartTime(String UTCStartTime){
            this.UTCStartTime = UTCStartTime;
        }

    }
}
