/*
 * Records one like as seven strings: corp id, like id, like time, the liker's number, the step
 * date, a number and a user id. The class offers an empty constructor for use with setters, plus
 * one that fills every field.
 */
package com.bramero.migushanpao.bean;

public class StepLikeBean {
    private String corpId;

    private String likeId;

    private String likeTime;

    private String likeTelnum;

    private String stepDate;

    private String telNum;

    private String userId;

    /**
     * Leaves all seven fields null.
     */
    public StepLikeBean() {
    }
    
    

    public String getCorpId() {
		return corpId;
	}



	public String getLikeId() {
		return likeId;
	}



	public String getLikeTelnum() {
		return likeTelnum;
	}



	public String getLikeTime() {
		return likeTime;
	}



	public String getStepDate() {
		return stepDate;
	}



	public String getTelNum() {
		return telNum;
	}



	public String getUserId() {
		return userId;
	}



	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}



	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}



	public void setLikeTelnum(String likeTelnum) {
		this.likeTelnum = likeTelnum;
	}



	public void setLikeTime(String likeTime) {
		this.likeTime = likeTime;
	}



	public void setStepDate(String stepDate) {
		this.stepDate = stepDate;
	}



	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}



	public void setUserId(String userId) {
		this.userId = userId;
	}



	/**
	 * Every parameter is a String, so a call with swapped arguments still compiles. For example,
	 * passing likeTelnum before likeTime would silently store the number as the time. Keep calls
	 * in exactly this order.
	 */
	public StepLikeBean(String corpId, String likeId, String likeTime, String likeTelnum, String stepDate,
			String telNum, String userId) {
		super();
		this.corpId = corpId;
		this.likeId = likeId;
		this.likeTime = likeTime;
		this.likeTelnum = likeTelnum;
		this.stepDate = stepDate;
		this.telNum = telNum;
		this.userId = userId;
	}
}
