/*
 * Holds one mutable step record: a user identity, a start and finish time, a step total,
 * accumulated effective exercise time and several bookkeeping timestamps. The setters replace
 * values, while the two increase methods add a delta to the current step count or effective time.
 * resetToNewDay clears every field except the user identity and sets the start time to the start
 * of today. Neither the setters nor the increase methods validate their arguments.
 */
package cn.zendarel.shanpao.pedometerlib.entity;

import cn.zendarel.shanpao.pedometerlib.utils.DateUtil;

/**
 * 功能:本系统保存的用户计步数据包含的信息
 */

public class UserStepInfoEntity {
    private int mId;//主键ID
    /**
     * Initialised to an empty string, so the getter returns null only after setUserIdentity(null).
     */
    private String mUserIdentity = "";//用户标识信息
    private long mStartTime = 0;//计步流开始时间
    private long mFinishTime = 0;//计步流结束时间
    private int mStepNum = 0;//计步上报数据:步数
    private int mStepCountNum = 0;//本地库累积的步数
    private long mEffectiveStepTime = 0;//计步上报数据:运动时长
    private long mStepServicePreActiveTime = 0;//service上次活动时间
    private long mStepPeriodStartTime = 0;//本步数流计算出的起始时间，用于算出有效时长
    private long mStepNumChangeTime = 0;//最近一次本步数流更新的时间

    public long getEffectiveStepTime() {
        return mEffectiveStepTime;
    }

    public long getFinishTime() {
        return mFinishTime;
    }

    public int getId() {
        return mId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public int getStepNum() {
        return mStepNum;
    }

    public long getStepNumChangeTime() {
        return mStepNumChangeTime;
    }

    public long getStepPeriodStartTime() {
        return mStepPeriodStartTime;
    }

    public long getStepServicePreActiveTime() {
        return mStepServicePreActiveTime;
    }

    //获取用户标识
    public String getUserIdentity() {
        return mUserIdentity;
    }

    public int getmStepCountNum() {
        return mStepCountNum;
    }

    //增加有效运动时长
    public void increaseEffectiveStepTime(long deltaMilliseconds) {
        // Adds the delta with no range or overflow check, and a negative delta reduces the total;
        // for example, 60000 plus 5000 gives 65000.
        this.mEffectiveStepTime = mEffectiveStepTime + deltaMilliseconds;
    }

    //更新步数
    public void increaseStepNum(int mStepNum) {
        // The parameter shadows the field name, so this.mStepNum is the stored count; for example,
        // 120 stored plus 30 gives 150.
        this.mStepNum = this.mStepNum + mStepNum;
    }

    //重置
    public void resetToNewDay() {
        // The user identity is left unchanged, so a record reset at midnight stays tied to the
        // same user.
        setId(0);
        setStepPeriodStartTime(0);
        setEffectiveStepTime(0);
        setStepServicePreActiveTime(0);
        setFinishTime(0);
        // This is the only field given a non-zero value here, because the record is rebased to the
        // start of the current day while its finish time returns to zero.
        setStartTime(DateUtil.getTodayStartMillis());
        setStepNum(0);
        setmStepCountNum(0);
        setStepNumChangeTime(0);
    }

    public void setEffectiveStepTime(long mEffectiveStepTime) {
        this.mEffectiveStepTime = mEffectiveStepTime;
    }

    public void setFinishTime(long mFinishTime) {
        this.mFinishTime = mFinishTime;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setStartTime(long mStartTime) {
        this.mStartTime = mStartTime;
    }

    public void setStepNum(int mStepNum) {
        this.mStepNum = mStepNum;
    }

    public void setStepNumChangeTime(long mStepNumChangeTime) {
        this.mStepNumChangeTime = mStepNumChangeTime;
    }

    public void setStepPeriodStartTime(long mStepPeriodStartTime) {
        this.mStepPeriodStartTime = mStepPeriodStartTime;
    }

    public void setStepServicePreActiveTime(long mStepServicePreActiveTime) {
        this.mStepServicePreActiveTime = mStepServicePreActiveTime;
    }

    public void setUserIdentity(String mUserIdentity) {
        this.mUserIdentity = mUserIdentity;
    }

    public void setmStepCountNum(int mStepCountNum) {
        this.mStepCountNum = mStepCountNum;
    }
}
