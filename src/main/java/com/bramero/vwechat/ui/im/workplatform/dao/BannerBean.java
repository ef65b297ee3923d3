/*
 * Holds one banner's id, picture, link URL, display name and sort value, each with a getter and a
 * setter that read or write the matching field directly.
 */
package com.bramero.vwechat.ui.im.workplatform.dao;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class BannerBean {
	private String bannerId;
	private String bannerPic;
	private String bannerUrl;
	private String bannerName;
	private long bannerSort;

	public String getBannerId() {
		return bannerId;
	}

	public String getBannerName() {
		return bannerName;
	}

	public String getBannerPic() {
		return bannerPic;
	}

	/**
	 * The field is a primitive long, so it is boxed into a Long here and is never null; an unset
	 * sort value reads as 0.
	 */
	public Long getBannerSort() {
		return bannerSort;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public void setBannerName(String bannerName) {
		this.bannerName = bannerName;
	}

	public void setBannerPic(String bannerPic) {
		this.bannerPic = bannerPic;
	}

	public void setBannerSort(long bannerSort) {
		this.bannerSort = bannerSort;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
}
