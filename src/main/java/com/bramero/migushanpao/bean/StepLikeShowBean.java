/*
 * Holds the display data for one like: avatar, id, name, number, time and a time-lag text. timeLag
 * is stored as given and is not derived from likeTime here.
 */
package com.bramero.migushanpao.bean;

public class StepLikeShowBean {
    private String likeAvater;

    private String likeId;

    private String likeName;

    private String likeTel;

    private String likeTime;

    private String timeLag;

    /**
     * Leaves every field null until the setters run.
     */
    public StepLikeShowBean() {
    }

	public String getLikeAvater() {
		return likeAvater;
	}

	public String getLikeId() {
		return likeId;
	}

	public String getLikeName() {
		return likeName;
	}

	public String getLikeTel() {
		return likeTel;
	}

	public String getLikeTime() {
		return likeTime;
	}

	public String getTimeLag() {
		return timeLag;
	}

	public void setLikeAvater(String likeAvater) {
		this.likeAvater = likeAvater;
	}

	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}

	public void setLikeName(String likeName) {
		this.likeName = likeName;
	}

	public void setLikeTel(String likeTel) {
		this.likeTel = likeTel;
	}

	public void setLikeTime(String likeTime) {
		this.likeTime = likeTime;
	}

	public void setTimeLag(String timeLag) {
		this.timeLag = timeLag;
	}
}
