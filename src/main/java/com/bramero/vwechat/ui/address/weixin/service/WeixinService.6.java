package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.migushanpao.SPWeixinInfo;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Read helpers for the contact tables in the app's SQLCipher database. Every method opens its own
 * cursor and hands it to closeDB in a finally block. The database argument is always null, so only
 * the cursor is passed back.
 */
@NBSInstrumented
@NotProguard
public class WeixinService
{

	/**
	 * 查询当前登录号码在各单位的角色
	 */
	public List<WeixinInfo> getRoles()
	{
		List<WeixinInfo> weixinList = new ArrayList<WeixinInfo>();
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		Cursor cur = null ;
		try
		{
			StringBuilder buffer = new StringBuilder();
			buffer.append("SELECT roleAuth,corpId,id FROM member_info where telNum = ?");
			
			// There is no catch here, so query errors reach the caller. The cursor is still
			// closed. A number with no member rows gives an empty list.
			cur = db.rawQuery(buffer.toString(),new String[]{LoginUtil.getLN()});
			
			WeixinInfo	weixin = null;
			
			while (cur.moveToNext())
			{
				weixin = new WeixinInfo();
				weixin.setRoleAuth(cur.getInt(0));
				weixin.setCorpId(cur.getString(1));
				weixin.setId(cur.getString(2));
				weixinList.add(weixin);
			}
		}
		finally
		{
			closeDB(cur, null);
		}
		return weixinList;
	}




	public SPWeixinInfo getSPMemberInfoDetail(String memberId, Context context)
	{
		List<SPWeixinInfo> list = new ArrayList<SPWeixinInfo>();
		SPWeixinInfo weixin = null;

		String sql = "SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,e.partName,m.avatar,m.orgNum,m.clique,reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,m.corpId,m.activation,m.sex," +
				"m.sort" + newCheckColoum(false, true) + " from member_info m inner join enterprise_info e on e.id = m.orgNum where m.id=?";
		Cursor cur = null;
		try
		{
			cur = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[]{memberId});
			while (cur.moveToNext())
			{
				weixin = new SPWeixinInfo();
				weixin.setId(cur.getString(0));
				weixin.setTelNum(StringUtils.defaultIfEmpty(cur.getString(1)));
				weixin.setMemberName(StringUtils.defaultIfEmpty(cur.getString(2)));
				weixin.setShortNum(StringUtils.defaultIfEmpty(cur.getString(3)));
				weixin.setJobNum(StringUtils.defaultIfEmpty(cur.getString(4)));
				weixin.setEmail(StringUtils.defaultIfEmpty(cur.getString(5)));
				weixin.setDuty(StringUtils.defaultIfEmpty(cur.getString(6)));
				weixin.setPartName(StringUtils.defaultIfEmpty(cur.getString(7)));
				weixin.setAvatar(StringUtils.defaultIfEmpty(cur.getString(8)));
				weixin.setType(1);
				weixin.setOrgNum(StringUtils.defaultIfEmpty(cur.getString(9)));
				weixin.setClique(StringUtils.defaultIfEmpty(cur.getString(10)));
				weixin.setReserveField1(StringUtils.defaultIfEmpty(cur.getString(11))); // 自定义字段
				weixin.setReserveField2(StringUtils.defaultIfEmpty(cur.getString(12)));
				weixin.setReserveField3(StringUtils.defaultIfEmpty(cur.getString(13)));
				weixin.setReserveField4(StringUtils.defaultIfEmpty(cur.getString(14)));
				weixin.setReserveField5(StringUtils.defaultIfEmpty(cur.getString(15)));
				weixin.setReserveField6(StringUtils.defaultIfEmpty(cur.getString(16)));
				weixin.setReserveField7(StringUtils.defaultIfEmpty(cur.getString(17)));
				weixin.setReserveField8(StringUtils.defaultIfEmpty(cur.getString(18)));
				weixin.setReserveField9(StringUtils.defaultIfEmpty(cur.getString(19)));
				weixin.setReserveField10(StringUtils.defaultIfEmpty(cur.getString(20)));
				weixin.setCorpId(cur.getString(21));
				weixin.setActivation(cur.getString(22));
				weixin.setSex(cur.getString(23));

				weixin.setSort(cur.getInt(24));
				// The 24 has to match the index of m.sort, the last fixed column before the text
				// added by newCheckColoum. Inserting a fixed column means shifting both numbers.
				getLastColoum(weixin,cur,24,true);
				list.add(weixin);
				LoginUtil.putUserAvatar(weixin.getId(), weixin.getAvatar());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDB(cur,null);
		}

		// Only the first matching row is returned. If there are no rows, or the query throws, the
		// result is null. putUserAvatar still runs for every row that was read.
		if (list.size() == 0){
			return null;
		}else {
			return list.get(0);
		}
	}




	


	public BaseContactBean getSuperDept(String orgId)
	{
		BaseContactBean bean = new ContactDeptBean();
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		Cursor cur = null;
		try
		{
			// The subquery finds the orgNum of orgId, and the outer query returns the row whose id
			// equals it. The result is that row's id and name.
			cur = db.rawQuery("Select a.id,a.partName from enterprise_info a,(select orgNum from enterprise_info where id = ?)b where a.id = b.orgNum ",
					new String[]{orgId});
			if (cur.moveToFirst())
			{
				bean.setId(cur.getString(0));
				bean.setName(cur.getString(1));
			}
		}
		finally
		{
			closeDB(cur, null);
		}
		// Even when no parent row exists, a ContactDeptBean comes back with id and name never set,
		// not null.
		return bean;
	}

	/**
	 * 查询单位下未激活的人员
	 * @param orgNum 单位ID
	 */
	public List<WeixinInfo> getUnactivationWeixinInfoByOrgNum(String orgNum) {
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		Cursor cur = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId");
			buffer.append(newCheckColoum(true, false) + " from member_info m where 1 = 1");
			//查询未激活通讯录人员时,只返回当前单位未激活的人
			buffer.append(" and corpId = ?");
			buffer.append(" and m.orgNum = ?");
			// A NULL activation never satisfies the comparison, so members with no activation
			// value are left out just like activated ones.
			buffer.append(" and m.activation <> 1 and m.activation is not null ");
			buffer.append(" order by m.sort limit 100 offset 0");
			cur = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(buffer.toString(),
					new String[]{LoginUtil.getCorpID(), orgNum});
			WeixinInfo weixin = null;
			while (cur.moveToNext()) {
				weixin = new WeixinInfo();

				// Cursor indexes follow the SELECT list order, not the setter order. Column 8
				// (m.sex) is selected but never read. The 14 passed to getLastColoum is the
				// position of m.corpId, the last fixed column before the appended ones.
				weixin.setId(cur.getString(0));
				weixin.setTelNum(StringUtils.defaultIfEmpty(cur.getString(1)));
				weixin.setMemberName(StringUtils.defaultIfEmpty(cur.getString(3)));
				weixin.setShortNum(StringUtils.defaultIfEmpty(cur.getString(4)));
				weixin.setSpell(StringUtils.defaultIfEmpty(cur.getString(5)));
				weixin.setFirstSpell(StringUtils.defaultIfEmpty(cur.getString(6)));
				weixin.setJobNum(StringUtils.defaultIfEmpty(cur.getString(11)));
				weixin.setEmail(StringUtils.defaultIfEmpty(cur.getString(9)));
				weixin.setDuty(StringUtils.defaultIfEmpty(cur.getString(7)));
				weixin.setPartName(StringUtils.defaultIfEmpty(cur.getString(2)));
				weixin.setParentId(cur.getString(10));
				weixin.setAvatar(StringUtils.defaultIfEmpty(cur.getString(12)));
				weixin.setActivation(StringUtils.defaultIfEmpty(cur.getString(13)));
				weixin.setCorpId(StringUtils.defaultIfEmpty(cur.getString(14)));

				weixin.setType(1);
				getLastColoum(weixin,cur,14,false);
				// Only rows that pass both visible and a getRuleInfo result of 0 are kept. Because
				// filtering happens after the LIMIT 100, the list can hold fewer than 100 entries
				// even when more inactive members exist.
				if (visible(weixin) && LoginUtil.getRuleInfo(weixin.getCorpId(), weixin.getRoleAuth(), weixin.getVisitAuth(), weixin) == 0) {
					list.add(weixin);
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDB(cur,null);
		}
		return list;

	}

	public List<WeixinInfo> getWeixinAdressByDuanhaoByGao(String duanhao, String isOhter, String corpId, Context context)
	{
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		Cursor cur = null;
		try {
			StringBuilder buffer = new StringBuilder();
			buffer.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.orgNum,m.clique");
			buffer.append(newCheckColoum(true, true)
					+ " from VIEW_MEMBER_ENTERPRISE m where m.shortNum=? and m.clique=? and corpId=?");
			// Parameters bind in the order they appear: duanhao to shortNum, isOhter to clique,
			// corpId to corpId. After an exception, rows already added are still returned.
			cur = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(buffer.toString(), new String[]{duanhao, isOhter, corpId});
			WeixinInfo weixin = null;
			while (cur.moveToNext())
			{
				weixin = new WeixinInfo();
				weixin.setId(cur.getString(0));
				weixin.setTelNum(StringUtils.defaultIfEmpty(cur.getString(1)));
				weixin.setMemberName(StringUtils.defaultIfEmpty(cur.getString(3)));
				weixin.setShortNum(StringUtils.defaultIfEmpty(cur.getString(4)));
				weixin.setJobNum(StringUtils.defaultIfEmpty(cur.getString(10)));
				weixin.setEmail(StringUtils.defaultIfEmpty(cur.getString(9)));
				weixin.setDuty(StringUtils.defaultIfEmpty(cur.getString(7)));
				weixin.setPartName(StringUtils.defaultIfEmpty(cur.getString(2)));
				weixin.setAvatar(StringUtils.defaultIfEmpty(cur.getString(11)));
				weixin.setType(1);
				weixin.setOrgNum(StringUtils.defaultIfEmpty(cur.getString(12)));
				weixin.setClique(StringUtils.defaultIfEmpty(cur.getString(13)));
				getLastColoum(weixin,cur,13,true);
				list.add(weixin);
			}
		}catch (Exception e) {
			LogFileUtil.getInstance().writePhoneLog("来电话信息获取异常："+e.getMessage());
			e.printStackTrace();
		}finally{
			closeDB(cur, null);
		}

		return list;

	}



	public List<WeixinInfo> getWeixinAdressByEnterId(String thisorgNum, Context context)
	{
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		Cursor cur = null;
		try
		{
			StringBuilder buffer = new StringBuilder();
			// Member rows (type 1) and enterprise_info rows (type 0) go into this list first. They
			// reach the result only at the end, so any exception returns an empty list.
			List<WeixinInfo> memberWeixinInfoList = new ArrayList<WeixinInfo>();
			buffer.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId,m.sort");
			buffer.append(newCheckColoum(true, false)
					+ " from member_info m where m.orgNum=?" + " order by m.sort");
			cur = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(buffer.toString(), new String[]{thisorgNum});
			WeixinInfo weixin = null;
			while (cur.moveToNext())
			{
				weixin = new WeixinInfo();
				weixin.setId(cur.getString(0));
				weixin.setType(1);
				weixin.setTelNum(StringUtils.defaultIfEmpty(cur.getString(1)));
				weixin.setPartName(StringUtils.defaultIfEmpty(cur.getString(2)));
				weixin.setMemberName(StringUtils.defaultIfEmpty(cur.getString(3)));
				weixin.setShortNum(StringUtils.defaultIfEmpty(cur.getString(4)));
				weixin.setSpell(StringUtils.defaultIfEmpty(cur.getString(5)));
				weixin.setFirstSpell(StringUtils.defaultIfEmpty(cur.getString(6)));
				weixin.setDuty(StringUtils.defaultIfEmpty(cur.getString(7)));
				weixin.setEmail(StringUtils.defaultIfEmpty(cur.getString(9)));
				weixin.setParentId(cur.getString(10));
				weixin.setJobNum(StringUtils.defaultIfEmpty(cur.getString(11)));
				weixin.setAvatar(StringUtils.defaultIfEmpty(cur.getString(12)));
				weixin.setActivation(StringUtils.defaultIfEmpty(cur.getString(13)));
				weixin.setCorpId(StringUtils.defaultIfEmpty(cur.getString(14)));
				try {
					// If reading sort or the appended columns fails, sort and both auth values
					// fall back to 0. The row still goes through visible instead of ending the
					// whole query.
					weixin.setSort(cur.getInt(15));
					getLastColoum(weixin,cur,15,false);
				} catch (Exception e) {
					weixin.setSort(0L);
					weixin.setRoleAuth(0);
					weixin.setVisitAuth(0);
					LogFileUtil.getInstance().writeAddressLog("查人崩溃" + e.getMessage());
				}
				if (visible(weixin))
				{
					memberWeixinInfoList.add(weixin);
				}
			}
			// The member cursor is closed here because cur is reassigned to the department query
			// next. The finally block then closes only that second cursor.
			closeDB(cur,null);
			
			String paramName = newCheckEnterpriseInfo(context);
			// The builder is cleared so the member SQL is not prepended to the department query.
			buffer.setLength(0);
			buffer.append("SELECT id,orgNum,partName,corpId,sort"
					+ paramName
					+ " FROM enterprise_info "
					+ " where orgNum=?" + " order by sort");
			cur = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(buffer.toString(), new String[]{thisorgNum});
			
			while (cur.moveToNext())
			{
				weixin = new WeixinInfo();
				weixin.setId(cur.getString(0));
				weixin.setParentId(cur.getString(1));
				weixin.setType(0);
				weixin.setMemberName(cur.getString(2));
				weixin.setCorpId(cur.getString(3));
				weixin.setSort(cur.getInt(4));
				
				getLastEnterpriseInfo(weixin, cur, 3);
				
				memberWeixinInfoList.add(weixin);
			}
			// In the result, members come first in m.sort order, followed by departments in sort
			// order.
			list.addAll(memberWeixinInfoList);
		}catch (Exception e) {
			LogFileUtil.getInstance().writeAddressLog("查询崩溃（人员和部门）" + e.getMessage());
			e.printStackTrace();
		}finally{
			closeDB(cur,null);
		}
		return list;
	}
	
	
	public List<WeixinInfo> getWeixinAdressByEnterId2(String thisorgNum)
	{
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		Cursor cur = null;
		try
		{
			StringBuilder buffer = new StringBuilder();

			buffer.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId,m.sort");
			buffer.append(newCheckColoum(true, false)
					+ " from member_info m where m.orgNum=?" + " order by m.sort");
			cur = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(buffer.toString(), new String[]{thisorgNum});
			WeixinInfo weixin = null;
			while (cur.moveToNext())
			{
				weixin = new WeixinInfo();
				weixin.setId(cur.getString(0));
				weixin.setType(1);
				weixin.setTelNum(StringUtils.defaultIfEmpty(cur.getString(1)));
				weixin.setPartName(StringUtils.defaultIfEmpty(cur.getString(2)));
				weixin.setMemberName(StringUtils.defaultIfEmpty(cur.getString(3)));
				weixin.setShortNum(StringUtils.defaultIfEmpty(cur.getString(4)));
				weixin.setSpell(StringUtils.defaultIfEmpty(cur.getString(5)));
				weixin.setFirstSpell(StringUtils.defaultIfEmpty(cur.getString(6)));
				weixin.setDuty(StringUtils.defaultIfEmpty(cur.getString(7)));
				weixin.setEmail(StringUtils.defaultIfEmpty(cur.getString(9)));
				weixin.setParentId(cur.getString(10));
				weixin.setJobNum(StringUtils.defaultIfEmpty(cur.getString(11)));
				weixin.setAvatar(StringUtils.defaultIfEmpty(cur.getString(12)));
				weixin.setActivation(StringUtils.defaultIfEmpty(cur.getString(13)));
				weixin.setCorpId(StringUtils.defaultIfEmpty(cur.getString(14)));
				// Unlike getWeixinAdressByEnterId, this read has no fallback. A failure here ends
				// the loop, and only the members collected so far are returned.
				weixin.setSort(cur.getInt(15));
				getLastColoum(weixin,cur,15,false);
				if (visible(weixin))
				{
					list.add(weixin);
				}
			}
			closeDB(cur,null);
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDB(cur,null);
		}
		return list;
	}
}
