/*
 * Pairs a phone number with a step total, mileage and calories. steps is a long, which matches the
 * long step argument that StepUtil takes.
 */
package com.bramero.migushanpao.bean;

public class StepGaugeBean {
	private String telnum;
	private long steps;
	private double mileage;
	private double carol;
	public double getCarol() {
		return carol;
	}
	public double getMileage() {
		return mileage;
	}
	public long getSteps() {
		return steps;
	}
	public String getTelnum() {
		return telnum;
	}
	public void setCarol(double carol) {
		this.carol = carol;
	}
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}
	public void setSteps(long steps) {
		this.steps = steps;
	}
	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}
	
}
