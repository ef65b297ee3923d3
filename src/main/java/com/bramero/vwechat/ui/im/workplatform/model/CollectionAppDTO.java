/*
 * Data holder for a work-platform app entry. It extends AppDTO with showType, workType, status, a
 * customized flag, version, four public image strings, an int local image value and a creation
 * time. The constructors build it from a name, an image int and an id with type 0; from an id
 * alone; from a showType alone or with a sort value; or from an existing AppDTO.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class CollectionAppDTO extends AppDTO {

	/**
	 * 定制app
	 */
	public static final int CUSTOMIZED_CUSTOMER = 1;
	private int customized;
	private int status;
	private boolean isShowDel = false;	
	/**
	 * Defaults to 1. Only the two constructors that take a type change it.
	 */
	private int showType = 1;
	private int workType;
	private String version;
	private String squareMenuVos;
	/**
	 * An int, unlike the String image fields; the three-argument constructor fills it from its img
	 * argument.
	 */
	private int imgUrlLocal;
	private String publicImage1,publicImage2,publicImage3,publicImage4;
	private long createTime;
	private int securityTelNum;

    public CollectionAppDTO() {
    }

	public long getCreateTime() {
		return createTime;
	}

	public int getCustomized() {
		return customized;
	}

	public int getImgUrlLocal() {
		return imgUrlLocal;
	}

	public String getPublicImage1() {
		return publicImage1;
	}

	public String getPublicImage2() {
		return publicImage2;
	}

	public String getPublicImage3() {
		return publicImage3;
	}

	public String getPublicImage4() {
		return publicImage4;
	}

	public int getSecurityTelNum() {
		return securityTelNum;
	}

	public int getShowType() {
		return showType;
	}

	public String getSquareMenuVos() {
		return squareMenuVos;
	}

	public int getStatus() {
		return status;
	}

	public String getVersion() {
		return version;
	}

	public int getWorkType() {
		return workType;
	}

	public boolean isShowDel() {
		return isShowDel;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCustomized(int customized) {
		this.customized = customized;
	}

	public void setImgUrlLocal(int imgUrlLocal) {
		this.imgUrlLocal = imgUrlLocal;
	}

	public void setIsShowDel(boolean isShowDel) {
		this.isShowDel = isShowDel;
	}

	public void setPublicImage1(String publicImage1) {
		this.publicImage1 = publicImage1;
	}

	public void setPublicImage2(String publicImage2) {
		this.publicImage2 = publicImage2;
	}

	public void setPublicImage3(String publicImage3) {
		this.publicImage3 = publicImage3;
	}

	public void setPublicImage4(String publicImage4) {
		this.publicImage4 = publicImage4;
	}

	public void setSecurityTelNum(int securityTelNum) {
		this.securityTelNum = securityTelNum;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public void setSquareMenuVos(String squareMenuVos) {
		this.squareMenuVos = squareMenuVos;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setWorkType(int workType) {
		this.workType = workType;
	}

	/**
	 * Sets the name, id and type 0 on the AppDTO side and the image int here. Every other field
	 * keeps its default.
	 */
	public CollectionAppDTO(String str, int img, String id) {
		setName(str);
		setImgUrlLocal(img);
		setId(id);
		setType(0);
	}

	public CollectionAppDTO(String id) {
		setId(id);
	}

	public CollectionAppDTO(int type) {
		this.showType = type;
	}

	/**
	 * Copies the parent's fields through AppDTO's constructor. The fields declared here keep their
	 * defaults, so showType is 1 and isShowDel is false.
	 */
	public CollectionAppDTO(AppDTO dto) {
		super(dto);
	}

	/**
	 * The sort value is stored on the AppDTO side through setSort; only showType is set here.
	 */
	public CollectionAppDTO(int type, float sort) {
		this.showType = type;
		setSort(sort);
	}



}
