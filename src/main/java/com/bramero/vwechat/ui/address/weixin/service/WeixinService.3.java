package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.DailyContactsActivity;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads enterprise and member rows from the app's local SQLite database. Each query method closes
 * its cursor in finally and reports failure as an empty list, an empty string or null rather than
 * throwing.
 */
@NBSInstrumented
@NotProguard
public class WeixinService  {

	/**
     * 获取所有公司
     */
    public List<WeixinInfo> getCorps(Context context) {
    	Cursor cursor = null;
    	List<WeixinInfo> result = new ArrayList<WeixinInfo>();
    	try {
    		// Only rows with orgNum '1' are returned, in sort order. Each becomes a type 0 node
    		// whose parent id is that orgNum value.
    		cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT id,orgNum,partName,corpId FROM enterprise_info  where orgNum= '1' order by sort" , null);
    		while(cursor.moveToNext()){
    			WeixinInfo child = new WeixinInfo();
    			child.setId(cursor.getString(0));
    			child.setParentId(cursor.getString(1));
    			child.setType(0);
    			child.setMemberName(cursor.getString(2));
				child.setCorpId(cursor.getString(3));
    			result.add(child);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		closeDB(cursor,null);
    	}
    	return result;
    }
    
	public WeixinInfo getDeptById(String id, boolean istraverse) {
		Cursor cursor = null;
		if (istraverse) {
			// With istraverse set, the corps are matched on corpId, not on id, before the id
			// lookup below runs. id must not be null on this path.
			List<WeixinInfo> corps = this.getCorps(null);
			for (WeixinInfo weixinInfo : corps) {
				if (id.equals(weixinInfo.getCorpId())) {
					return weixinInfo;
				}
			}
		}
		try {
			// addtion appends extra columns after corpId; getLastEnterpriseInfo receives 2 and
			// reads them from the same cursor, so the fixed column list must keep its order.
			String addtion = newCheckEnterpriseInfo(null);
			cursor = VWeChatApplication.getInstance().getSqliteInstance()
					.rawQuery("SELECT id,orgNum,partName,corpId" + addtion + " FROM enterprise_info where id=? order by sort", new String[] { id });
			if (cursor.moveToFirst()) {
				WeixinInfo child = new WeixinInfo();
				child.setType(0);
				child.setId(cursor.getString(0));
				child.setParentId(cursor.getString(1));
				child.setMemberName(cursor.getString(2));
				child.setCorpId(cursor.getString(3));
				getLastEnterpriseInfo(child, cursor, 2);
				return child;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		// Also reached when no row has this id.
		return null;
	}
    /**
	 * 获取部门名称
	 */
	public String getDeptNameById(String id) {
		Cursor cursor = null;
		try {
			String addtion = newCheckEnterpriseInfo(null);
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT partName"+addtion+" FROM enterprise_info where id=? order by sort",
					new String[] { id });
			if (cursor.moveToFirst()) {
				return cursor.getString(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		// Returned both when no row matches and when the query fails.
		return "";
	}

	/**
	 * 按姓名或邮箱搜索有邮箱地址的可见联系人
	 */
	public List<DailyContactBean> getEmailInfoBySearch(String search, int offset , int node) {
		Cursor cursor = null;
		List<DailyContactBean> result = new ArrayList<DailyContactBean>();
		try {
			VWeChatApplication.getInstance().getSqliteInstance().rawQuery(
					"CREATE INDEX index_outForAssociate ON member_info ( m.memberName , m.email )", null);
		} catch (Exception e) {
		}

		try {
			List<String> args = new ArrayList<String>();
			StringBuffer q = new StringBuffer();
			q.append("SELECT m.memberName,m.email,m.corpId");
			String visible = newCheckColoum(true,false);
			q.append(visible);
			q.append(" from member_info m where 1 = 1");
			// The corpId filter applies only when the user may not search every enterprise.
			if (!LoginUtil.isSearchAll()) {//不是查看所有企业的
				q.append(" and corpId = ?");
				args.add(LoginUtil.getCorpID());
			}

			// Only null and "" skip the filter. A blank string trims to "" and "%%" then matches
			// every row. Any % or _ typed by the user acts as a LIKE wildcard.
			if (search != null && !"".equals(search)) {
				search = search.trim();
				q.append("  and (m.memberName like ? or m.email like ?)");
				args.add("%" + search + "%");
				args.add("%" + search + "%");
			}
			// With node 0 the limit grows with offset: offset 0 gives 100 rows, offset 2 gives
			// 300, so each call returns all earlier rows again.
			if (node == 0) {
				q.append(" and m.orgNum <>0");
				q.append(" limit "+((offset+1)*100));
			}
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(q.toString(), args.toArray(new String[0]));
			while (cursor.moveToNext()) {
				String email = StringUtils.defaultIfEmpty(cursor.getString(1));
				// Rows are kept only if the email contains "@"; everything else is dropped before
				// the visibility checks.
				if (email != null && !"".equals(email) && email.toLowerCase().contains("@")) {
					WeixinInfo weixinInfo = new WeixinInfo();
					weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(0)).replace("\"", ""));
					weixinInfo.setEmail(email);
					weixinInfo.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(2)));
					// Index 2 is corpId, the last fixed column; the columns appended by
					// newCheckColoum follow it.
					getLastColoum(weixinInfo, cursor, 2, false);
					// A contact is listed only if it is visible and getRuleInfo returns 0 for it.
					if (visible(weixinInfo) && LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo) == 0) {
						DailyContactBean dc = new DailyContactBean();
						dc.setContactName(weixinInfo.getMemberName());
						dc.setEmailAddr(weixinInfo.getEmail());
						// With no name, the email address supplies the pinyin sort key.
						if (dc.getContactName() == null || "".equals(dc.getContactName())) {
							dc.setSortKey(DailyContactsActivity.toPinyinKey(dc.getEmailAddr()));
						} else {
							dc.setSortKey(DailyContactsActivity.toPinyinKey(dc.getContactName()));
						}
						result.add(dc);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return result;
	}

	/**
	 * 按ID获取成员 *
	 */
	public List<WeixinInfo> getGroupAllMemberByIds(List<String> ids) {
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			if (ids != null && !ids.isEmpty()) {
				StringBuilder ausers = new StringBuilder();
				List<String> args = new ArrayList<String>();
				for (String u : ids) {
					// Empty ids are skipped. If all of them are empty the list becomes "in()",
					// which SQLite accepts and which matches nothing.
					if (!StringUtils.isEmpty(u)) {
						if (ausers.length() > 0) {
							ausers.append(",");
						}
						ausers.append("?");
						args.add(u);
					}
				}
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT m.id,m.memberName,m.avatar,m.telNum,m.jobNum,m.spell,m.firstSpell,m.shortNum,m.orgNum,m.partName,m.email,m.roleAuth,m.visitAuth,m.activation,m.corpId ");
				sql.append(" from member_info m where m.id in(").append(ausers.toString()).append(") order by sort");
				
				cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), args.toArray(new String[0]));
				while(cursor.moveToNext()){
					// The getString/getInt indexes must follow the SELECT column order above.
					WeixinInfo child = new WeixinInfo();
					child.setType(1);
					
					child.setId(cursor.getString(0));
					child.setMemberName(cursor.getString(1));
					child.setAvatar(cursor.getString(2));
					child.setTelNum(cursor.getString(3));
					child.setJobNum(cursor.getString(4));
					child.setSpell(cursor.getString(5));
					child.setFirstSpell(cursor.getString(6));
					child.setShortNum(cursor.getString(7));
					child.setOrgNum(cursor.getString(8));
					child.setPartName(cursor.getString(9));
					child.setEmail(cursor.getString(10));
					child.setRoleAuth(cursor.getInt(11));
					child.setVisitAuth(cursor.getInt(12));
					child.setActivation(cursor.getString(13));
					child.setCorpId(cursor.getString(14));
					result.add(child);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,null);
		}
		return result;
	}

	/**
	 * 获取未激活用户 *
	 */
	public List<WeixinInfo> getGroupAllUnactivateMemberByIds(List<String> ids) {
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			if (ids != null && !ids.isEmpty()) {
				StringBuilder ausers = new StringBuilder();
				List<String> args = new ArrayList<String>();
				for (String u : ids) {
					if (!StringUtils.isEmpty(u)) {
						if (ausers.length() > 0) {
							ausers.append(",");
						}
						ausers.append("?");
						args.add(u);
					}
				}
				StringBuilder sql = new StringBuilder();
				// The column order differs from getGroupAllMemberByIds: activation is at 3 here.
				// Duty at 12 is the last fixed column passed to getLastColoum.
				sql.append("SELECT m.id,m.memberName,m.avatar,m.activation,m.telNum,m.jobNum,m.spell,m.firstSpell,m.shortNum,m.orgNum,m.partName,m.email,m.duty ");
				String visible = newCheckColoum(true,false);
				sql.append(visible);
				sql.append(" from member_info m where m.id in(").append(ausers.toString()).append(") ");
				// Unactivated means activation is present and not 1.
				sql.append(" and m.activation <> 1 and m.activation is not null").append(" order by sort");
				cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), args.toArray(new String[0]));
				while (cursor.moveToNext()) {
					WeixinInfo child = new WeixinInfo();
					child.setType(1);

					child.setId(cursor.getString(0));
					child.setMemberName(cursor.getString(1));
					child.setAvatar(cursor.getString(2));
					child.setActivation(cursor.getString(3));
					child.setTelNum(cursor.getString(4));
					child.setJobNum(cursor.getString(5));
					child.setSpell(cursor.getString(6));
					child.setFirstSpell(cursor.getString(7));
					child.setShortNum(cursor.getString(8));
					child.setOrgNum(cursor.getString(9));
					child.setPartName(cursor.getString(10));
					child.setEmail(cursor.getString(11));
					child.setDuty(cursor.getString(12));
					getLastColoum(child,cursor,12,false);

					if (visible(child)
							&& LoginUtil.getRuleInfo(child.getCorpId(), child.getRoleAuth(), child.getVisitAuth(),child) == 0) {
						result.add(child);
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,null);
		}
		return result;
	}
    
	/**
	 * 获取本组成员去掉自己
	 */
	public List<WeixinInfo> getGroupMemberByIds(List<String> ids) {
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			if (ids != null && !ids.isEmpty()) {
				
				String memberid = LoginUtil.getMemberID();
				
				StringBuilder ausers = new StringBuilder();
				List<String> args = new ArrayList<String>();
				for (String u : ids) {
					// The logged-in member is left out, so an id list holding only that member
					// yields an empty result.
					if (!StringUtils.isEmpty(u) && !u.equals(memberid)) {
						if (ausers.length() > 0) {
							ausers.append(",");
						}
						ausers.append("?");
						args.add(u);
					}
				}
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT m.id,m.memberName,m.avatar,m.telNum,m.jobNum,m.spell,m.firstSpell,m.shortNum,m.orgNum,m.partName,m.email,m.roleAuth,m.visitAuth,m.activation,m.corpId ");
				sql.append(" from member_info m where m.id in(").append(ausers.toString()).append(") order by sort");
				
				cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), args.toArray(new String[0]));
				while(cursor.moveToNext()){
					WeixinInfo child = new WeixinInfo();
					child.setType(1);
					
					child.setId(cursor.getString(0));
					child.setMemberName(cursor.getString(1));
					child.setAvatar(cursor.getString(2));
					child.setTelNum(cursor.getString(3));
					child.setJobNum(cursor.getString(4));
					child.setSpell(cursor.getString(5));
					child.setFirstSpell(cursor.getString(6));
					child.setShortNum(cursor.getString(7));
					child.setOrgNum(cursor.getString(8));
					child.setPartName(cursor.getString(9));
					child.setEmail(cursor.getString(10));
					child.setRoleAuth(cursor.getInt(11));
					child.setVisitAuth(cursor.getInt(12));
					child.setActivation(cursor.getString(13));
					child.setCorpId(cursor.getString(14));
					result.add(child);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor,null);
		}
		return result;
	}

	/**
	 * 获取移动沙跑点赞用户信息
	 * @param phonesTime 手机号到点赞时间的映射
	 */
	public List<StepLikeShowBean> getGroupMemberByPhones(Map<String, String> phonesTime) {
		Cursor cursor = null;
		List<StepLikeShowBean> result = new ArrayList<StepLikeShowBean>();
		try {
			if (phonesTime != null && !phonesTime.isEmpty()) {

				String login = LoginUtil.getLN();
				
				StringBuilder ausers = new StringBuilder();
				List<String> args = new ArrayList<String>();
				for (String u : phonesTime.keySet()) {
					// The login number is left out of the lookup.
					if (!StringUtils.isEmpty(u) && !u.equals(login)) {
						if (ausers.length() > 0) {
							ausers.append(",");
						}
						ausers.append("?");
						args.add(u);
					}
				}
				StringBuilder sql = new StringBuilder();
				// With max(sort), SQLite takes the bare columns from the row that has the highest
				// sort for each telNum, giving one row per phone.
				sql.append("SELECT m.id,m.memberName,m.avatar,m.telNum,max(sort) ");
				sql.append("from member_info m where m.telNum in(").append(ausers.toString()).append(") group by m.telNum");

				cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), args.toArray(new String[0]));
				while (cursor.moveToNext()) {
					StepLikeShowBean child = new StepLikeShowBean();
					child.setLikeAvater(cursor.getString(2));
					child.setLikeName(cursor.getString(1));
					child.setLikeId(cursor.getString(0));
					child.setLikeTel(cursor.getString(3));
					child.setLikeTime(phonesTime.get(cursor.getString(3)));
					// The map value is read as epoch milliseconds and getTimeLimit receives whole
					// seconds, e.g. 90500 ms ago gives 90. A value that does not parse ends the
					// loop, and the rows collected so far are still sorted and returned.
					String timeLag = getTimeLimit((System.currentTimeMillis() - Long.parseLong(phonesTime.get(cursor.getString(3)))) / 1000);
					child.setTimeLag(timeLag);
					result.add(child);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		//排序
		Collections.sort(result, new Comparator<StepLikeShowBean>() {
			@Override
			public int compare(StepLikeShowBean a,StepLikeShowBean b) {
				// Like times are compared as strings in descending order. This is newest first
				// only while all the values have the same number of digits.
				return b.getLikeTime().compareTo(a.getLikeTime());
			}
		});
		return result;
	}
	/**
	 * 获取成员信息及所属部门，返回JSON字符串
	 */
	public String getInfoByUserID(String id) {
		// null for a null or empty id. If no member row matches, an empty JSON object is returned.
		if(TextUtils.isEmpty(id))
			return null;
		new StringBuilder().append(id);
		// The department list is read before the member query and added as deptTree to each
		// matching row. If several rows match, the last one wins.
		List<String> result = getAllDeptbyMemberID(id);
		JSONObject jsonObject = new JSONObject();
		StringBuilder sql = new StringBuilder("SELECT m.telNum, m.partName, m.memberName, m.shortNum, m.email, m.jobNum from  member_info m where m.id =?");
		Cursor cursor = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql.toString(), new String[] { id });
			while (cursor.moveToNext()) {
				jsonObject.put("telNum", cursor.getString(0));
				jsonObject.put("partName", cursor.getString(1));
				jsonObject.put("name", cursor.getString(2));
				jsonObject.put("shortNum", cursor.getString(3));
				jsonObject.put("email", cursor.getString(4));
				jsonObject.put("jobNum", cursor.getString(5));
				JSONArray arr = new JSONArray();
				for (String dept : result) {
					arr.put(dept);
				}
				jsonObject.put("deptTree", arr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return NBSJSONObjectInstrumentation.toString(jsonObject);
	}

}
