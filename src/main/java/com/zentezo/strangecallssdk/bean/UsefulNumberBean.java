/*
 * Serializable record for one listed entry: its page id, catalog ids, name, a list of PhonesBean
 * entries, telephone, type, distance, address, location and web details, held as plain fields with
 * getters and setters. toString summarizes the entry, taking its number from the first element of
 * the phones list and its catalog ids from catalogIdsString.
 */
package com.zentezo.strangecallssdk.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UsefulNumberBean implements Serializable {

	
	/**
	 * Fixed so serialized entries stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 4316763226940319803L;

	private String pageId;
	private String[] catalogIds;
	private String name;
	/**
	 * Only the first element's phone appears in toString.
	 */
	private ArrayList<PhonesBean> phones;
	private String telephone;
	private String type;
	private String distance;//离手机的距离
	private String address;
	private String dataFrom;
	private String path;
	private String logo;
	
	private String website;
	private String weibo;
	private String data;
	/**
	 * Latitude and longitude are held as text, not numbers.
	 */
	private String latitude;
	private String longitude;
	private String groupon;
	private String coupon;
	private String banner;
	public String getAddress() {
		return address;
	}
	public String getBanner() {
		return banner;
	}
	public String[] getCatalogIds() {
		return catalogIds;
	}
	public String getCoupon() {
		return coupon;
	}
	public String getData() {
		return data;
	}
	public String getDataFrom() {
		return dataFrom;
	}
	public String getDistance() {
		return distance;
	}
	public String getGroupon() {
		return groupon;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLogo() {
		return logo;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getName() {
		return name;
	}
	public String getPageId() {
		return pageId;
	}
	public String getPath() {
		return path;
	}
	public ArrayList<PhonesBean> getPhones() {
		return phones;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getType() {
		return type;
	}
	public String getWebsite() {
		return website;
	}
	public String getWeibo() {
		return weibo;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}
	public void setCatalogIds(String[] catalogIds) {
		this.catalogIds = catalogIds;
	}
	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
	public void setData(String data) {
		this.data = data;
	}
	public void setDataFrom(String dataFrom) {
		this.dataFrom = dataFrom;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setGroupon(String groupon) {
		this.groupon = groupon;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setPhones(ArrayList<PhonesBean> phones) {
		this.phones = phones;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
	
	/**
	 * Joins the given array, not the catalogIds field, with a comma after every element, so
	 * {"a","b"} gives "a,b," and an empty array gives ""; a null array throws NullPointerException
	 * on the length check.
	 */
	public String catalogIdsString(String[] catalogids ){
		String ids = "";
		if(catalogids.length>0){
			for(int i =0 ; i<catalogids.length ;i++){
				ids = ids + catalogids[i] + ",";
			}
		}
		return ids;
	}

	@Override
	public String toString() {
		String num = "";
		// num stays "" when phones is null or empty, or its first element is null.
		if(phones != null && phones.size() > 0){
			if(phones.get(0) != null)
			num = phones.get(0).getPhone();
		}
		// catalogIds may be unset, in which case it shows as null like the other fields.
		return "NumberEntity [pageId=" + pageId + ", catalogids=" + (catalogIds == null ? null : catalogIdsString(catalogIds)) + ", name="
				+ name + ", number=" + num + ", dataFrom=" + dataFrom
				+ ", path=" + path + ", logo=" + logo + ", type=" + type
				+ ", website=" + website +  ", pageId=" + pageId + "]";
	}
	
}
