/*
 * A singleton that looks up display names by phone number and head info by member id through
 * WeixinService, and caches the results in two insertion-ordered maps. Each lookup checks its
 * cache first. On a miss, it trims that cache if it holds more than 200 entries, then queries the
 * service. Only non-null results are stored, and for names only non-empty ones, so a miss is
 * queried again on every call. clearCache empties both maps.
 */
package com.bramero.vwechat.managecompany.model.impl;

import com.bramero.vwechat.managecompany.bean.HeadNameInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 头像逻辑
 * 
 *
 */
public class HeadNameModel {
	
	private static HeadNameModel instance = new HeadNameModel();
	
	private LinkedHashMap<String, String> nameCache = new LinkedHashMap<String, String>();
	
	private LinkedHashMap<String, HeadNameInfo> infoCache = new LinkedHashMap<String, HeadNameInfo>();
	
	private WeixinService weixinService = new WeixinService();
	
	/**
	 * 移除最早加入的最多50条缓存
	 */
	private void trimCache(LinkedHashMap<String, ?> cache) {
		// Only the trimming runs under the instance lock. Lookups and puts happen outside it.
		synchronized (this) {
			Set<String> keys = cache.keySet();
			int index = 0;
			// Keys are collected first and removed afterwards, because removing while iterating
			// the key set would throw ConcurrentModificationException. Iteration follows insertion
			// order, so the oldest 50 are dropped.
			List<String> trimKeys = new ArrayList<String>();
			for (String k : keys) {
				trimKeys.add(k);
				if (++ index >= 50) {
					break;
				}
			}
			for (String k: trimKeys) {
				cache.remove(k);
			}
		}
	}
	
	public HeadNameInfo getInfoByMemberId(String memberId) {
		HeadNameInfo headInfo = infoCache.get(memberId);
		if (headInfo == null) {
			// For example, with 201 entries, trimming leaves 151.
			if (infoCache.size() > 200) {
				trimCache(infoCache);
			}
			headInfo = weixinService.getNameInfoByMemberId(memberId);
			if (headInfo != null) {
				infoCache.put(memberId, headInfo);
			}
		}
		return headInfo;
	}
	
	public String getNameByPhoneNum(String phoneNum) {
		String name = nameCache.get(phoneNum);
		if (name == null) {
			// Uses the same limit as the info cache: above 200 names, the 50 oldest are dropped
			// before the new lookup.
			if (nameCache.size() > 200) {
				trimCache(nameCache);
			}
			name = weixinService.getNameByCorpPhoneNum(phoneNum);
			if (!StringUtils.isEmpty(name)) {
				nameCache.put(phoneNum, name);
			}
		}
		return name;
	}
	
	public void clearCache() {
		nameCache.clear();
		infoCache.clear();
	}
	
	private HeadNameModel() {}
	
	public static HeadNameModel getInstance() {
		return instance;
	}
	
}
