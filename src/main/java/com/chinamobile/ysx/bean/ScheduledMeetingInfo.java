/*
 * Wraps one scheduled-meeting reply as a Code, a Message and a nested Data holding the meeting's
 * Id, Topic, MeetingNo, start and end times, MeetingType, Status, host-video flag and Duration.
 * Both the outer class and Data are Serializable, which Java serialization requires because the
 * outer object holds a reference to a Data.
 */
package com.chinamobile.ysx.bean;

import java.io.Serializable;

public class ScheduledMeetingInfo implements Serializable{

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
     * The field Data has the same name as its type. Inside this class, Data in an expression means
     * the field and Data in a type position means the nested class, as getData shows.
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
     * Static, so new ScheduledMeetingInfo.Data() works without an outer object, and a Data holds
     * no hidden link to a ScheduledMeetingInfo.
     */
    public static class Data implements Serializable {
        private String	Id;
        // 预约会议议题
        private String	Topic;
        // 预约会议会议号
        private int		MeetingNo;
        // 预约会议实际开始时间
        private String	StartTime;
        // 预约会议实际结束时间
        private String	EndTime;
        private int		MeetingType;
        // 会议状态
        private int		Status;
        private boolean OpenHostVideo;
        // 预约会议持续时间
        private int		Duration;

        public int getDuration() {
            return Duration;
        }

        public String getEndTime() {
            return EndTime;
        }

        public String getId() {
            return Id;
        }

        /**
         * MeetingNo is an int, so meeting numbers above 2147483647 cannot be stored here.
         */
        public int getMeetingNo() {
            return MeetingNo;
        }

        public int getMeetingType() {
            return MeetingType;
        }

        /**
         * Reads false until setOpenHostVideo(true) is called, because boolean fields default to
         * false.
         */
        public boolean getOpenHostVideo(){
            return this.OpenHostVideo;
        }

        /**
         * Start and end times are kept as the strings given to the setters. Nothing here parses
         * them or checks their format, and Duration is not computed from them.
         */
        public String getStartTime() {
            return StartTime;
        }

        public int getStatus() {
            return Status;
        }

        public String getTopic() {
            return Topic;
        }

        public void setDuration(int Duration) {
            this.Duration = Duration;
        }

        public void setEndTime(String EndTime) {
            this.EndTime = EndTime;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setMeetingNo(int MeetingNo) {
            this.MeetingNo = MeetingNo;
        }

        public void setMeetingType(int MeetingType) {
            this.MeetingType = MeetingType;
        }

        public void setOpenHostVideo(boolean openHostVideo){
            this.OpenHostVideo = openHostVideo;
        }

        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public void setTopic(String Topic) {
            this.Topic = Topic;
        }
    }
}
