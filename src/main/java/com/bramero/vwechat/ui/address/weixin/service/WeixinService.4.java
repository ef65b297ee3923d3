package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.address.weixin.model.MemberBasicModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-only lookups against the application's shared SQLite database. Every method closes its
 * cursor in finally and prints rather than rethrows exceptions, so a failed query yields the
 * default value ("", null or the rows read so far).
 */
@NBSInstrumented
@NotProguard
public class WeixinService {

	/**
	 * Returns null rather than an empty list for the case the first check rejects, unlike
	 * getMemberByIds. Blank ids are skipped when building the IN list.
	 */
	public List<WeixinInfo> getMemberInfoByIds(List<String> memberIds){
		if(Nulls.a(memberIds)){
			return null;
		}
		Cursor c = null;
		List<WeixinInfo> weixinList = new ArrayList<WeixinInfo>();
		StringBuilder ids = new StringBuilder();
		for (String memberId : memberIds) {
			if(!StringUtils.isEmpty(memberId)){				
				if(ids.length() > 0){
					ids.append(",");
				}
				// quotes are doubled so an id cannot break out of the SQL literal
				ids.append("'").append(memberId.replace("'", "''")).append("'");
			}
		}

		// Column order fixes the cursor indexes read below; adding or moving a column means
		// renumbering every getString call and the index passed to getLastColoum.
		String querySql = "SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,e.partName"
				+ ",m.avatar,m.orgNum,m.clique,reserveField1" +
              ",reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,m.corpId,m.activation,m.sex from member_info m" +
              " inner join enterprise_info e on e.id = m.orgNum where m.id in("
                + ids.toString() + ")";
		 try {
			 c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, null);
			 while (c.moveToNext()) {
				 WeixinInfo entity = new WeixinInfo();
				 entity.setId(c.getString(0));
				 entity.setTelNum(StringUtils.defaultIfEmpty(c.getString(1)));
				 entity.setMemberName(StringUtils.defaultIfEmpty(c.getString(2)));
				 entity.setShortNum(StringUtils.defaultIfEmpty(c.getString(3)));
				 entity.setJobNum(StringUtils.defaultIfEmpty(c.getString(4)));
				 entity.setEmail(StringUtils.defaultIfEmpty(c.getString(5)));
				 entity.setDuty(StringUtils.defaultIfEmpty(c.getString(6)));
				 entity.setPartName(StringUtils.defaultIfEmpty(c.getString(7)));
				 entity.setAvatar(StringUtils.defaultIfEmpty(c.getString(8)));
				 entity.setType(1);	
				 entity.setOrgNum(StringUtils.defaultIfEmpty(c.getString(9)));
				 entity.setClique(StringUtils.defaultIfEmpty(c.getString(10)));
				 entity.setReserveField1(StringUtils.defaultIfEmpty(c.getString(11)));
				 entity.setReserveField2(StringUtils.defaultIfEmpty(c.getString(12)));
				 entity.setReserveField3(StringUtils.defaultIfEmpty(c.getString(13)));
				 entity.setReserveField4(StringUtils.defaultIfEmpty(c.getString(14)));
				 entity.setReserveField5(StringUtils.defaultIfEmpty(c.getString(15)));
				 entity.setReserveField6(StringUtils.defaultIfEmpty(c.getString(16)));
				 entity.setReserveField7(StringUtils.defaultIfEmpty(c.getString(17)));
				 entity.setReserveField8(StringUtils.defaultIfEmpty(c.getString(18)));
				 entity.setReserveField9(StringUtils.defaultIfEmpty(c.getString(19)));
				 entity.setReserveField10(StringUtils.defaultIfEmpty(c.getString(20)));
				 entity.setCorpId(c.getString(21));
				 entity.setActivation(c.getString(22));
				 entity.setSex(c.getString(23));
				 // 23 is the index of m.sex, the last fixed column of this select.
				 getLastColoum(entity, c, 23, true);
				 weixinList.add(entity);
				 // Each member read also refreshes the avatar held by LoginUtil, so this query has
				 // a side effect beyond its return value.
				 LoginUtil.putUserAvatar(entity.getId(), entity.getAvatar());
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }finally{
			closeDB(c, null);
		 }
		// If the loop throws part way, the list still holds the members read before the error.
		return weixinList;
	}
	/**
	 * Returns "" when no row matches; with several matches only the first id is used.
	 */
	public String getMemberIDByNum(String telNum){
		String querySql = "SELECT id from VIEW_MEMBER_ENTERPRISE where telNum=?";
		Cursor c = null;
		String id = "";
		try{
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, new String[]{telNum});
			if(c.moveToFirst()){
				id = c.getString(0);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeDB(c, null);
		}
		return id;
	}
	public String getMaxId(Context context) {
		String maxId = "";
		Cursor c = null;
		String querySql = "SELECT maxId from increment_id";
		 
		try {
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, null);
			// Reads every row but keeps only the last one's maxId.
			while (c.moveToNext()) {
				maxId= c.getString(0);
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}finally{
			closeDB(c, null);
		 }
		return maxId;
	}
	/**
	 * 根据用户的Id查找用户头像信息。
	 */
	public String getMemberAvatar(String id){
		Cursor c = null;
		String result = "";
		String sql = "select avatar from member_info where id = ?";
		try{
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[]{id});
			if(c.moveToFirst()){
				 result = c.getString(0);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeDB(c, null);
		}
		return result;
	}
	
	/**
	 * No query runs when the current corpId is empty, and "" is returned.
	 */
	public String getMemberIdByCorpPhoneNum(String phone){
		Cursor c = null;
		String id = "";
		String sql = "select id from member_info where telNum = ? and corpId = ?";
		try{
			String corpId = LoginUtil.getCorpID();
			if(StringUtils.isNotEmpty(corpId)){
				c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, new String[]{phone, corpId});
				if(c.moveToFirst()){
					id = c.getString(0);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeDB(c, null);
		}
		return id;
	}
	public String getMemberDeptByNum(String telNum){
		String querySql = "SELECT partFullName from VIEW_MEMBER_ENTERPRISE where telNum=?";
		Cursor c = null;
		String deptName = "";
		try{
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, new String[]{telNum});
			if(c.moveToFirst()){
				deptName = c.getString(0);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeDB(c, null);
		}
		return deptName;
	}

	/**
	 * memberIds must not be null: the loop runs outside the try, so a null list throws to the
	 * caller.
	 */
	public Map<String,MemberBasicModel> getMemberInfoNameVSId(ArrayList<String> memberIds) {
		Cursor c = null;
		StringBuilder ids = new StringBuilder();
		final Map<String,MemberBasicModel> weixinList = new HashMap<String, MemberBasicModel>();
		for (String memberId : memberIds) {
			if(!StringUtils.isEmpty(memberId)){				
				// quotes are doubled so an id cannot break out of the SQL literal
				ids.append("'").append(memberId.replace("'", "''")).append("',");
			}
		}
		// Drops the comma left after the last quoted id.
		if(ids.toString().endsWith(",")){
			ids.replace(ids.length() - 1, ids.length(), "");
		}
		String querySql = "SELECT m.id,m.memberName,m.avatar"
              + " from VIEW_MEMBER_ENTERPRISE m where m.id in(" + ids.toString() + ")";
		 try {
			 c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, null);
			 while (c.moveToNext()) {
				 String id = c.getString(0);
				 MemberBasicModel entity = new MemberBasicModel(id, c.getString(1), StringUtils.defaultIfEmpty(c.getString(2)));
				 // Keyed by id, so a repeated row replaces the earlier entry.
				 weixinList.put(id, entity);
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }finally{
			closeDB(c, null);
		 }
		return weixinList;
	}
	/**
	 * telnums is a comma list whose items may each be wrapped in single or double quotes. Example:
	 * "'138', \"139\", ,140" gives args [138, 139, 140] and placeholders "?,?,?". Splitting
	 * happens before unquoting, so a quoted item cannot contain a comma.
	 */
	public String getMemberIdStrs(String telnums){
		List<String> args = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		if(telnums != null){
			for(String part : telnums.split(",")){
				String num = part.trim();
				if(num.length() >= 2 && ((num.startsWith("'") && num.endsWith("'"))
						|| (num.startsWith("\"") && num.endsWith("\"")))){
					// Strips one pair of quotes and turns doubled single quotes back into one.
					num = num.substring(1, num.length() - 1).replace("''", "'");
				}
				if(num.length() == 0){
					continue;
				}
				if(placeholders.length() > 0){
					placeholders.append(",");
				}
				placeholders.append("?");
				args.add(num);
			}
		}
		// Numbers are bound as arguments, so only the "?" marks enter the SQL text.
		String querySql = "SELECT id from member_info where telNum in(" + placeholders.toString() + ")";
		Cursor c = null;
		 List<String> strs = new ArrayList<String>();
		try{
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, args.toArray(new String[args.size()]));
			while (c.moveToNext()) {
			   strs.add(c.getString(0));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeDB(c, null);
		}
		// Result is the matched ids joined by commas without a trailing comma, or "" when nothing
		// matches.
		StringBuilder memberIds = new StringBuilder();
		for(String t : strs){
			memberIds.append(t + ",");
		}
		if(memberIds.toString().endsWith(",")){
			memberIds.replace(memberIds.length() - 1, memberIds.length(), "");
		}
		return memberIds.toString();
	}
	/**
	 * Null or empty input gives an empty list, never null.
	 */
	public List<WeixinInfo> getMemberByIds(List<String> ids){
		List<WeixinInfo> wis = new ArrayList<WeixinInfo>();
		if(ids == null || ids.isEmpty()){
			return wis;
		}
		StringBuilder sqlSb = new StringBuilder();
		for(String id : ids){
			if(StringUtils.isEmpty(id)){
				continue;
			}
			if(sqlSb.length() > 0){
				sqlSb.append(",");
			}
			// quotes are doubled so an id cannot break out of the SQL literal
			sqlSb.append("'").append(id.replace("'", "''")).append("'");
		}
		String sql = "SELECT m.id,m.orgNum" + " from VIEW_MEMBER_ENTERPRISE m"+
					 " where m.id in(" + sqlSb.toString() + ")";
		Cursor c = null;
		try{
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
			while(c.moveToNext()){
				WeixinInfo info = new WeixinInfo();
				info.setId(c.getString(0));
				info.setOrgNum(c.getString(1));
				wis.add(info);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeDB(c, null);
		}
		return wis;
	}
	public WeixinInfo getMemberInfoDetail(String memberId, Context context) {
		Cursor c = null;
		List<WeixinInfo> weixinList = new ArrayList<WeixinInfo>();
		// m.sort sits at index 24; newCheckColoum appends its columns after it, which is why
		// getLastColoum receives 24.
		String querySql = "SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,e.partName"
				+ ",m.avatar,m.orgNum,m.clique,reserveField1" +
				",reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,m.corpId,m.activation,m.sex" + 
				",m.sort" + newCheckColoum(false,true) + " from member_info m" +
				" inner join enterprise_info e on e.id = m.orgNum where m.id=?";
		try {
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, new String[]{memberId});
			while (c.moveToNext()) {
				WeixinInfo entity = new WeixinInfo();
				entity.setId(c.getString(0));
				entity.setTelNum(StringUtils.defaultIfEmpty(c.getString(1)));
				entity.setMemberName(StringUtils.defaultIfEmpty(c.getString(2)));
				entity.setShortNum(StringUtils.defaultIfEmpty(c.getString(3)));
				entity.setJobNum(StringUtils.defaultIfEmpty(c.getString(4)));
				entity.setEmail(StringUtils.defaultIfEmpty(c.getString(5)));
				entity.setDuty(StringUtils.defaultIfEmpty(c.getString(6)));
				entity.setPartName(StringUtils.defaultIfEmpty(c.getString(7)));
				entity.setAvatar(StringUtils.defaultIfEmpty(c.getString(8)));
				entity.setType(1);
				entity.setOrgNum(StringUtils.defaultIfEmpty(c.getString(9)));
				entity.setClique(StringUtils.defaultIfEmpty(c.getString(10)));
				entity.setReserveField1(StringUtils.defaultIfEmpty(c.getString(11)));
				entity.setReserveField2(StringUtils.defaultIfEmpty(c.getString(12)));
				entity.setReserveField3(StringUtils.defaultIfEmpty(c.getString(13)));
				entity.setReserveField4(StringUtils.defaultIfEmpty(c.getString(14)));
				entity.setReserveField5(StringUtils.defaultIfEmpty(c.getString(15)));
				entity.setReserveField6(StringUtils.defaultIfEmpty(c.getString(16)));
				entity.setReserveField7(StringUtils.defaultIfEmpty(c.getString(17)));
				entity.setReserveField8(StringUtils.defaultIfEmpty(c.getString(18)));
				entity.setReserveField9(StringUtils.defaultIfEmpty(c.getString(19)));
				entity.setReserveField10(StringUtils.defaultIfEmpty(c.getString(20)));
				entity.setCorpId(c.getString(21));
				entity.setActivation(c.getString(22));
				entity.setSex(c.getString(23));
				// sort is read as an int, so a null sort becomes 0.
				entity.setSort(c.getInt(24));
				getLastColoum(entity, c, 24, true);
				weixinList.add(entity);
				LoginUtil.putUserAvatar(entity.getId(), entity.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(c, null);
		}
		// Only the first row is returned; null means the id was not found or the query failed.
		if (weixinList.size() == 0) {
			return null;
		} else {
			return weixinList.get(0);
		}
	}
	public WeixinInfo getMemberInfo(String memberId, Context context) {
		Cursor c = null;
		WeixinInfo entity = null;
		// Columns here follow a different order than getMemberInfoDetail; the indexes below and
		// the 11 passed to getLastColoum belong to this select only.
		String querySql = "SELECT m.id,m.orgNum,m.telNum,m.partName,m.memberName,m.shortNum,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.clique" +
						   newCheckColoum(true, true) +
						   " from VIEW_MEMBER_ENTERPRISE m where m.id=?";
		try {
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, new String[]{memberId});
			// moveToFirst always returns to row 0, so the break below is what ends the loop;
			// without it this would never exit.
			while (c.moveToFirst()) {
				entity = new WeixinInfo();
				entity.setId(c.getString(0));
				// orgNum, telNum and partName are stored as read and may be null, unlike the
				// defaulted fields after them.
				entity.setOrgNum(c.getString(1));
				entity.setTelNum(c.getString(2));
				entity.setPartName(c.getString(3));
				entity.setMemberName(StringUtils.defaultIfEmpty(c.getString(4)));
				entity.setShortNum(StringUtils.defaultIfEmpty(c.getString(5)));
				entity.setDuty(StringUtils.defaultIfEmpty(c.getString(6)));
				entity.setSex(StringUtils.defaultIfEmpty(c.getString(7)));
				entity.setEmail(StringUtils.defaultIfEmpty(c.getString(8)));
				entity.setJobNum(StringUtils.defaultIfEmpty(c.getString(9)));
				entity.setAvatar(StringUtils.defaultIfEmpty(c.getString(10)));
				entity.setClique(StringUtils.defaultIfEmpty(c.getString(11)));
				getLastColoum(entity,c,11,true);
				entity.setType(1);
				LoginUtil.putUserAvatar(entity.getId(), entity.getAvatar());
				break;
			}
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			closeDB(c, null);
		}
		return entity;
	}
}
