/*
 * Holds one row of a step ranking. The type field selects the row kind.
 */
package com.bramero.migushanpao.bean;

public class StepRankingBean {
	/**
	 * Row kinds stored in type. A new bean has type 0, which is TYPE_CORP, until setType is
	 * called.
	 */
	public static final int TYPE_LOAD = -1;
	public static final int TYPE_CORP = 0;
	public static final int TYPE_SELF = 1;
	private String avatar;
	/**
	 * An int flag kept apart from clickLike, and nothing in this class keeps the two in step.
	 */
	private int isLiked;
	/**
	 * Starts false and changes only through setClickLike.
	 */
	private boolean clickLike = false;
	/**
	 * Ranking and step count are held as strings, so any ordering by them compares text, not
	 * numbers. For example, "900" sorts after "1000".
	 */
	private String rangking;
	private String stepgauge;
	private String telNum;
	/**
	 * Stored as given. Nothing here changes it when clickLike or isLiked changes.
	 */
	private int totalLikes;
	private int type;
	private String userId;
	private String userName;

	public String getAvatar() {
		return avatar;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public String getRangking() {
		return rangking;
	}

	public String getStepgauge() {
		return stepgauge;
	}

	public String getTelNum() {
		return telNum;
	}

	public int getTotalLikes() {
		return totalLikes;
	}

	public int getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isClickLike() {
		return clickLike;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setClickLike(boolean clickLike) {
		this.clickLike = clickLike;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	public void setRangking(String rangking) {
		this.rangking = rangking;
	}

	public void setStepgauge(String stepgauge) {
		this.stepgauge = stepgauge;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public void setTotalLikes(int totalLikes) {
		this.totalLikes = totalLikes;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
