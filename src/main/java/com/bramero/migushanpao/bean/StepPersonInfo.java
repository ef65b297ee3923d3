/*
 * Holds a person's step settings: id, target, phone number, height, weight and an int sex code.
 */
package com.bramero.migushanpao.bean;

public class StepPersonInfo {
	/**
	 * This default is not applied here, so targetSteps starts at 0 unless a caller sets it.
	 */
	public static final int DEFAULT_TARGET = 8000;
	/**
	 * Sex codes, and a new object starts as SEX_MAN. If height and weight are left at 0 and passed
	 * to StepUtil, its checks for zero or below substitute the defaults.
	 */
	public static final int SEX_MAN = 1;
	public static final int SEX_WOMAN = 0;

	// 用户ID
	private String persionId;
	// 目标
	private long targetSteps;
	// 电话号码
	private String telNum;
	// 身高
	private int height;
	// 体重
	private double weight;
	// 男和女
	private int sex = SEX_MAN;

	public int getHeight() {
		return height;
	}

	public String getPersionId() {
		return persionId;
	}

	public int getSex() {
		return sex;
	}

	public long getTargetSteps() {
		return targetSteps;
	}

	public String getTelNum() {
		return telNum;
	}

	public double getWeight() {
		return weight;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setPersionId(String persionId) {
		this.persionId = persionId;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setTargetSteps(long targetSteps) {
		this.targetSteps = targetSteps;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

}
