/*
 * Carries one app as the server sends it, with a copy constructor that duplicates every field.
 * Apps order by their float sort value but are equal by id only, so sorting and de-duplicating
 * work on different fields.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

/**
 * An app of the work platform as the server lists it (messages 1901 and 1904). type is 1 for a
 * native app, 2 for an H5 app and 3 for a service number; isAttend is 1 when the app is on the
 * work bench.
 */
@NotProguard
public class AppDTO implements Comparable<AppDTO> {
	/**
	 * The id alone decides equals and hashCode.
	 */
	private String id;
	private String name;
	private String logo;
	private int type;
	private int isAttend;
	private String packageName;
	private String ftpUrl;
	private String paramList;
	/**
	 * The only field with a non-zero default: a new app starts with "0" here, and the copy
	 * constructor keeps whatever the source holds.
	 */
	private String paramFlag = "0";
	private int preset;
	private int isSystemApp;
	private String isFreeLogin;
	/**
	 * A float, so a value can sit between two others (1.5 between 1 and 2) without renumbering.
	 */
	private float sort;
	private String token;
	private String securityKey;
	private String personalize;
	private int isCancelAttention;
	private String description;
	private int isThird;
	private int hideIcon;

	/**
	 * Leaves every field at its Java default except paramFlag.
	 */
	public AppDTO() {
	}

	/** Copies every field of another app. */
	public AppDTO(AppDTO dto) {
		// All twenty fields are assigned, primitives by value and Strings by reference, which is
		// enough because Strings cannot change. A new field added to the class must also be added
		// here, or copies lose it.
		this.id = dto.id;
		this.name = dto.name;
		this.logo = dto.logo;
		this.type = dto.type;
		this.isAttend = dto.isAttend;
		this.packageName = dto.packageName;
		this.ftpUrl = dto.ftpUrl;
		this.paramList = dto.paramList;
		this.paramFlag = dto.paramFlag;
		this.preset = dto.preset;
		this.isSystemApp = dto.isSystemApp;
		this.isFreeLogin = dto.isFreeLogin;
		this.sort = dto.sort;
		this.token = dto.token;
		this.securityKey = dto.securityKey;
		this.personalize = dto.personalize;
		this.isCancelAttention = dto.isCancelAttention;
		this.description = dto.description;
		this.isThird = dto.isThird;
		this.hideIcon = dto.hideIcon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsAttend() {
		return isAttend;
	}

	public void setIsAttend(int isAttend) {
		this.isAttend = isAttend;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getFtpUrl() {
		return ftpUrl;
	}

	public void setFtpUrl(String ftpUrl) {
		this.ftpUrl = ftpUrl;
	}

	public String getParamList() {
		return paramList;
	}

	public void setParamList(String paramList) {
		this.paramList = paramList;
	}

	public String getParamFlag() {
		return paramFlag;
	}

	public void setParamFlag(String paramFlag) {
		this.paramFlag = paramFlag;
	}

	public int getPreset() {
		return preset;
	}

	public void setPreset(int preset) {
		this.preset = preset;
	}

	public int getIsSystemApp() {
		return isSystemApp;
	}

	public void setIsSystemApp(int isSystemApp) {
		this.isSystemApp = isSystemApp;
	}

	public String getIsFreeLogin() {
		return isFreeLogin;
	}

	public void setIsFreeLogin(String isFreeLogin) {
		this.isFreeLogin = isFreeLogin;
	}

	public float getSort() {
		return sort;
	}

	public void setSort(float sort) {
		this.sort = sort;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSecurityKey() {
		return securityKey;
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public String getPersonalize() {
		return personalize;
	}

	public void setPersonalize(String personalize) {
		this.personalize = personalize;
	}

	public int getIsCancelAttention() {
		return isCancelAttention;
	}

	public void setIsCancelAttention(int isCancelAttention) {
		this.isCancelAttention = isCancelAttention;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIsThird() {
		return isThird;
	}

	public void setIsThird(int isThird) {
		this.isThird = isThird;
	}

	/** 1 hides the app from the bench. */
	public int isHideIcon() {
		return hideIcon;
	}

	public void setHideIcon(int hideIcon) {
		this.hideIcon = hideIcon;
	}

	/** Apps are ordered by sort, lowest first. */
	@Override
	public int compareTo(AppDTO another) {
		// Float.compare gives sort 1.5 against 2 a result of -1, so the smaller sort comes first.
		// Equal sort values give 0 even for different ids, so this order and equals can disagree.
		return Float.compare(sort, another.sort);
	}

	/** Two entries are the same app when their ids match. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppDTO)) {
			return false;
		}
		// Both ids null counts as equal; an id set on one side only is not.
		return id == null ? ((AppDTO) o).id == null : id.equals(((AppDTO) o).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps hashCode in line with equals.
		return id == null ? 0 : id.hashCode();
	}
}
