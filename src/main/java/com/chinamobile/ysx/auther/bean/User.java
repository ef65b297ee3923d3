/*
 * A Serializable holder for a user's identity and credential strings (ApiTicket, EnterpriseId,
 * ZhumuId, UserToken, IMId, UserId, UserName, Email and PMI), with a toString that joins all of
 * them. serialVersionUID is fixed at 1L, so the stream identifier does not change when the class
 * is recompiled.
 */
package com.chinamobile.ysx.auther.bean;

import java.io.Serializable;

public class User implements Serializable{
	private static final long	serialVersionUID	= 1L;
	private String		ApiTicket;
	private String		EnterpriseId;
	private String		ZhumuId;
	private String		UserToken;
	private String		IMId;
	private String		UserId;
	private String		UserName;
	private String		Email;
	
	private String	PMI;

	/**
	 * Both PMI accessors are private, so code outside this class can reach PMI only through
	 * toString output or reflection.
	 */
	private String getPMI(){
		return PMI;
	}

	private void setPMI(String PMI){
		this.PMI = PMI;
	}

	public String getApiTicket() {
		return ApiTicket;
	}

	public String getEmail() {
		return Email;
	}

	public String getEnterpriseId() {
		return EnterpriseId;
	}

	public String getIMId() {
		return IMId;
	}

	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getUserToken() {
		return UserToken;
	}
	
	public String getZhumuId() {
		return ZhumuId;
	}

	public void setApiTicket(String ApiTicket) {
		this.ApiTicket = ApiTicket;
	}

	public void setEmail(String Email) {
		this.Email = Email;
	}

	public void setEnterpriseId(String EnterpriseId) {
		this.EnterpriseId = EnterpriseId;
	}

	public void setIMId(String IMId) {
		this.IMId = IMId;
	}

	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public void setZhumuId(String ZhumuId){
		this.ZhumuId = ZhumuId;
	}

	/**
	 * The parameter named Token is stored in UserToken, and getUserToken reads it back.
	 */
	public void setUserToken(String Token) {
		this.UserToken = Token;
	}

	@Override
	public String toString() {
		// Joins every field, PMI included, each with its own label and two leading spaces. A null
		// field prints as "null", so an unset ApiTicket gives "  ApiTicket:null,
		// EnterpriseId:...".
		return "  ApiTicket:" + ApiTicket + ",  EnterpriseId:" + EnterpriseId + ",  ZhumuId:" + ZhumuId +
				",  UserToken:" + UserToken + ",  IMId:" +
				IMId + ",  UserName:" + UserName + "，" +
				"  PMI:" + PMI + ",  UserId:" +
				UserId + ",  Email:" + Email;
	}
}
