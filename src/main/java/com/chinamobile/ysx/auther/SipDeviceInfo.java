/*
 * A Serializable record of one device entry tied to a meeting number, with a send time, device
 * type, IP, result and device name, each read and written through plain accessors.
 */
package com.chinamobile.ysx.auther;

import java.io.Serializable;

public class SipDeviceInfo implements Serializable {
	private long meetingNo;
	private String sendTime;
	private int deviceType;
	private String ip;
	private String result;
	/**
	 * Capitalised, unlike the other fields, but its accessors are still named getDeviceName and
	 * setDeviceName.
	 */
	private String DeviceName;

	/**
	 * Sets every string to "" and both numbers to 0, so the getters return non-null values until a
	 * setter is given null.
	 */
	public SipDeviceInfo() {
		this.meetingNo      = 0;
		this.sendTime       = "";
		this.deviceType     = 0;
		this.ip             = "";
		this.result         = "";
		this.DeviceName     = "";
	}

	public String getDeviceName(){ return this.DeviceName; }
	public int getDeviceType(){ return this.deviceType; }
	public String getIp(){ return this.ip; }
	public long getMeetingNo(){ return this.meetingNo; }
	public String getResult(){ return this.result; }
	public String getSendTime(){ return this.sendTime; }

	public void setDeviceName(String deviceName){ this.DeviceName = deviceName; }
	public void setDeviceType(int deviceType){ this.deviceType = deviceType; }
	public void setIp(String ip){ this.ip = ip; }
	public void setMeetingNo(long meetingNo){ this.meetingNo = meetingNo; }
	public void setResult(String result){ this.result = result; }
	public void setSendTime(String sendTime){ this.sendTime = sendTime; }
}
