/*
 * Wraps a meeting reply as a Code, a Message and a flat Data record of agenda, duration, host
 * name, Id, meeting number, type, host-video flag, owner, password, start times, status and topic.
 * It carries no participant list and no end time. Data is a static nested class, so it can be
 * created as new YSXMeetingInfoSimple.Data() without an outer instance. Neither class is
 * Serializable, and values pass through the getters and setters unchanged.
 */
package com.chinamobile.ysx.bean;

public class YSXMeetingInfoSimple {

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
    private Data Data;

    /**
     * Code reads 0, and Message and Data read null, until their setters run.
     */
    public int getCode() {
        return Code;
    }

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
     * Has no EndTime field. Nothing here derives an end time from StartTime and Duration, and both
     * values are stored only as given.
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

        public String getHostName(){
            return this.HostName;
        }

        public String getId(){
            return this.Id;
        }

        /**
         * An int, so meeting numbers above 2147483647 cannot be stored here.
         */
        public int getMeetingNo(){
            return this.MeetingNo;
        }

        public int getMeetingType(){
            return this.MeetingType;
        }

        /**
         * Reads false until setOpenHostVideo(true) is called, because boolean fields default to
         * false.
         */
        public boolean getOpenHostVideo(){
            return this.OpenHostVideo;
        }

        public String getOwnerId(){
            return this.OwnerId;
        }

        /**
         * Returns Password exactly as it was set, or null if it was never set.
         */
        public String getPassword(){
            return this.Password;
        }

        /**
         * StartTime and UTCStartTime are separate strings, each set on its own. Nothing here
         * parses them or converts one into the other.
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
