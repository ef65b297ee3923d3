/*
 * A serializable data holder for one listing: name, address, web links, coordinates, catalog ids,
 * and lists of phones and services, each with a getter and setter. toString builds a one-line
 * summary from some of these fields, using the first phone's number and the catalog ids joined by
 * catalogIdsString.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class NumberEntity implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized with the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 4316763226940319803L; 
	
	private String pageId, name, address, website, dataFrom, path, type, weibo, coupon, groupon;
	private String telephone, distance, logo,banner;
	private String[] catalogIds;// 分类编码
	/**
	 * Coordinates are kept as strings, exactly as they were set, with no numeric parsing.
	 */
	private String latitude, longitude;
	private ArrayList<PhonesEntity> phones;
	private ArrayList<ServiceEntity> services;
	private String data;

	/**
	 * Joins the given array, not the catalogIds field, by adding a comma after every element,
	 * trailing one included: {"a","b"} gives "a,b,". A null or empty array gives "".
	 */
	public String catalogIdsString(String[] id){
		String value="";
		if(id!=null&&id.length>0){
			for(int i=0;i<id.length;i++){
				value+=id[i]+",";
			}
		}
		return value;
	}
	
	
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

	public ArrayList<PhonesEntity> getPhones() {
		return phones;
	}

	public ArrayList<ServiceEntity> getServices() {
		return services;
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

	public void setPhones(ArrayList<PhonesEntity> phones) {
		this.phones = phones;
	}

	public void setServices(ArrayList<ServiceEntity> services) {
		this.services = services;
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


	@Override
	public final String toString() {
		// Uses the first phone's number, or "" when the list is null, empty or starts with a null
		// entry, so toString never dereferences a missing phone.
		String number = phones != null && phones.size() > 0 && phones.get(0) != null ? phones.get(0).getPhone() : "";
		// Address, coordinates, services and the link fields other than website are left out of
		// the summary.
		return "NumberEntity [pageId=" + pageId
				+ ", catalogids=" + catalogIdsString(catalogIds) + ", name=" + name + ", number=" + number
				+ ", dataFrom=" + dataFrom + ", path=" + path + ", logo=" + logo
				+ ", type=" + type + ", website=" + website + ", pageId="
				+ pageId + "]";
	}

}
