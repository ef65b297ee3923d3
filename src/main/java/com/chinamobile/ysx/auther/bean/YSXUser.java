/*
 * A Serializable user profile: UserName, UserId and Email, the Token, ApiTicket, IMId and IMPwd
 * values, PMI, EnterpriseId, ZhumuId, an int Expires, a trial flag and a HaveContacts string. Each
 * field is reached only through its getter and setter, which copy values in and out with no
 * checks.
 */
package com.chinamobile.ysx.auther.bean;

import java.io.Serializable;

public class YSXUser implements Serializable {
	/**
	 * 用户名
	 */
	private String UserName;
	/**
	 * 用户ID
	 */
	private String UserId;
	/**
	 * 邮箱
	 */
	private String Email;
	/**
	 * Token
	 */
	private String Token;
	/**
	 * Api 调用凭证
	 */
	private String ApiTicket;
	/**
	 * IM Id
	 */
	private String IMId;
	/**
	 * IM Pwd
	 */
	private String IMPwd;
	/**
	 * 个人会议 ID
	 */
	private String PMI;
	/**
	 * 用户所属企业Id
	 */
	private String EnterpriseId;
	/**
	 * Zhumu Id
	 */
	private String ZhumuId;
	/**
	 * 过期时间
	 */
	private int Expires;
	/**
	 * 是否试用版
	 */
	private boolean IsTrial;

	/**
	 * Kept as a String, not a boolean, so callers compare its text instead of testing it as a
	 * flag; it is null until setHaveContacts is called.
	 */
	private String		HaveContacts;
	
	public String getApiTicket() {
		return ApiTicket;
	}
	
	public String getEmail() {
		return Email;
	}
	
	public String getEnterpriseId() {
		return EnterpriseId;
	}
	
	/**
	 * Returns 0 until setExpires is called, because int fields default to zero.
	 */
	public int getExpires() {
		return Expires;
	}
	
	public String getIMId() {
		return IMId;
	}
	
	public String getIMPwd() {
		return IMPwd;
	}
	
	public String getPMI() {
		return PMI;
	}
	
	public String getToken() {
		return Token;
	}
	
	public String getUserId() {
		return UserId;
	}
	
	public String getUserName() {
		return UserName;
	}
	public String getHaveContacts() {
		return HaveContacts;
	}
	
	public String getZhumuId() {
		return ZhumuId;
	}
	
	/**
	 * The accessors for IsTrial drop the Is prefix: isTrial reads the field and setTrial writes
	 * it, so bean introspection sees a property named trial.
	 */
	public boolean isTrial() {
		return IsTrial;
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
	
	public void setExpires(int Expires) {
		this.Expires = Expires;
	}
	
	public void setIMId(String IMId) {
		this.IMId = IMId;
	}
	
	public void setIMPwd(String IMPwd) {
		this.IMPwd = IMPwd;
	}
	
	public void setPMI(String PMI) {
		this.PMI = PMI;
	}
	
	public void setToken(String Token) {
		this.Token = Token;
	}
	
	public void setTrial(boolean isTrial) {
		IsTrial = isTrial;
	}
	
	public void setUserId(String UserId) {
		this.UserId = UserId;
	}

	public void setHaveContacts(String HaveContacts){
		this.HaveContacts = HaveContacts;
	}
	
	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	
	public void setZhumuId(String ZhumuId) {
		this.ZhumuId = ZhumuId;
	}
}
