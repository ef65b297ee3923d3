/*
 * Holds company info, a region list and a member-level list parsed from an
 * EnterpriseCertificateInfoBean passed in an Intent, and submits edited CompanyInfo through
 * RequestFactor with code 2501. loadFromIntent must run before the getters return data. Until
 * then, or when the extra is absent, they return null.
 */
package com.bramero.vwechat.managecompany.model.impl;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.managecompany.bean.CompanyInfo;
import com.bramero.vwechat.managecompany.bean.EnterpriseCertificateInfoBean;
import com.bramero.vwechat.managecompany.bean.MemberLevelBean;
import com.bramero.vwechat.managecompany.model.IEnterpriseInfoModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业信息模型实现
 * 
 */
public class EnterpriseInfoModel  implements IEnterpriseInfoModel{
	
	private CompanyInfo companyInfo;
	
	private List<String> regionList;
	
	private List<MemberLevelBean> memberLevelList;

	private IRequestListener listener;
	
	@Override
	public void submitInfo(CompanyInfo companyInfo) {
		RequestFactor.request(listener, companyInfo, "2501");
	}

	@Override
	public List<MemberLevelBean> getMemberLevelList() {
		return memberLevelList;
	}

	public CompanyInfo getCompanyInfo() {
		return companyInfo;
	}
	
	public void setListener(IRequestListener listener) {
		this.listener = listener;
	}
	
	@Override
	public List<String> getRegionList() {
		return regionList;
	}
	
	public void loadFromIntent(Intent intent) {
		try{
			// The extra is read under the key "info". Any exception, including bad JSON, is
			// printed and stops parsing, which leaves the later fields as they were.
			EnterpriseCertificateInfoBean bean = intent.getParcelableExtra("info");
			if(null != bean){
				String companyInfo = bean.getCorpPrefectInfo();
				if(StringUtils.isNotEmpty(companyInfo))
					this.companyInfo = JSON.parseObject(companyInfo, CompanyInfo.class);
				
				// Region info is parsed as a JSON array of strings. An empty string leaves
				// regionList untouched.
				if(StringUtils.isNotEmpty(bean.getRegionInfo()))
					regionList = JSON.parseArray(bean.getRegionInfo(), String.class);
				String mLevels = bean.getMemberLevel();
				// Unlike the other two fields, an empty level string still sets a list.
				if(StringUtils.isNotEmpty(mLevels)){
					memberLevelList = JSON.parseArray(mLevels, MemberLevelBean.class);
				}else{
					// 无人数规模数据时使用默认档位
					memberLevelList = new ArrayList<MemberLevelBean>();
					MemberLevelBean l = new MemberLevelBean();
					l.setId("1");
					l.setDesc("1-50人");
					memberLevelList.add(l);
				}
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
