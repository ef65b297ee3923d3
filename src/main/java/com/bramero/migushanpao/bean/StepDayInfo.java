/*
 * Holds one day's row: a weekday label, a month-day label, mileage, step count and calories.
 */
package com.bramero.migushanpao.bean;

public class StepDayInfo{
	
	/**
	 * 周几
	 */
    private String week;
    /**
     * 月日
     */
    private String monthDay;
    /**
     * 对应的里程数
     */
    private double mileage;
    /**
     * 每天的步数
     */
    private int stepgauge;
    /**
     * 每天的卡路里
     */
    private double carol;

	/**
	 * Nothing is computed here. Mileage and calories stay 0 until a caller sets them.
	 */
	public double getCarol() {
		return carol;
	}
	public double getMileage() {
		return mileage;
	}
	public String getMonthDay() {
		return monthDay;
	}
	public int getStepgauge() {
		return stepgauge;
	}
	public String getWeek() {
		return week;
	}
	public void setCarol(double carol) {
		this.carol = carol;
	}
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}
	public void setMonthDay(String monthDay) {
		this.monthDay = monthDay;
	}
	public void setStepgauge(int stepgauge) {
		this.stepgauge = stepgauge;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	
}
