package com.bramero.vwechat.ui.address.weixin.service;

import android.database.Cursor;
import com.facebook.react.bridge.WritableNativeMap;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.bean.PersonalOrgbean;
import com.bramero.vwechat.managecompany.bean.HeadNameInfo;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.contact.CommonContactItem;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

// Looks up member and contact data in the local database and maps the rows to
// WeixinInfo, WritableNativeMap, CommonContactItem and other beans.
@NotProguard
public class WeixinService {

	/**
	 * Returns the member with this id from VIEW_MEMBER_ENTERPRISE, or null when no row matches or
	 * the query throws. On a hit it also stores the avatar through LoginUtil.putUserAvatar.
	 */
	public WeixinInfo getMemberInfoSelect(String mId) {
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("SELECT m.id,m.orgNum,m.telNum,m.partName,m.memberName,m.shortNum,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.clique,m.spell,m.firstSpell");
		sbuilder.append(newCheckColoum(true, true));
		sbuilder.append(" from VIEW_MEMBER_ENTERPRISE m where m.id=?");
		Cursor cursor = null;
		WeixinInfo weixinInfo = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sbuilder.toString(), new String[] { mId });
			if (cursor.moveToFirst()) {
				weixinInfo = new WeixinInfo();
				weixinInfo.setId(cursor.getString(0));
				weixinInfo.setOrgNum(cursor.getString(1));
				weixinInfo.setTelNum(cursor.getString(2));
				weixinInfo.setPartName(cursor.getString(3));
				// From here on, values pass through defaultIfEmpty, while id, orgNum, telNum and
				// partName are set as read.
				weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(4)));
				weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(5)));
				weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
				weixinInfo.setSex(StringUtils.defaultIfEmpty(cursor.getString(7)));
				weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(8)));
				weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
				weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(10)));
				weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(11)));
				weixinInfo.setSpell(StringUtils.defaultIfEmpty(cursor.getString(12)));
				weixinInfo.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(13)));
				getLastColoum(weixinInfo, cursor, 13, true);
				weixinInfo.setType(1);
				LoginUtil.putUserAvatar(weixinInfo.getId(),weixinInfo.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return weixinInfo;
	}

	/**
	 * Returns an empty list, never null, for null or empty input or on a query error. Rows come
	 * back in the table's sort order, not the order of memberIds, and an id given twice yields one
	 * row.
	 */
	public List<WeixinInfo> getMemberInfosByIds(List<String> memberIds) {
		List<WeixinInfo> weixinInfos = new ArrayList<>();
		Cursor cursor = null;
		if (memberIds == null || memberIds.isEmpty()) {
			return weixinInfos;
		}

		StringBuilder sBuilder = new StringBuilder();
		for (String id : memberIds) {
			if (!StringUtils.isEmpty(id)) {
				if (sBuilder.length() > 0) {
					sBuilder.append(",");
				}
				sBuilder.append("'");
				// The ids are inlined into the IN list, so each one is quoted and its single
				// quotes doubled: O'Neil becomes 'O''Neil'. Empty ids are skipped and add no
				// comma.
				sBuilder.append(id.replace("'", "''"));
				sBuilder.append("'");
			}
		}
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT m.id,m.memberName,m.avatar,m.telNum,m.jobNum,m.duty,m.sex,m.shortNum,m.orgNum,m.partName,m.email,m.corpId ");
		sqlBuilder.append(" from member_info m where m.id in(" + sBuilder.toString() + ") order by sort");
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sqlBuilder.toString(), null);
			while (cursor.moveToNext()) {
				WeixinInfo weixinInfo = new WeixinInfo();
				weixinInfo.setType(1);
				weixinInfo.setId(cursor.getString(0));
				weixinInfo.setMemberName(cursor.getString(1));
				weixinInfo.setAvatar(cursor.getString(2));
				weixinInfo.setTelNum(cursor.getString(3));
				weixinInfo.setJobNum(cursor.getString(4));
				weixinInfo.setDuty(cursor.getString(5));
				weixinInfo.setSex(cursor.getString(6));
				weixinInfo.setShortNum(cursor.getString(7));
				weixinInfo.setOrgNum(cursor.getString(8));
				weixinInfo.setPartName(cursor.getString(9));
				weixinInfo.setEmail(cursor.getString(10));
				weixinInfo.setCorpId(cursor.getString(11));
				weixinInfos.add(weixinInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}

		return weixinInfos;
	}

	/**
	 * Same query and ordering as getMemberInfosByIds, but each row becomes a WritableNativeMap
	 * with the column names as keys and a fixed "type" of 1.
	 */
	public List<WritableNativeMap> getMemberInfosMapByIds(List<String> memberIds) {
		List<WritableNativeMap> weixinInfos = new ArrayList<>();
		Cursor cursor = null;
		if (memberIds == null || memberIds.isEmpty()) {
			return weixinInfos;
		}

		StringBuilder sBuilder = new StringBuilder();
		for (String id : memberIds) {
			if (!StringUtils.isEmpty(id)) {
				if (sBuilder.length() > 0) {
					sBuilder.append(",");
				}
				sBuilder.append("'");
				sBuilder.append(id.replace("'", "''"));
				sBuilder.append("'");
			}
		}
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT m.id,m.memberName,m.avatar,m.telNum,m.jobNum,m.duty,m.sex,m.shortNum,m.orgNum,m.partName,m.email,m.corpId ");
		sqlBuilder.append(" from member_info m where m.id in(" + sBuilder.toString() + ") order by sort");
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sqlBuilder.toString(), null);
			while (cursor.moveToNext()) {
				WritableNativeMap weixinInfo = new WritableNativeMap();
				weixinInfo.putString("id",cursor.getString(0));
				weixinInfo.putString("memberName",cursor.getString(1));
				weixinInfo.putString("avatar",cursor.getString(2));
				weixinInfo.putString("telNum",cursor.getString(3));
				weixinInfo.putString("jobNum",cursor.getString(4));
				weixinInfo.putString("duty",cursor.getString(5));
				weixinInfo.putString("sex",cursor.getString(6));
				weixinInfo.putString("shortNum",cursor.getString(7));
				weixinInfo.putString("orgNum",cursor.getString(8));
				weixinInfo.putString("partName",cursor.getString(9));
				weixinInfo.putString("email",cursor.getString(10));
				weixinInfo.putString("corpId",cursor.getString(11));
				weixinInfo.putInt("type",1);
				weixinInfos.add(weixinInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}

		return weixinInfos;
	}

	/**
	 * Unlike the two methods above, this returns null, not an empty list, for null or empty ids.
	 * Each row is wrapped in a CommonContactItem, and its avatar is stored through
	 * LoginUtil.putUserAvatar.
	 */
	public List<CommonContactItem> getMemberItemByIds(List<String> ids) {
		if (Nulls.isNullOrEmpty(ids)) {
			return null;
		}

		List<CommonContactItem> weixinInfos = new ArrayList<>();
		Cursor cursor = null;
		StringBuilder sBuilder = new StringBuilder();
		for (String id : ids) {
			if (!StringUtils.isEmpty(id)) {
				if (sBuilder.length() > 0) {
					sBuilder.append(",");
				}
				sBuilder.append("'");
				sBuilder.append(id.replace("'", "''"));
				sBuilder.append("'");
			}
		}
		StringBuilder sqlBuilder = new StringBuilder();
		// The reserveField columns have no m. prefix, and indexes 11 to 20 map to reserveField1 to
		// reserveField10. Keep the getString indexes below in step with this column order.
		sqlBuilder.append("SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,m.partName,m.avatar,m.orgNum,m.clique,reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,m.corpId,m.activation,m.sex");
		sqlBuilder.append(" from member_info m where m.id in(" + sBuilder.toString() + ") order by sort");
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sqlBuilder.toString(), null);
			while (cursor.moveToNext()) {
				WeixinInfo weixinInfo = new WeixinInfo();
				weixinInfo.setId(cursor.getString(0));
				weixinInfo.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
				weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(3)));
				weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
				weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(5)));
				weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(6)));
				weixinInfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(7)));
				weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(8)));
				weixinInfo.setType(1);
				weixinInfo.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(9)));
				weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(10)));

				weixinInfo.setReserveField1(StringUtils.defaultIfEmpty(cursor.getString(11)));
				weixinInfo.setReserveField2(StringUtils.defaultIfEmpty(cursor.getString(12)));
				weixinInfo.setReserveField3(StringUtils.defaultIfEmpty(cursor.getString(13)));
				weixinInfo.setReserveField4(StringUtils.defaultIfEmpty(cursor.getString(14)));
				weixinInfo.setReserveField5(StringUtils.defaultIfEmpty(cursor.getString(15)));
				weixinInfo.setReserveField6(StringUtils.defaultIfEmpty(cursor.getString(16)));
				weixinInfo.setReserveField7(StringUtils.defaultIfEmpty(cursor.getString(17)));
				weixinInfo.setReserveField8(StringUtils.defaultIfEmpty(cursor.getString(18)));
				weixinInfo.setReserveField9(StringUtils.defaultIfEmpty(cursor.getString(19)));
				weixinInfo.setReserveField10(StringUtils.defaultIfEmpty(cursor.getString(20)));
				// corpId, activation and sex are set without defaultIfEmpty.
				weixinInfo.setCorpId(cursor.getString(21));
				weixinInfo.setActivation(cursor.getString(22));
				weixinInfo.setSex(cursor.getString(23));

				weixinInfos.add(new CommonContactItem(weixinInfo));
				LoginUtil.putUserAvatar(weixinInfo.getId(),weixinInfo.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}

		return weixinInfos;
	}

	/**
	 * ids must not be null: the loop runs before the try, so a null list throws instead of being
	 * caught. The names come back joined by group_concat, in the query's row order rather than the
	 * order of ids.
	 */
	public String getMemberNameStr2(List<String> ids) {
		String names = "";
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			if (!StringUtils.isEmpty(ids.get(i))) {
				sBuilder.append("'" + ids.get(i).replace("'", "''") + "',");
			}
		}
		// Each id was appended with a trailing comma, so the last one is cut here. For ids 'a' and
		// 'b' the list 'a','b', becomes 'a','b'.
		if (sBuilder.toString().endsWith(",")) {// 去除字符
			int index = sBuilder.length() - 1;
			sBuilder.replace(index, sBuilder.length(), "");
		}
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT group_concat(memberName)");
		builder.append(" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + sBuilder.toString() + ")");
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = db.rawQuery(builder.toString(), null);
			if (cursor.moveToFirst()) {
				// group_concat over no matching rows still yields one row holding NULL, so names
				// can end up null rather than "".
				names = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Unlike the other lookups, this passes the database instance to closeDB as well as
			// the cursor.
			closeDB(cursor, db);
		}
		return names;
	}
	
	/**
	 * Only the first six entries of ids are used. Empty entries among those six are skipped and
	 * not replaced by later ones, so fewer than six names may come back. ids must not be null.
	 */
	public String getMemberNameStrs(String[] ids) {
		String names = "";
		StringBuilder sBuilder = new StringBuilder();
		int total = ids.length > 6 ? 6 : ids.length;
		for (int i = 0; i < total; i++) {
			if (!StringUtils.isEmpty(ids[i])) {
				sBuilder.append("'" + ids[i].replace("'", "''") + "',");
			}
		}
		if (sBuilder.toString().endsWith(",")) {// 去除字符
			int index = sBuilder.length() - 1;
			sBuilder.replace(index, sBuilder.length(), "");
		}
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT group_concat(memberName)");
		builder.append(" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + sBuilder.toString() + ")");
		Cursor cursor = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(builder.toString(), null);
			if (cursor.moveToFirst()) {
				// As in getMemberNameStr2, this is null when none of the ids match.
				names = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return names;
	}

	/**
	 * Same as getMemberNameStrs but with no limit on the number of ids. The result is null when
	 * nothing matches.
	 */
	public String getMemberNameStrsAll(String[] ids) {
		String names = "";
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (!StringUtils.isEmpty(ids[i])) {
				sBuilder.append("'" + ids[i].replace("'", "''") + "',");
			}
		}
		if (sBuilder.toString().endsWith(",")) {// 去除字符
			int index = sBuilder.length() - 1;
			sBuilder.replace(index, sBuilder.length(), "");
		}
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT group_concat(memberName)");
		builder.append(" from VIEW_MEMBER_ENTERPRISE m where m.id in(" + sBuilder.toString() + ")");
		Cursor cursor = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(builder.toString(), null);
			if (cursor.moveToFirst()) {
				names = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return names;
	}

	/**
	 * Returns "" when there is no corp ID or no member in that corp has this phone number. If
	 * several match, the first row is used.
	 */
	public String getNameByCorpPhoneNum(String phone) {
		String name = "";
		Cursor cursor = null;
		try {
			String corpID = LoginUtil.getCorpID();
			if (!StringUtils.isNotEmpty(corpID)) {
				return name;
			}
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("select memberName from member_info where telNum = ? and corpId = ?",
					new String[] { phone, corpID });
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return name;

	}

	/**
	 * Returns null for an empty memberId, a missing row or a query error. The memberId in the
	 * result is the argument, not a column.
	 */
	public HeadNameInfo getNameInfoByMemberId(String memberId) {
		HeadNameInfo info = null;
		Cursor cursor = null;
		try {
			if (!StringUtils.isNotEmpty(memberId)) {
				return info;
			}
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("select memberName,telNum from member_info where id = ?", new String[] { memberId });
			if (cursor.moveToFirst()) {
				info = new HeadNameInfo();
				info.setName(cursor.getString(0));
				info.setPhoneNum(cursor.getString(1));
				info.setMemberId(memberId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return info;
	}

	/**
	 * Never returns null. When no enterprise_info row has this id, the result holds three empty
	 * strings. Otherwise the first row by sort is used.
	 */
	public PersonalOrgbean getPersonalOrgbean(String memberId) {
		PersonalOrgbean org = new PersonalOrgbean("", "", "");
		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT orgNum,partName");
			// Any columns this adds come after orgNum and partName, so indexes 0 and 1 are
			// unaffected; they are not read here.
			builder.append(newCheckEnterpriseInfo(null));
			builder.append(" FROM enterprise_info where id=? order by sort");
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(builder.toString(), new String[] { memberId });
			if (cursor.moveToFirst()) {
				// The constructor takes the id, then partName (column 1), then orgNum (column 0),
				// the reverse of the SELECT order.
				org = new PersonalOrgbean(memberId, cursor.getString(1), cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return org;
	}
}
