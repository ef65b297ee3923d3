package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.DailyContactsActivity;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.utils.IThreadListener;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries member_info in the application's SQLCipher database and filters rows by the visibility
 * rules from LoginUtil.
 */
@NBSInstrumented
@NotProguard
public class WeixinService {

	/*
	 * 按关键字搜索联系人，pageMode为0时只取有组织机构的人员并分页
	 */
	public List<WeixinInfo> getWeixinInfoBySearch(String search, int page, int pageMode,
			Context con) {
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		WeixinInfo info = null;
		try {
			StringBuffer sb = new StringBuffer();
			List<String> args = new ArrayList<String>();
			sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId");
			sb.append(newCheckColoum(true, false));
			sb.append(" from member_info m where 1 = 1");
			// Unless isSearchAll is true, results are restricted to the current corp.
			if (!LoginUtil.isSearchAll()) {
				sb.append(" and corpId = ?");
				args.add(String.valueOf(LoginUtil.getCorpID()));
			}
			// A keyword of only spaces passes this check and trims to "", so "%%" matches every
			// non-null value.
			if (search != null && !"".equals(search)) {
				search = search.trim();
				String like = "%" + search + "%";
				sb.append("  and ( m.telNum like ? or m.memberName like ? or m.spell like ? " +
						"or m.firstSpell like ? or m.shortNum like ?)");
				// Five placeholders, so the pattern is added five times. The count must match the
				// number of "like ?" in the clause.
				for (int k = 0; k < 5; k++) {
					args.add(like);
				}
			}
			if (pageMode == 0) {
				// The limit grows with the page. Page 0 reads up to 100 rows from offset 0; page 2
				// reads up to 300 rows from offset 200.
				sb.append(" and m.orgNum <>0 order by m.sort limit " + (page + 1)
						* 100 + " offset " + page * 100);
			}
			db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor
						.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor
						.getString(4)));
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor
						.getString(6)));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				// Parent id and org number both come from orgNum.
				info.setParentId(cursor.getString(10));
				info.setOrgNum(cursor.getString(10));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setActivation(StringUtils.defaultIfEmpty(cursor
						.getString(13)));
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
				info.setType(1);
				info.setSearch(true);
				// 14 is the index of corpId, the last fixed column. The extra columns from
				// newCheckColoum come after it, so this number must change with any change to the
				// SELECT list.
				getLastColoum(info, cursor, 14, false);
				if (visible(info)) {
					// 如果是自己的信息应该显示出来
					if (info.getTelNum().equals(LoginUtil.getLN())) {
						result.add(info);
					} else {
						int mode = LoginUtil.getRuleInfo(info.getCorpId(),
								info.getRoleAuth(), info.getVisitAuth(), info);
						// 全部显示
						if (mode == 0) {
							result.add(info);
						}
						// 部分显示
						else if (mode == 1) {
							// In partial mode the keyword must also appear in the name, job
							// number, short number or spellings. A hit on the phone number alone
							// does not show the member. The match is a case-sensitive Java
							// contains on the trimmed keyword.
							if (info.getMemberName().contains(search)
									|| info.getJobNum().contains(search)
									|| info.getShortNum().contains(search)
									|| info.getSpell().contains(search)
									|| info.getFirstSpell().contains(search)) {
								result.add(info);
							}
						}
						// 仅按姓名匹配时显示
						else if (mode == 2) {
							// Name mode accepts only hits on the name or its spellings.
							if (info.getMemberName().contains(search)
									|| info.getSpell().contains(search)
									|| info.getFirstSpell().contains(search)) {
								result.add(info);
							}
						}
						// 只显示自己
						else {
							// Any other mode shows only the current member. con may be null when
							// this is reached through getWeixinInfoBySearchByAll.
							if (info.getId().equals(LoginUtil.getMemberID(con))) {
								result.add(info);
							}
						}
					}

				}

			}
		} catch (Exception e) {
			// Any exception ends the loop, and the rows collected so far are returned.
			e.printStackTrace();
		} finally {
			// Only the cursor is handed to closeDB; the database is the shared instance from
			// VWeChatApplication.
			closeDB(cursor, null);
		}

		return result;
	}
	
	
	/*
	 * 在当前企业内按关键字搜索联系人，不包含当前登录人员，pageMode为0时只取有组织机构的人员并分页
	 */
	public List<WeixinInfo> getWeixinInfoBySearch2(String search, int page, int pageMode,
			Context con) {
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		WeixinInfo info = null;
		try {
			StringBuffer sb = new StringBuffer();
			List<String> args = new ArrayList<String>();
			sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId");
			sb.append(newCheckColoum(true, false));
			sb.append(" from member_info m where");
			sb.append(" corpId = ? ");
			args.add(String.valueOf(LoginUtil.getCorpID()));
			if (search != null && !"".equals(search)) {
				search = search.trim();
				String like = "%" + search + "%";
				sb.append("and  ( m.telNum like ? or m.memberName like ? or m.jobNum like ? or m.spell like ? " +
						"or m.firstSpell like ? or m.shortNum like ?)");
				// Six placeholders here because jobNum is also searched.
				for (int k = 0; k < 6; k++) {
					args.add(like);
				}
			}
			if (pageMode == 0) {
				sb.append("and  orgNum <>0 order by m.sort limit " + (page + 1)
						* 100 + " offset " + page * 100);
			}
			db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(cursor.getString(1));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor
						.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor
						.getString(4)));
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor
						.getString(6)));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setActivation(StringUtils.defaultIfEmpty(cursor
						.getString(13)));
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
				info.setType(1);
				// 跳过当前登录人员
				if (info.getId().equals(LoginUtil.getMemberID(con))) {
				} else {
					getLastColoum(info, cursor, 14, false);
					if (visible(info)) {
						int mode = LoginUtil.getRuleInfo(info.getCorpId(),
								info.getRoleAuth(), info.getVisitAuth(), info);
						// 全部显示
						if (mode == 0) {
							result.add(info);
						}
						// 部分显示
						else if (mode == 1) {
							if (info.getMemberName().contains(search)
									|| info.getJobNum().contains(search)
									|| info.getShortNum().contains(search)
									|| info.getSpell().contains(search)
									|| info.getFirstSpell().contains(search)) {
								result.add(info);
							}
						}
						// 仅按姓名匹配时显示
						else if (mode == 2) {
							if (info.getMemberName().contains(search)
									|| info.getSpell().contains(search)
									|| info.getFirstSpell().contains(search)) {
								result.add(info);
							}
						}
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
	 * 在指定企业中搜索有邮箱的联系人，查询被取消时返回null
	 */
	public List<DailyContactBean> getWeixinInfoBySearchAndCorpId(String search,
										   IThreadListener threadListener, String corpId) {

		List<DailyContactBean> result = new ArrayList<DailyContactBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = VWeChatApplication.getInstance().getSqliteInstance();

			StringBuffer sql = new StringBuffer();
			List<String> args = new ArrayList<String>();

			sql.append("SELECT ");
			sql.append("id,");
			sql.append("telNum,");
			sql.append("memberName,");
			sql.append("partName,");
			sql.append("email");
			sql.append(" from member_info m where");
			sql.append(" email");
			// Rows need an email that is both non-null and non-empty.
			sql.append(" != ''");
			sql.append(" and corpId");
			sql.append(" = ?");
			args.add(String.valueOf(corpId));
			sql.append(" and ");
			sql.append("email");
			sql.append(" is not null ");
			if (search != null && !"".equals(search)) {
				search = search.trim();
				// Tokens are split on single spaces and each adds its own AND group, so every
				// token must match. Numeric tokens search phone, reserveField10, email and short
				// number; other tokens search name, reserveField1, email and reserveField2. Two
				// spaces in a row produce an empty token whose "%%" pattern matches any non-null
				// value.
				String temp[] = search.split(" ");
				for (int i = 0; i < temp.length; i++) {
					String like = "%" + temp[i] + "%";
					if (DailyContactsActivity.isNumeric(temp[i])) {
						sql.append(" and ( telNum like ?" + " or "
								+ "reserveField10" + " like ?" + " or "
								+ "email" + " like ?" + " or "
								+ "shortNum" + " like ?)");
					} else {
						sql.append(" and ( memberName like ?" + " or "
								+ "reserveField1" + " like ?" + " or "
								+ "email" + " like ?" + " or "
								+ "reserveField2" + " like ?)");
					}
					for (int k = 0; k < 4; k++) {
						args.add(like);
					}
				}
			}
			// Always the first 100 rows ordered by id; there is no paging.
			sql.append(" order by m.id limit 100 offset 0");
			cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			// Cancellation is checked after the query and before each row. A cancelled search
			// returns null, not a partial list, so callers must handle null.
			if (threadListener.isCancelled()) {
				return null;
			}

			while (cursor.moveToNext()) {
				if (threadListener.isCancelled()) {
					return null;
				}
				DailyContactBean dailyContactBean = new DailyContactBean();

				dailyContactBean.setContactName(cursor.getString(2));

				dailyContactBean.setDepartment(cursor.getString(3));

				dailyContactBean.setEmailAddr(cursor.getString(4));

				dailyContactBean.setSortKey(DailyContactsActivity.toPinyinKey(
						dailyContactBean.getContactName()));
				result.add(dailyContactBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return result;
	}
	
	/*
	 * 按关键字搜索联系人，不传入上下文
	 */
	public List<WeixinInfo> getWeixinInfoBySearchByAll(String search, int page, int pageMode,
			Context con) {
		// The con argument is not forwarded, so the search runs with a null context.
		return getWeixinInfoBySearch(search, page, pageMode, null);
	}
	
	/*
	 * 在指定的组织机构（orgNums）内按关键字搜索联系人，最多返回100条
	 */
	public List<WeixinInfo> getWeixinInfoBySearchDept(String search, String orgNums) {
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		WeixinInfo info = null;
		try {
			StringBuffer sb = new StringBuffer();
			List<String> args = new ArrayList<String>();

			sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId,m.sort");
			sb.append(newCheckColoum(true, false));
			sb.append(" from member_info m where 1 = 1");
			if (search != null && !"".equals(search)) {
				search = search.trim();
				String like = "%" + search + "%";
				sb.append("  and ( m.telNum like ? or m.memberName like ? or m.jobNum like ? or m.spell like ? " +
						"or m.firstSpell like ? or m.shortNum like ?)");
				for (int k = 0; k < 6; k++) {
					args.add(like);
				}
			}
			// The orgNums values are bound after the keyword arguments because their placeholders
			// come later in the SQL. The args list must follow placeholder order.
			sb.append(" and m.orgNum in (" + appendInArgs(orgNums, args) + ") order by m.sort limit "
					+ 100);
			db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor
						.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor
						.getString(4)));
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor
						.getString(6)));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setParentId(cursor.getString(10));
				info.setOrgNum(cursor.getString(10));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setActivation(StringUtils.defaultIfEmpty(cursor
						.getString(13)));
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
				info.setSort(cursor.getInt(15));
				info.setType(1);
				// 15 here because m.sort is selected after corpId.
				getLastColoum(info, cursor, 15, false);
				if (visible(info)) {
					// 如果是自己的信息应该显示出来
					if (info.getTelNum().equals(LoginUtil.getLN())) {
						result.add(info);
					} else {
						int mode = LoginUtil.getRuleInfo(info.getCorpId(),
								info.getRoleAuth(), info.getVisitAuth(), info);
						// 全部显示
						if (mode == 0) {
							result.add(info);
						}
						// 部分显示
						else if (mode == 1) {
							if (info.getMemberName().contains(search)
									|| info.getJobNum().contains(search)
									|| info.getShortNum().contains(search)
									|| info.getSpell().contains(search)
									|| info.getFirstSpell().contains(search)) {
								result.add(info);
							}
						}
						// 仅按姓名匹配时显示
						else if (mode == 2) {
							if (info.getMemberName().contains(search)
									|| info.getSpell().contains(search)
									|| info.getFirstSpell().contains(search)) {
								result.add(info);
							}
						}
						// 只显示自己
						else {
							if (info.getId().equals(LoginUtil.getMemberID())) {
								result.add(info);
							}
						}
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
	
	/*
	 * 当使用t9进行搜索联系人时使用
	 */
	public List<WeixinInfo> getWeixinInfoByT9(String search) {
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		// Keywords shorter than two characters return an empty list. search must not be null,
		// because this check runs outside the try block.
		if (search.length() < 2) {
			return result;
		}
		SQLiteDatabase db = null;
		Cursor cursor = null;
		WeixinInfo info = null;
		try {
			StringBuffer sb = new StringBuffer();
			List<String> args = new ArrayList<String>();

			sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId,m.T9ALL,m.T9FIRST");
			sb.append(newCheckColoum(true, false));
			sb.append(" from member_info m where 1 = 1");
			//以1开头时按手机号匹配
			if (search.startsWith("1")) {
				sb.append(" and m.telNum like ?");
				args.add(search + "%");
			}
			//否则按T9拼音匹配
			else {
				sb.append(" and (T9FIRST LIKE ? AND T9ALL LIKE ?) or " +
			               	"T9FIRST LIKE ?");
				// The first pattern requires the first digit anywhere in T9FIRST. For example,
				// "94" binds "%9%", "%94%" and "%94%".
				args.add("%" + search.substring(0,1) + "%");
				args.add("%" + search + "%");
				args.add("%" + search + "%");
			}
			sb.append(" and m.orgNum <>0 order by m.sort limit " + 100);
			db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				info = new WeixinInfo();
				info.setId(cursor.getString(0));
				info.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				info.setMemberName(StringUtils.defaultIfEmpty(cursor
						.getString(3)));
				info.setShortNum(StringUtils.defaultIfEmpty(cursor
						.getString(4)));
				info.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
				info.setFirstSpell(StringUtils.defaultIfEmpty(cursor
						.getString(6)));
				info.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
				info.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
				info.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
				info.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				info.setParentId(cursor.getString(10));
				info.setOrgNum(cursor.getString(10));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setActivation(StringUtils.defaultIfEmpty(cursor
						.getString(13)));
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
				info.setReserveField1(StringUtils.defaultIfEmpty(cursor
						.getString(15)));
				info.setReserveField2(StringUtils.defaultIfEmpty(cursor
						.getString(16)));
				info.setType(1);
				// 16 here because T9ALL and T9FIRST follow corpId.
				getLastColoum(info, cursor, 16, false);
				if (visible(info)) {
					// 如果是自己的信息应该显示出来
					if (info.getTelNum().equals(LoginUtil.getLN())) {
						getT9WeixinInfo(info, search);
						result.add(info);
					} else {
						int mode = LoginUtil.getRuleInfo(info.getCorpId(),
								info.getRoleAuth(), info.getVisitAuth(), info);
						// 全部显示
						if (mode == 0) {
							getT9WeixinInfo(info, search);
							result.add(info);
						}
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


	/*
	 * 根据id获取成员名称
	 */
	public String getWeixinMenberNameByID(String id,Context con) {
		// Returns "" when no member is found.
		String name = "";
		WeixinInfo info = getMemberInfo(id,con);
		if (info != null) {
			name = info.getMemberName();
		}
		return name;
	}

	/**
	 * Turns a comma-separated list into "?" placeholders and adds each value to args. Example:
	 * "'12', 34 ,," gives "?,?" with args "12" and "34". One pair of surrounding single quotes is
	 * stripped and empty items are skipped. Null or blank input yields "", so the clause becomes
	 * "in ()", which matches no rows in SQLite.
	 */
	private static String appendInArgs(String values, List<String> args) {
		StringBuilder placeholders = new StringBuilder();
		if (values != null) {
			for (String value : values.split(",")) {
				value = value.trim();
				if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
					value = value.substring(1, value.length() - 1);
				}
				if (value.length() == 0) {
					continue;
				}
				if (placeholders.length() > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
				args.add(value);
			}
		}
		return placeholders.toString();
	}
}
