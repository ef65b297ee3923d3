package com.bramero.migushanpao.bean;

public class StepLikeSendBean {
    private String likeTelNum;
    // 点赞时间
    private String likeTime;
    // 用户ID
    private String userId;

    public StepLikeSendBean() {
    }

    /**
     * Objects of the same class with equal likeTelNum values count as equal. likeTime
     * and userId play no part.
     */
    @Override
    public boolean equals(Object obj) {
    	if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		// Only likeTelNum decides equality here; two null values count as equal.
		if(getClass() != obj.getClass()) {
			return false;
		}
		String other = ((StepLikeSendBean) obj).likeTelNum;
		return likeTelNum == null ? other == null : likeTelNum.equals(other);
    }
    
	public String getLikeTelNum() {
		return likeTelNum;
	}

	public String getLikeTime() {
		return likeTime;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * A null likeTelNum throws inside the try and yields 0. All such instances therefore hash
	 * alike and compare equal.
	 */
	@Override
	public int hashCode() {
		try {
			return getLikeTelNum().hashCode();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public void setLikeTelNum(String likeTelNum) {
		this.likeTelNum = likeTelNum;
	}

	public void setLikeTime(String likeTime) {
		this.likeTime = likeTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The parameter order is likeTelNum, likeTime, userId, and all three are Strings.
	 */
	public StepLikeSendBean(String likeTelNum, String likeTime, String userId) {
		super();
		this.likeTelNum = likeTelNum;
		this.likeTime = likeTime;
		this.userId = userId;
	}
}
