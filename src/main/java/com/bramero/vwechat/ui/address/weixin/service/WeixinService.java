/*
 * Reads and writes the member_info and enterprise_info contact tables in the app's shared
 * SQLCipher database, turning rows into WeixinInfo, beans, JSON text and React Native maps for
 * address book, search, T9 dialing and mail screens. Each method takes the connection from
 * VWeChatApplication.getSqliteInstance(), and most release only their cursor through closeDB, so
 * the shared connection stays open between calls. Member queries append roleAuth, visitAuth and
 * sometimes partFullName through newCheckColoum and read them back with getLastColoum at a fixed
 * column offset; visible and LoginUtil.getRuleInfo then decide which rows reach the caller. Writes
 * run inside transactions: the 5002 and 5003 sync entry points hand preformatted value rows to the
 * five-argument execInset, which can first wipe one corp's rows and then inserts in 500-row
 * statements while reporting to an IProgressUpdate. The ctx field, set only by the Context
 * constructor, is read by SelectMember and by that batch insert.
 */
package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.SPWeixinInfo;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.bean.PersonalOrgbean;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.mail.DailyContactsActivity;
import com.bramero.vwechat.mail.bean.DailyContactBean;
import com.bramero.vwechat.mail.utils.IThreadListener;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.managecompany.bean.HeadNameInfo;
import com.bramero.vwechat.model.RoleAuthModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.netty.util.NewFieldUtil;
import com.bramero.vwechat.ui.address.db.CorpAddressInfo;
import com.bramero.vwechat.ui.address.db.IProgressUpdate;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.model.MemberBasicModel;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.contact.CommonContactItem;
import com.bramero.vwechat.ui.contact.DeptItem;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.util.ToPinYin;
import com.bramero.vwechat.util.URLConnect;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.rennodor.utils.StringUtils;
import net.sqlcipher.database.SQLiteDatabase;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Read-only queries on the app's local SQLCipher contact database. Every method except
 * getAllSubDeptIds catches its own exceptions, prints them and returns a fallback value (an empty
 * list, 0, null or a blank WeixinInfo) instead of throwing.
 * Reads enterprise and member rows from the app's local SQLite database. Each query method closes
 * its cursor in finally and reports failure as an empty list, an empty string or null rather than
 * throwing.
 * Read-only lookups against the application's shared SQLite database. Every method closes its
 * cursor in finally and prints rather than rethrows exceptions, so a failed query yields the
 * default value ("", null or the rows read so far).
 * Read helpers for the contact tables in the app's SQLCipher database. Every method opens its own
 * cursor and hands it to closeDB in a finally block. The database argument is always null, so only
 * the cursor is passed back.
 * Queries member_info in the application's SQLCipher database and filters rows by the visibility
 * rules from LoginUtil.
 */
// Looks up member and contact data in the local database and maps the rows to
// WeixinInfo, WritableNativeMap, CommonContactItem and other beans.
@NBSInstrumented
@NotProguard
public class WeixinService {

	/**
	 * Set only by WeixinService(Context); stays null after the no-argument constructor.
	 * SelectMember passes it to ACache and URLConnect, and the batch execInset passes it to
	 * CommonReq.getInstance when it builds T9 columns, so callers of those paths need the Context
	 * constructor.
	 */
	Context ctx;

	/**
	 * Leaves ctx null, which is enough for the query methods but not for SelectMember or the
	 * member batch insert that reads ctx.
	 */
	public WeixinService() {

	}

	/**
	 * 清除通讯录表
	 */
	public void clearAddressBook(String... corpIds) {
		// Removes member and department rows of every corp except the ones passed; with no corpIds
		// the where clause stays empty and both tables are emptied completely.
		SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
		StringBuffer sb = new StringBuffer();
		if (corpIds != null && corpIds.length > 0) {
			// For corpIds {"a","b"} the loop builds " where corpId not in (?,?)", one placeholder
			// per id with commas only between them, so the id values themselves never enter the
			// SQL text.
			sb.append(" where corpId not in (");
			for (int i = 0; i < corpIds.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append("?");
			}
			sb.append(")");
		}
		// 绑定参数，避免拼接企业ID
		Object[] bindArgs = corpIds != null ? corpIds : new Object[0];
		String delSql = "delete from member_info" + sb.toString();
		// The instanceof test sends the statement through NBSSQLiteInstrumentation only when the
		// object is a framework android.database.sqlite.SQLiteDatabase; otherwise the
		// net.sqlcipher instance runs it directly. The same routing pattern recurs in every write
		// below.
		if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
			sqliteInstance.execSQL(delSql, bindArgs);
		}else {
			NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, delSql, bindArgs);
		}
		// The department delete reuses the where clause and arguments built for members. The two
		// statements run without an enclosing transaction, so if the second fails the member rows
		// are already gone.
		delSql = "delete from enterprise_info" + sb.toString();
		if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
			sqliteInstance.execSQL(delSql, bindArgs);
		}else {
			NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, delSql, bindArgs);
		}
	}

	/**
	 * Closes only the cursor and swallows any exception from close. The db argument is never used,
	 * so the shared connection from VWeChatApplication stays open no matter what is passed.
	 */
	public void closeDB(Cursor cursor, SQLiteDatabase db) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 统计配置某个部门下层级部门数
	 */
	public int countLevelDept(String orgNum) {
		// Counts the enterprise_info rows whose parent (orgNum) equals the orgNum of the
		// VIEW_MEMBER_ENTERPRISE row with the given id, that is, the departments directly under
		// that entry's department; 0 when the id is not found.
		int levels = 0;
		SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
		String sql = "select id from enterprise_info a,(select orgNum from VIEW_MEMBER_ENTERPRISE where id = ?)b where a.orgNum = b.orgNum";
		// rawQuery sits outside the try, so a failing query propagates to the caller; only
		// getCount is guarded, and the cursor is closed in finally.
		Cursor cursor = sqliteInstance.rawQuery(sql, new String[] { orgNum });
		try {
			levels = cursor.getCount();
		} catch (Exception e) {
		} finally {
			closeDB(cursor, null);
		}
		return levels;
	}

	/**
	 * 统计组织下人员
	 */
	public Map<String, Integer> countORGPerson(String corpId) {
		Map<String, Integer> persons = new HashMap<String, Integer>();
		// The anchor gives each department of the corp its direct member count; each recursive
		// step copies that count to the parent row. Summing per id gives totals that include all
		// descendants. Example: dept 3 has 2 members and its child 5 has 4; CT holds (3,2), (5,4)
		// and the copied (3,4), so 3 maps to 6 and 5 to 4.
		String sql = "WITH RECURSIVE CT(id,orgNum,persons) AS" + "(" + " SELECT a.id,a.orgNum,count(b.id) as persons from enterprise_info a LEFT JOIN member_info b on a.id = b.orgNum where a.corpId = ? group by a.id" + " union all"
				+ " SELECT d.id,d.orgNum,c.persons from CT c inner join enterprise_info d on d.id = c.orgNum" + ")" + "SELECT id,sum(persons) FROM CT group by id";
		Cursor cursor = null;
		try {
			SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = sqliteInstance.rawQuery(sql, new String[] { corpId });
			while (cursor.moveToNext()) {
				// Keys are department ids read as strings and values are the summed member counts;
				// a failure leaves the map with whatever rows were already read.
				persons.put(cursor.getString(0), cursor.getInt(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return persons;
	}

	/**
	 * 比较T9搜索时人员在姓名数组和拼音数组内的位置与拼音长度,并返回UI的搜索高亮替换对象
	 */
	private WeixinInfo getT9WeixinInfo(WeixinInfo weixinInfo, String pinyin) {
		try {
			// The first branch runs when the search digits occur in reserveField2 but not in
			// reserveField1; getWeixinInfoByT9 fills reserveField1 from T9ALL and reserveField2
			// from T9FIRST. The result is a dash-separated list of offsets stored in
			// reserveField3.
			if (weixinInfo.getReserveField2().contains(pinyin) && !weixinInfo.getReserveField1().contains(pinyin)) {
				// 拼音的高亮
				int tempLength = 0;
				String result = "";
				String lastT9 = "";
				// 初始化第一个汉字位置
				int section = weixinInfo.getReserveField2().indexOf(pinyin);
				for (int i = weixinInfo.getReserveField2().indexOf(pinyin); i < (pinyin.toCharArray().length + section); i++) {
					// 单独尝试将汉字转拼音,为了获取每个拼音的长度
					String singleT9 = ToPinYin.toPinyin(String.valueOf((weixinInfo.getMemberName().replace(" ", "").toCharArray())[i]));
					// The first syllable's offset is found by searching spell; each later offset
					// is the previous one plus the previous syllable's length. Example: syllables
					// "ab","cde","f", spell "abcdef", match at index 1 of length 2: i=1 gives
					// indexOf("cde")=2, i=2 gives 2+3=5, so the result is "2-5".
					if (i == section) {
						tempLength = weixinInfo.getSpell().indexOf(singleT9);
					} else {
						tempLength = tempLength + lastT9.length();
					}
					result = result + tempLength + "-";
					lastT9 = singleT9;
				}
				// Drops the trailing dash the loop leaves, turning "2-5-" into "2-5".
				result = result.endsWith("-") ? result.substring(0, result.lastIndexOf('-')) : result;
				weixinInfo.setReserveField3(result);
			} else if (weixinInfo.getReserveField1().contains(pinyin)) {
				// 简拼的高亮
				String result = "";
				// 初始化第一个汉字位置
				int section = weixinInfo.getReserveField1().indexOf(pinyin);
				// When reserveField1 itself contains the digits, the offsets are simply
				// consecutive indices. Example: reserveField1 "726484", search "648": indexOf is 2
				// and the loop yields "2-3-4".
				for (int i = weixinInfo.getReserveField1().indexOf(pinyin); i < (pinyin.toCharArray().length + section); i++) {
					result = result + i + "-";
				}
				result = result.endsWith("-") ? result.substring(0, result.lastIndexOf('-')) : result;
				weixinInfo.setReserveField3(result);
			}
		} catch (Throwable e) {

		}
		// Any Throwable inside, such as an index past the end of the name, is swallowed; the same
		// object is returned, possibly with reserveField3 unchanged.
		return weixinInfo;
	}

	/**
	 * 时间转换，转换为相对时间
	 */
	private String getTimeLimit(long timeStamp) {
		// timeStamp is in seconds. Example: 7300 is not below 3600 but is below 86400, so
		// 7300/3600 = 2 gives "2小时前"; 90 gives "1分钟前". A negative value falls into the first
		// branch.
		if (timeStamp < 60) {
			return timeStamp + "秒前";
		} else if (60 <= timeStamp && timeStamp < 3600) {
			return timeStamp / 60 + "分钟前";
		} else if (3600 <= timeStamp && timeStamp < 86400) {
			return timeStamp / 3600 + "小时前";
		} else {
			return timeStamp / 86400 + "天前";
		}
	}

	/**
	 * 新增个人表字段，判断是否为虚拟通讯录
	 */
	private String newCheckColoum(boolean tmp, boolean ts) {
		// tmp selects the "m." alias prefix for joined or aliased queries and ts adds
		// partFullName. getLastColoum must be called with the same ts and with the index of the
		// last fixed column, because it reads these extra columns right after it.
		String result = "";
		if (tmp) {
			result = result + ",m.roleAuth,m.visitAuth";
			if (ts) {
				result = result + ",m.partFullName";
			}
		} else {
			result = result + ",roleAuth,visitAuth";
			if (ts) {
				result = result + ",partFullName";
			}
		}
		return result;
	}

	/**
	 * 新增企业通讯录表字段
	 */
	private String newCheckEnterpriseInfo(Context context) {
		// Appends ",personNum" only when NewFieldUtil.hasField("FIELD2") is true; the context
		// argument is not read. getLastEnterpriseInfo reads that column back when present.
		String result = "";
		String checkColumn = "personNum";
		boolean columnExist = NewFieldUtil.hasField("FIELD2");
		if (columnExist) {
			result = result + "," + checkColumn;
		}
		return result;
	}

	/**
	 * Reads personNum from the column right after offSet. When newCheckEnterpriseInfo added no
	 * column, the read fails and the exception is swallowed, leaving personNum as it was.
	 */
	private void getLastEnterpriseInfo(WeixinInfo map, Cursor cursor, int offSet) {
		try {
			map.setPersonNum(StringUtils.defaultIfEmpty(cursor.getString(1 + offSet)));
		} catch (Exception e) {

		}
	}

	/**
	 * Reads roleAuth at offSet+1, visitAuth at offSet+2 and, when ts is true, partFullName at
	 * offSet+3. Example: with offSet 14 the values come from columns 15, 16 and 17, so offSet must
	 * be the last fixed column and the select must end with newCheckColoum(..., ts).
	 */
	private void getLastColoum(WeixinInfo map, Cursor cursor, int offSet, boolean ts) {
		map.setRoleAuth(cursor.getInt(1 + offSet));
		map.setVisitAuth(cursor.getInt(2 + offSet));
		if (ts) {
			map.setPartFullName(StringUtils.defaultIfEmpty(cursor.getString(3 + offSet)));
		}
	}

	/**
	 * 查询个人表最新的actTime并缓存
	 */
	public String SelectMember() {
		// Needs ctx: both ACache.get and URLConnect.getSqliteName receive the field.
		String actTime = "";
		ACache mCache = ACache.get(ctx);
		Cursor cursor = null;
		String result;
		try {
			// An aggregate without GROUP BY returns one row even on an empty table, with a NULL
			// value, so moveToFirst succeeds and result is null; TextUtils.isEmpty then keeps
			// actTime as "".
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT max(actTime) as actTime FROM member_info LIMIT 1", null);
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			} else {
				result = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		} finally {
			closeDB(cursor, null);
		}
		if (!TextUtils.isEmpty(result)) {
			actTime = result;
		}
		// The latest member actTime, or "" when there is none, is cached under the database name
		// plus "_m", overwriting any earlier value.
		mCache.put(URLConnect.getSqliteName(ctx) + "_m", actTime);
		return actTime;
	}

	/**
	 * 库中检测字段是否存在
	 */
	public boolean checkColumnExist(Context ctx, String table, String column) {
		boolean result = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase sqliteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
			// LIMIT 0 returns no rows, but the cursor still exposes the table's column names,
			// which is all getColumnIndex needs; -1 means the column is absent.
			String sql = "SELECT * FROM " + table + " LIMIT 0";
			cursor = sqliteDatabase.rawQuery(sql, null);
			if (cursor != null && cursor.getColumnIndex(column) != -1) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return result;
	}

	/**
	 * 分批次执行插入TOT9输入法方式
	 */
	private void execInset(String sqlText, List<String> memberIDs) {
		// Inserts every id in memberIDs as one-column rows, appending "(?)" groups to sqlText,
		// which must end where a VALUES list can follow. All batches share one transaction, so a
		// failure rolls back every batch.
		Log.e("T9输入法","开始T9维护全量");
		SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
		try {
			sqliteInstance.beginTransaction();
			StringBuffer buffer = null;
			List<Object> args = null;
			for (int i = 0; i < memberIDs.size(); i++) {
				if (buffer != null) {
					// A batch is flushed when the index reaches a multiple of 500 and a buffer
					// exists. Example: 1200 ids give statements of 500, 500 and then 200 rows, the
					// last from the block after the loop.
					if (i % 500 == 0) {
						String sql = buffer.toString();
						Object[] bindArgs = args.toArray();
						if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
							sqliteInstance.execSQL(sql, bindArgs);
						}else {
							NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, bindArgs);
						}
						buffer = null;
					}
				}
				// After a flush or on the first id a fresh statement starts from sqlText with a
				// new argument list; otherwise a comma separates the groups.
				if (buffer == null) {
					buffer = new StringBuffer(sqlText);
					args = new ArrayList<Object>();
				} else {
					buffer.append(",");
				}
				buffer.append("(?)");
				args.add(memberIDs.get(i));
			}
			// An empty memberIDs list leaves buffer null, so no statement runs and the empty
			// transaction is committed.
			if(buffer!=null){
				String sql = buffer.toString();
				Object[] bindArgs = args.toArray();
				if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
					sqliteInstance.execSQL(sql, bindArgs);
				}else {
					NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, bindArgs);
				}
			}
			sqliteInstance.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; the closeDB
			// call passes a null cursor and closes nothing.
			if (sqliteInstance != null) {
				sqliteInstance.endTransaction();
				closeDB(null, sqliteInstance);
				Log.e("T9输入法","结束T9维护全量");
			}
		}
	}

	/**
	 * 根据memberID删除对应信息
	 */
	public void delAboutInfo(String memberID, String corpId) {
		// Removes the member from LoginUtil's enterprise list and from the database; if the
		// logged-in number then has no member row left in corpId, every member and department row
		// of that corp is deleted too.
		CopyOnWriteArrayList<EnterpriseInfo> tempList = new CopyOnWriteArrayList<>();
		tempList.addAll(LoginUtil.parseEnterpriseInfo(null));
		// Iterating the CopyOnWriteArrayList walks a snapshot, so remove inside the loop cannot
		// cause a ConcurrentModificationException; every entry whose memberID matches is dropped.
		for (EnterpriseInfo infoAd : tempList) {
			if (infoAd.getMemberID().equals(memberID)) {
				tempList.remove(infoAd);
			}
		}
		SQLiteDatabase sqliteInstance = null;
		try {
			// The filtered list goes back to LoginUtil as a fastjson array and the 1011 notice is
			// broadcast before the transaction starts, so neither is undone if a later database
			// step fails.
			LoginUtil.parseEnterpriseInfo(JSON.parseArray(JSON.toJSONString(tempList)));
			// 向各个页面发送通知
			Intent intent = new Intent("com.bramero.vwechat.V1");
			intent.putExtra("type", 1011);
			LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent);
			sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
			sqliteInstance.beginTransaction();
			String sql = "DELETE FROM member_info WHERE id = ?";
			if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
				sqliteInstance.execSQL(sql, new Object[] { memberID });
			}else {
				NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, new Object[] { memberID });
			}
			VWeChatApplication.getInstance().avatarMap.remove(memberID);
			// Counts remaining member rows in corpId whose telNum equals LoginUtil.getLN(), after
			// the member row was already deleted within this transaction.
			Cursor cursor = sqliteInstance.rawQuery("SELECT count(*) FROM member_info where telNum = ? and corpId = ?", new String[] { LoginUtil.getLN(), corpId });
			// count(*) always yields a row; the default of 1 only matters if moveToFirst fails,
			// and it selects the branch that keeps the corp.
			int nums = 1;
			if (cursor.moveToFirst()) {
				nums = cursor.getInt(0);
			}
			cursor.close();
			// No row left for the logged-in number in this corp, so all member and department rows
			// of the corp are deleted.
			if (nums == 0) {
				sql = "DELETE FROM member_info WHERE corpId = ?";
				if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
					sqliteInstance.execSQL(sql, new Object[] { corpId });
				}else {
					NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, new Object[] { corpId });
				}
				sql = "DELETE FROM enterprise_info WHERE corpId = ?";
				if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
					sqliteInstance.execSQL(sql, new Object[] { corpId });
				}else {
					NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, new Object[] { corpId });
				}
			} else {
				sql = "DELETE FROM member_info WHERE id = ?";
				if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
					sqliteInstance.execSQL(sql, new Object[] { memberID });
				}else {
					NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, new Object[] { memberID });
				}
			}
			// endTransaction in finally is what commits; it runs after setSqliteInstance and the
			// broadcast. Any exception is swallowed, the transaction rolls back, and the broadcast
			// is skipped.
			sqliteInstance.setTransactionSuccessful();
			closeDB(null, sqliteInstance);
			VWeChatApplication.getInstance().setSqliteInstance();
			// Unlike the local 1011 notice, this one goes through the application context's
			// sendBroadcast and is not limited to LocalBroadcastManager receivers.
			Intent broadIntent = new Intent("com.bramero.WeixinAddressActivity");
			VWeChatApplication.getApplication().sendBroadcast(broadIntent);
		} catch (Exception e) {

		} finally {
			if (sqliteInstance != null) {
				sqliteInstance.endTransaction();
			}
		}
	}

	/**
	 * 删除企业表
	 */
	public void delEnterPrise(List<String> list) {
		// Deletes enterprise_info rows by id, one statement per list entry, all committed
		// together. The deletes run before the try, so an exception from execSQL reaches the
		// caller.
		SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
		sqliteInstance.beginTransaction();
		for (String memberID : list) {
			String sql = "DELETE FROM enterprise_info WHERE id = ?";
			if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
				sqliteInstance.execSQL(sql, new Object[] { memberID });
			}else {
				NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, new Object[] { memberID });
			}
		}
		try {
			sqliteInstance.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqliteInstance != null) {
				sqliteInstance.endTransaction();
				closeDB(null, sqliteInstance);
			}
		}
	}

	/**
	 * 删除个人表
	 */
	public void delMember(List<String> list) throws Exception {
		// Same pattern as delEnterPrise for member_info, also dropping each id from the
		// application's avatarMap; an exception from a delete reaches the caller as declared.
		SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
		sqliteInstance.beginTransaction();
		for (String memberID : list) {
			String sql = "DELETE FROM member_info WHERE id = ?";
			if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
				sqliteInstance.execSQL(sql, new Object[] { memberID });
			}else {
				NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, new Object[] { memberID });
			}
			VWeChatApplication.getInstance().avatarMap.remove(memberID);
		}
		try {
			sqliteInstance.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqliteInstance != null) {
				sqliteInstance.endTransaction();
				closeDB(null, sqliteInstance);
			}
		}
	}

	/**
	 * 执行SQL语句
	 */
	public void execSQL(String sql, Context context) {
		// Runs the statement text exactly as given, without bind arguments; failures are printed
		// and ignored, and the context argument is not read.
		try {
			SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
			if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
				sqliteInstance.execSQL(sql);
			}else {
				NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有部门的完整路径名称，key为部门id
	 */
	public Map<String, String> getAllDepartInfo() {
		// Maps each department id to its slash-joined name path, for example "A/B".
		Map<String, String> departs = new HashMap<String, String>();
		// The anchor emits every department at level 1 with its own name; each step prefixes the
		// parent's path, except for rows whose parent is 1. GROUP BY with max(level) makes SQLite
		// take partName from the deepest row. Example: 5 "B" under 3 "A" under 1 gives (5,"B",1),
		// (5,"A/B",2), (3,"A",1); result 5→"A/B", 3→"A".
		String sql = "WITH RECURSIVE cte (id, partName,level) AS (SELECT a.id,CAST (a.partName AS TEXT) as partName,1 FROM enterprise_info a UNION ALL SELECT b.id, CAST ( c.partName || '/' || b.partName AS TEXT) AS name,level + 1 FROM enterprise_info b INNER JOIN cte c ON c.id = b.orgNum WHERE b.orgNum <> 1) SELECT id, partName, max(level) AS level FROM cte GROUP BY id";
		Cursor cursor = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
			while (cursor.moveToNext()) {
				departs.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return departs;
	}

	/**
	 * 获取所有部门，按sort排序
	 */
	public WritableNativeArray getAllDeparts() {
		// Builds a React Native array of maps with id, parentId (the orgNum column), partName and
		// corpId for every department, in sort order.
		WritableNativeArray departs = new WritableNativeArray();
		Cursor cursor = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT id,orgNum,partName,corpId FROM enterprise_info order by sort", null);
			while (cursor.moveToNext()) {
				WritableNativeMap depart = new WritableNativeMap();
				depart.putString("id", cursor.getString(0));
				depart.putString("parentId", cursor.getString(1));
				depart.putString("partName", cursor.getString(2));
				depart.putString("corpId", cursor.getString(3));
				departs.pushMap(depart);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return departs;
	}

    //根据员工id查找部门名称
    public List<String> getAllDeptbyMemberID(String id) {
        // Returns the department names above a member, top first. The CTE starts at the member's
        // view row (level 0) and climbs through enterprise_info. Example: member M in dept 7 under
        // 3 under 1 yields M, 7, 3, 1; removing '1' and the member id and ordering by level
        // descending gives [name of 3, name of 7].
        List<String> infos = new ArrayList<>();
        //根据员工id查找上级部门
        String parentDept = "With RECURSIVE CT(id,partName,orgNum," +
                "level) AS( " +
                "SELECT id,partName,orgNum,0 as level from VIEW_MEMBER_ENTERPRISE where id = ? " +
                " union all " +
                " SELECT d.id,d.partName,d.orgNum,level + 1 from CT c inner join enterprise_info d " +
                "on d.id = c.orgNum " +
                ") " +
                " SELECT id,partName from CT where id is not '1' and id is not  ? order by level desc ";
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = sqLiteDatabase.rawQuery(parentDept, new String[]{id, id});
            while (cursor.moveToNext()) {
                infos.add(cursor.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return infos;
    }

    //获取所有下级部门的id
    public void getAllSubDeptIds(String orgNum, Set<String> set) {
        // Adds to set the ids of every department below orgNum, depth first. Nothing here catches
        // exceptions, so query failures reach the caller.
        List<String> deptIds = new ArrayList<String>();
        String sql = "SELECT id FROM enterprise_info where orgNum=?";
        String[] args = new String[]{String.valueOf(orgNum)};
        // An empty orgNum starts from all departments of the current corp (LoginUtil.getCorpID())
        // instead of the children of one department; recursion then expands each of them.
        if (Nulls.isEmpty(orgNum)) {
            sql = "SELECT id FROM enterprise_info where corpId=?";
            args = new String[]{String.valueOf(LoginUtil.getCorpID())};
        }
        Cursor cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql,
                args);
        while (cursor.moveToNext()) {
            deptIds.add(cursor.getString(0));
        }
        cursor.close();
        // A department with no children ends this branch of the recursion.
        if (deptIds.isEmpty()) {
            return;
        }
        set.addAll(deptIds);
        // Each child is searched in turn; the set absorbs ids reached more than once.
        for (String s : deptIds) {
            getAllSubDeptIds(s, set);
        }
    }

    /**
     * Returns the chain from the top department down to dept itself, as ContactDeptBean objects;
     * level 0 is dept, so it is the last entry. Rows with id '1' are left out; an unknown dept
     * gives an empty list.
     */
    public List<BaseContactBean> getAllSuperDept(String dept) {
        List<BaseContactBean> infos = new ArrayList<>();
        //根据部门id查找上级部门
        String parentDept = "With RECURSIVE CT(id,partName,orgNum," +
                "level) AS( " +
                "SELECT id,partName,orgNum,0 as level from enterprise_info where id = ? " +
                " union all " +
                " SELECT d.id,d.partName,d.orgNum,level + 1 from CT c inner join enterprise_info d " +
                "on d.id = c.orgNum " +
                ") " +
                " SELECT id,partName from CT where id is not '1' order by level desc ";
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = sqLiteDatabase.rawQuery(parentDept, new String[]{dept});
            while (cursor.moveToNext()) {
                BaseContactBean bean = new ContactDeptBean();
                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                infos.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return infos;
    }

    //根据员工id查找部门名称
    public List<BaseContactBean> getAllSuperDeptbyMemberID(String id) {
        // Same walk as getAllDeptbyMemberID, but each department becomes a ContactDeptBean with id
        // and name; the member row itself and id '1' are excluded and the top department comes
        // first.
        List<BaseContactBean> infos = new ArrayList<>();
        //根据员工id查找上级部门
        String parentDept = "With RECURSIVE CT(id,partName,orgNum," +
                "level) AS( " +
                "SELECT id,partName,orgNum,0 as level from VIEW_MEMBER_ENTERPRISE where id = ? " +
                " union all " +
                " SELECT d.id,d.partName,d.orgNum,level + 1 from CT c inner join enterprise_info d " +
                "on d.id = c.orgNum " +
                ") " +
                " SELECT id,partName from CT where id is not '1' and id is not  ? order by level desc ";
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = sqLiteDatabase.rawQuery(parentDept, new String[]{id, id});
            while (cursor.moveToNext()) {
                BaseContactBean bean = new ContactDeptBean();
                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                infos.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return infos;
    }

    /**
     * Counts member rows with orgNum other than 0 and activation neither 0 nor NULL, in the corp
     * returned by LoginUtil.getCorpID(); 0 on any failure.
     */
    public int getAllUnactivateMemberByCurCorpId(String nowCorpID) {
        int count = 0;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT count(*) from member_info where orgNum <>0 " +
                    "and activation <>0 and activation is not null");
            sb.append(" and corpId = " + "'" + LoginUtil.getCorpID() + "'");
            cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return count;
    }

    /**
     * Counts member rows with orgNum other than 0; failures give 0.
     */
    public int getAllWeixinInfo(Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        int count = 0;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT count(*) from member_info where orgNum <>0");
            // Only WeixinAddressActivity counts across all corps. Any other context, and a null
            // one since instanceof is false for null, limits the count to LoginUtil.getCorpID().
            if (!(context instanceof WeixinAddressActivity)) {
                sb.append(" and corpId = " + "'" + LoginUtil.getCorpID() + "'");
            }
            cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return count;
    }

    /**
     * Same count as getAllWeixinInfo, restricted to rows whose activation is neither 0 nor NULL.
     */
    public int getAllWeixinInfoRemoveUnActive(Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        int count = 0;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT count(*) from member_info where orgNum <>0 and activation <>0 and activation is not null");
            if (!(context instanceof WeixinAddressActivity)) {
                sb.append(" and corpId = " + "'" + LoginUtil.getCorpID() + "'");
            }
            cursor = sqLiteDatabase.rawQuery(sb.toString(), null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return count;
    }

    /**
     * Matches the argument against partName, not orgNum, and returns partFullName; null when
     * nothing matches.
     */
    public String getByOrgNum(String orgNum) {
        String partName = null;
        new StringBuilder().append(orgNum);
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT e.partFullName from enterprise_info "
                + " e where e.partName =?");
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = sqLiteDatabase.rawQuery(sb.toString(), new String[]{String.valueOf(orgNum)});
            // Every matching row is read and the last one wins when several departments share a
            // name.
            while (cursor.moveToNext()) {
                partName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }

        return partName;
    }

    /**
     * Returns the id of a member in the current corp with this telNum, the last row read when
     * several match, or null.
     */
    public String getByPhones(String phone) {
        String id = null;
        new StringBuilder().append(phone);
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT m.id from member_info m where m.telNum =? and m.corpId=?");
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = sqLiteDatabase.rawQuery(sb.toString(),
                    new String[]{String.valueOf(phone), String.valueOf(LoginUtil.getCorpID())});
            while (cursor.moveToNext()) {
                id = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }

        return id;
    }

    /**
     * 获取企业信息
     *
     * @param corpId 公司id
     * @return 公司信息
     */
    public WeixinInfo getCompanyInfo(String corpId) {
        // Loads the corp's top-level row, the one with orgNum 1. When nothing matches or the query
        // fails, the caller gets a WeixinInfo with no fields set rather than null.
        WeixinInfo info = new WeixinInfo();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            // personNum is selected directly here, not through newCheckEnterpriseInfo, so a
            // database without that column fails the query and the blank object is returned.
            sb.append("SELECT id, orgNum, partName, partFullName, corpId, personNum FROM enterprise_info where orgNum = 1 and corpId =?");
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), new String[]{corpId});
            if (cursor.moveToNext()) {
                info.setId(cursor.getString(0));
                info.setOrgNum(cursor.getString(1));
                info.setPartName(cursor.getString(2));
                info.setPartFullName(cursor.getString(3));
                info.setCorpId(cursor.getString(4));
                info.setPersonNum(cursor.getString(5));
                // The corp name is copied into memberName, the field list screens display for both
                // people and departments.
                info.setMemberName(info.getPartName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return info;
    }

    /**
     * 获取下级部门列表
     */
    public List<BaseContactBean> getContactDeptList(String orgNum) {
        // Returns the direct child departments of orgNum in sort order as ContactDeptBean objects;
        // an unavailable or closed connection gives an empty list.
        SQLiteDatabase sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
        Cursor cursor = null;
        List<BaseContactBean> infos = new ArrayList<>();
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            try {
                String order = " order by sort";
                String sql = "SELECT id, partName FROM enterprise_info where orgNum =?" + order;
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{orgNum});
                while (cursor.moveToNext()) {
                    BaseContactBean bean = new ContactDeptBean();
                    bean.setId(cursor.getString(0));
                    bean.setName(cursor.getString(1));
                    infos.add(bean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDB(cursor, null);
            }
        } else {
            // With both arguments null this call closes nothing.
            closeDB(null, null);
        }
        return infos;
    }

    /**
     * 获取部门下属联系人列表
     *
     * @param orgNum 部门id
     * @return 联系人信息
     */
    public List<BaseContactBean> getContactPersonList(String orgNum) {
        // Returns the members whose orgNum equals the argument in sort order; unlike
        // getContactDeptList there is no isOpen check, so a null connection fails inside the try
        // and yields an empty list.
        SQLiteDatabase sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
        Cursor cursor = null;
        List<BaseContactBean> infos = new ArrayList<>();
        try {
            String order = " order by sort";
            String sql = "SELECT id,memberName,telNum,duty,avatar,partName FROM member_info where orgNum = ?"
                    + order;
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{orgNum});
            while (cursor.moveToNext()) {
                ContactPersonBean bean = new ContactPersonBean();
                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                bean.setPhoneNum(cursor.getString(2));
                bean.setJob(cursor.getString(3));
                bean.setHeadUrl(cursor.getString(4));
                bean.setDeptName(cursor.getString(5));
                // The department id comes from the argument, not from the row.
                bean.setDept(orgNum);
                infos.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return infos;
    }

    /**
     * Lists each distinct corpId from department rows, skipping rows whose orgNum is '0' and
     * logging every value under tag "5001"; a closed connection gives an empty list.
     */
    public List<String> getCorpIds() throws IllegalStateException {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        List<String> corpIds = new ArrayList<String>();
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                String order = " where orgNum != '0'";
                String sql = "SELECT DISTINCT corpId FROM enterprise_info "
                        + order;
                cursor = sqLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    Log.e("5001", cursor.getString(0));
                    corpIds.add(cursor.getString(0));
                }
            } else {
                return corpIds;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("5001", e.toString());
        } finally {
            closeDB(cursor, null);
        }
        return corpIds;
    }

    // 按企业统计成员数和部门数及其最近更新时间
    public List<CorpAddressInfo> getCorpAddressInfos() {
        // Builds one CorpAddressInfo per corp that has member rows, with member count and latest
        // member actTime, then merges department count and latest department actTime into those
        // entries.
        List<CorpAddressInfo> infos = new ArrayList<>();
        // Rows with orgNum 0 are left out of both counts.
        String sql = "SELECT corpId,count(1),max(actTime) FROM member_info  where orgNum != 0 group by corpid";
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            Log.e("5001", sqLiteDatabase.toString());
            cursor = sqLiteDatabase.rawQuery(sql, null);
            Log.e("5001", cursor.toString());
            while (cursor.moveToNext()) {
                Log.e("5001", cursor.getString(0));
                CorpAddressInfo info = new CorpAddressInfo();
                info.setCorpId(cursor.getString(0));
                info.setAllMemberCount(cursor.getLong(1));
                // max(actTime) is read as a long, so actTime must be stored numerically for a
                // meaningful value; a NULL reads as 0.
                info.setMemberLastTime(cursor.getLong(2));
                infos.add(info);
            }
            // The member cursor is closed here because the variable is reused; finally closes the
            // department cursor.
            closeDB(cursor, null);
            sql = "SELECT corpId,count(1),max(actTime) FROM enterprise_info  where orgNum != 0 group by corpid";
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String corpId = cursor.getString(0);
                // A corp with departments but no member rows has no entry to merge into, so its
                // department figures are dropped.
                for (CorpAddressInfo info : infos) {
                    if (corpId.equals(info.getCorpId())) {
                        info.setAllOrgCount(cursor.getLong(1));
                        info.setOrgLastTime(cursor.getLong(2));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return infos;
    }

	/**
     * 获取所有公司
     */
    public List<WeixinInfo> getCorps(Context context) {
    	Cursor cursor = null;
    	List<WeixinInfo> result = new ArrayList<WeixinInfo>();
    	try {
    		// Only rows with orgNum '1' are returned, in sort order. Each becomes a type 0 node
    		// whose parent id is that orgNum value, with its head count as a department has it.
    		cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT id,orgNum,partName,corpId" + newCheckEnterpriseInfo(null) + " FROM enterprise_info  where orgNum= '1' order by sort" , null);
    		while(cursor.moveToNext()){
    			WeixinInfo child = new WeixinInfo();
    			child.setId(cursor.getString(0));
    			child.setParentId(cursor.getString(1));
    			child.setType(0);
    			child.setMemberName(cursor.getString(2));
				child.setCorpId(cursor.getString(3));
				// Offset 3 points getLastEnterpriseInfo at column 4; without personNum in the
				// select that read fails and personNum stays unset.
				getLastEnterpriseInfo(child, cursor, 3);
    			result.add(child);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		closeDB(cursor,null);
    	}
    	return result;
    }
    
	/**
	 * With istraverse true, id is first compared against the corpId of each top-level company; a
	 * match returns that company. Otherwise, or when nothing matches, id is looked up as a
	 * department id, and null is returned when no row exists.
	 */
	public WeixinInfo getDeptById(String id, boolean istraverse) {
		Cursor cursor = null;
		if (istraverse) {
			List<WeixinInfo> corps = this.getCorps(null);
			for (WeixinInfo weixinInfo : corps) {
				if (id.equals(weixinInfo.getCorpId())) {
					return weixinInfo;
				}
			}
		}
		try {
			// addtion appends personNum after corpId (column 3); getLastEnterpriseInfo reads it at
			// offset 3 + 1, so the fixed column list must keep its order.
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
				getLastEnterpriseInfo(child, cursor, 3);
				return child;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return null;
	}
    /**
	 * 获取部门名称
	 */
	public String getDeptNameById(String id) {
		// Returns the department's partName, or "" when the id is unknown or the query fails; the
		// extra personNum column is not read.
		Cursor cursor = null;
		try {
			String addtion = newCheckEnterpriseInfo(null);
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT partName"+addtion+" FROM enterprise_info where id=? order by sort",
					new String[] { id });
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return "";
	}

	/**
	 * 按姓名或邮箱搜索有邮箱地址的可见联系人
	 */
	public List<DailyContactBean> getEmailInfoBySearch(String search, int offset , int node) {
		// Returns visible contacts whose email contains "@", with a sort key, matched by name or
		// email and filtered by visible and getRuleInfo mode 0.
		Cursor cursor = null;
		List<DailyContactBean> result = new ArrayList<DailyContactBean>();
		try {
			// Creating the index is attempted on every call; IF NOT EXISTS makes repeats harmless
			// and any failure is ignored.
			VWeChatApplication.getInstance().getSqliteInstance().execSQL(
					"CREATE INDEX IF NOT EXISTS index_outForAssociate ON member_info ( memberName , email )");
		} catch (Exception e) {
		}

		try {
			List<String> args = new ArrayList<String>();
			StringBuffer q = new StringBuffer();
			q.append("SELECT m.memberName,m.email,m.corpId");
			String visible = newCheckColoum(true,false);
			q.append(visible);
			q.append(" from member_info m where 1 = 1");
			// Unless LoginUtil.isSearchAll() is true, only the current corp is searched.
			if (!LoginUtil.isSearchAll()) {//不是查看所有企业的
				q.append(" and corpId = ?");
				args.add(LoginUtil.getCorpID());
			}

			if (search != null && !"".equals(search)) {
				search = search.trim();
				q.append("  and (m.memberName like ? or m.email like ?)");
				args.add("%" + search + "%");
				args.add("%" + search + "%");
			}
			// With node 0 only members with orgNum other than 0 are read, and the limit grows with
			// offset instead of skipping rows: offset 0 reads 100 rows, offset 2 reads 300, always
			// from the start.
			if (node == 0) {
				q.append(" and m.orgNum <>0");
				q.append(" limit "+((offset+1)*100));
			}
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(q.toString(), args.toArray(new String[0]));
			while (cursor.moveToNext()) {
				String email = StringUtils.defaultIfEmpty(cursor.getString(1));
				// Rows whose email lacks "@" are skipped before any WeixinInfo is built.
				if (email != null && !"".equals(email) && email.toLowerCase().contains("@")) {
					WeixinInfo weixinInfo = new WeixinInfo();
					weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(0)).replace("\"", ""));
					weixinInfo.setEmail(email);
					weixinInfo.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(2)));
					// Offset 2 makes getLastColoum read roleAuth at column 3 and visitAuth at
					// column 4, the two columns newCheckColoum(true,false) added.
					getLastColoum(weixinInfo, cursor, 2, false);
					if (visible(weixinInfo) && LoginUtil.getRuleInfo(weixinInfo.getCorpId(), weixinInfo.getRoleAuth(), weixinInfo.getVisitAuth(), weixinInfo) == 0) {
						DailyContactBean dc = new DailyContactBean();
						dc.setContactName(weixinInfo.getMemberName());
						dc.setEmailAddr(weixinInfo.getEmail());
						// A contact with no name is sorted by the pinyin key of its email address
						// instead.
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
		// Loads members by id with permissions and corpId, ordered by sort, without any visibility
		// filtering; null or empty input gives an empty list.
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			if (ids != null && !ids.isEmpty()) {
				StringBuilder ausers = new StringBuilder();
				List<String> args = new ArrayList<String>();
				for (String u : ids) {
					// Empty ids are skipped, and each kept id becomes a ? placeholder, so ids are
					// never written into the SQL text.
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
		// Returns members from ids whose activation is neither 1 nor NULL, kept only when visible
		// and getRuleInfo returns 0.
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
				sql.append("SELECT m.id,m.memberName,m.avatar,m.activation,m.telNum,m.jobNum,m.spell,m.firstSpell,m.shortNum,m.orgNum,m.partName,m.email,m.duty ");
				String visible = newCheckColoum(true,false);
				sql.append(visible);
				sql.append(" from member_info m where m.id in(").append(ausers.toString()).append(") ");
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
					// Offset 12 reads roleAuth at 13 and visitAuth at 14 from the columns appended
					// by newCheckColoum(true,false).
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
		// Same as getGroupAllMemberByIds except that the logged-in member's id,
		// LoginUtil.getMemberID(), is removed from the list before querying.
		Cursor cursor = null;
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
		try {
			if (ids != null && !ids.isEmpty()) {
				
				String memberid = LoginUtil.getMemberID();
				
				StringBuilder ausers = new StringBuilder();
				List<String> args = new ArrayList<String>();
				for (String u : ids) {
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
		// Builds one like entry per liked phone number other than the logged-in number, with the
		// time elapsed since the like, newest first.
		Cursor cursor = null;
		List<StepLikeShowBean> result = new ArrayList<StepLikeShowBean>();
		try {
			if (phonesTime != null && !phonesTime.isEmpty()) {

				String login = LoginUtil.getLN();
				
				StringBuilder ausers = new StringBuilder();
				List<String> args = new ArrayList<String>();
				for (String u : phonesTime.keySet()) {
					// The logged-in number itself and empty keys are skipped.
					if (!StringUtils.isEmpty(u) && !u.equals(login)) {
						if (ausers.length() > 0) {
							ausers.append(",");
						}
						ausers.append("?");
						args.add(u);
					}
				}
				StringBuilder sql = new StringBuilder();
				// Grouping by telNum gives one row per number; because max(sort) is the only
				// aggregate, SQLite takes id, name and avatar from the row with the highest sort.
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
					// The map value is parsed as epoch milliseconds and the difference converted
					// to seconds. Example: a like 90,000 ms ago gives 90 s and "1分钟前". A value
					// that does not parse ends the loop through the catch, keeping rows already
					// built.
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
				// b before a gives descending order. The times are compared as strings, which
				// matches numeric order only when the timestamps have the same number of digits.
				return b.getLikeTime().compareTo(a.getLikeTime());
			}
		});
		return result;
	}
	/**
	 * 获取成员信息及所属部门，返回JSON字符串
	 */
	public String getInfoByUserID(String id) {
		// Returns a JSON object with telNum, partName, name, shortNum, email, jobNum and deptTree
		// (department names top first); "{}" when no row matches, null for an empty id.
		if(TextUtils.isEmpty(id))
			return null;
		new StringBuilder().append(id);
		// The department chain is read before the member query and added to the object only when a
		// member row exists.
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

	/**
	 * Loads full member details by id, including reserved fields and permissions; null for a null
	 * or empty list. The inner join on enterprise_info drops members whose orgNum has no
	 * department row.
	 */
	public List<WeixinInfo> getMemberInfoByIds(List<String> memberIds){
		if(Nulls.isEmptyOrNull(memberIds)){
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

		// e.partName comes from the department row, while the unqualified reserveField columns
		// come from member_info.
		String querySql = "SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,e.partName"
				+ ",m.avatar,m.orgNum,m.clique,reserveField1" +
              ",reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,m.corpId,m.activation,m.sex" + newCheckColoum(true, true) + " from member_info m" +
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
				 // Offset 23 reads roleAuth, visitAuth and partFullName from columns 24, 25 and
				 // 26.
				 getLastColoum(entity, c, 23, true);
				 weixinList.add(entity);
				 // Each loaded member's avatar is also stored through LoginUtil.putUserAvatar.
				 LoginUtil.putUserAvatar(entity.getId(), entity.getAvatar());
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }finally{
			closeDB(c, null);
		 }
		return weixinList;
	}
	/**
	 * Returns the id of the first view row with this telNum across all corps, or "".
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
	/**
	 * Reads every maxId row from increment_id and returns the last one, or "" when the table is
	 * empty or unreadable.
	 */
	public String getMaxId(Context context) {
		String maxId = "";
		Cursor c = null;
		String querySql = "SELECT maxId from increment_id";
		 
		try {
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, null);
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
		// Returns the member's avatar column, or "" when the id is unknown or the query fails.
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
	 * Needs a non-empty LoginUtil.getCorpID(); without one no query runs and "" is returned.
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
	/**
	 * Returns the partFullName of the first view row with this telNum, or "".
	 */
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
	 * Maps id to MemberBasicModel for the given members; a duplicate id keeps the row read last.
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
		// Removes the comma left after the last quoted id so the IN list is well formed.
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
	 * Turns a comma-separated list of phone numbers into a comma-separated list of member ids.
	 * Example: "'a''b', 12,," yields placeholders "?,?" with arguments a'b and 12; the empty
	 * pieces are skipped.
	 */
	public String getMemberIdStrs(String telnums){
		List<String> args = new ArrayList<String>();
		StringBuilder placeholders = new StringBuilder();
		if(telnums != null){
			for(String part : telnums.split(",")){
				String num = part.trim();
				// Removes one pair of matching single or double quotes around a piece and
				// un-doubles '' inside, so values written as SQL literals are bound as their plain
				// text.
				if(num.length() >= 2 && ((num.startsWith("'") && num.endsWith("'"))
						|| (num.startsWith("\"") && num.endsWith("\"")))){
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
		// Ids are joined in cursor order; no match gives "".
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
	 * Returns id and orgNum for each matching member; null or empty input gives an empty list.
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
	/**
	 * Returns the first matching member with full details and sort, or null; the context argument
	 * is not read.
	 */
	public WeixinInfo getMemberInfoDetail(String memberId, Context context) {
		Cursor c = null;
		List<WeixinInfo> weixinList = new ArrayList<WeixinInfo>();
		// newCheckColoum(false,true) appends roleAuth, visitAuth and partFullName without the m.
		// prefix.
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
				entity.setSort(c.getInt(24));
				// Offset 24 reads roleAuth, visitAuth and partFullName from columns 25 to 27,
				// after sort at 24.
				getLastColoum(entity, c, 24, true);
				weixinList.add(entity);
				LoginUtil.putUserAvatar(entity.getId(), entity.getAvatar());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(c, null);
		}
		if (weixinList.size() == 0) {
			return null;
		} else {
			return weixinList.get(0);
		}
	}
	/**
	 * Returns the member's view row with permissions and partFullName, or null when the id is
	 * unknown.
	 */
	public WeixinInfo getMemberInfo(String memberId, Context context) {
		Cursor c = null;
		WeixinInfo entity = null;
		String querySql = "SELECT m.id,m.orgNum,m.telNum,m.partName,m.memberName,m.shortNum,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.clique" +
						   newCheckColoum(true, true) +
						   " from VIEW_MEMBER_ENTERPRISE m where m.id=?";
		try {
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(querySql, new String[]{memberId});
			// The break makes this loop read at most one row, the first.
			while (c.moveToFirst()) {
				entity = new WeixinInfo();
				entity.setId(c.getString(0));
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

	/**
	 * Like getMemberInfo, plus spell and firstSpell; returns null when the id is unknown.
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
				// Offset 13 makes the extras start at column 14, right after firstSpell.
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
	 * Returns members by id in sort order without permission columns or visibility checks; null or
	 * empty input gives an empty list.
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
				sBuilder.append(id.replace("'", "''"));
				sBuilder.append("'");
			}
		}
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("SELECT m.id,m.memberName,m.avatar,m.telNum,m.jobNum,m.duty,m.sex,m.shortNum,m.orgNum,m.partName,m.email,m.corpId ");
		// Rows follow sort, not the order of memberIds.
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
	 * Same query as getMemberInfosByIds, returned as React Native maps, each with type 1.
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
	 * Wraps each member in a CommonContactItem and caches its avatar; null or empty input returns
	 * null rather than an empty list.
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
	 * Returns the names of the given members joined by commas in one string.
	 */
	public String getMemberNameStr2(List<String> ids) {
		String names = "";
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			if (!StringUtils.isEmpty(ids.get(i))) {
				sBuilder.append("'" + ids.get(i).replace("'", "''") + "',");
			}
		}
		// Strips the trailing comma of the quoted IN list.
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
			// group_concat over no matching rows still returns one row whose value is NULL, so
			// names becomes null rather than "".
			if (cursor.moveToFirst()) {
				names = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, db);
		}
		return names;
	}
	
	/**
	 * Uses at most the first six ids. Example: nine ids put six quoted values in the IN list;
	 * empty ids among those six are skipped, not replaced.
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
	 * Like getMemberNameStrs but uses every id in the array.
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
	 * Returns the member name for this number in the current corp; "" when no corp is set or
	 * nothing matches.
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
	 * Returns name, phone and id for a member; null for an empty id or an unknown member.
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
	 * Looks up memberId as an enterprise_info id. The default bean holds three empty strings and
	 * is replaced only when a row exists.
	 */
	public PersonalOrgbean getPersonalOrgbean(String memberId) {
		PersonalOrgbean org = new PersonalOrgbean("", "", "");
		Cursor cursor = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT orgNum,partName");
			builder.append(newCheckEnterpriseInfo(null));
			builder.append(" FROM enterprise_info where id=? order by sort");
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(builder.toString(), new String[] { memberId });
			if (cursor.moveToFirst()) {
				// Arguments are passed as (id, partName, orgNum), while the select lists orgNum
				// first, hence columns 1 then 0.
				org = new PersonalOrgbean(memberId, cursor.getString(1), cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return org;
	}

	/**
	 * 查询当前登录号码在各单位的角色
	 */
	public List<WeixinInfo> getRoles()
	{
		// Returns roleAuth, corpId and member id for every member row with the login number, one
		// per corp row. No catch is present, so query errors reach the caller after the cursor is
		// closed.
		List<WeixinInfo> weixinList = new ArrayList<WeixinInfo>();
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		Cursor cur = null ;
		try
		{
			StringBuilder buffer = new StringBuilder();
			buffer.append("SELECT roleAuth,corpId,id FROM member_info where telNum = ?");
			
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
		// Same query and column layout as getMemberInfoDetail but fills an SPWeixinInfo; returns
		// the first row or null.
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
				// This calls the SPWeixinInfo overload, which pre-increments, so start 24 also
				// reads columns 25, 26 and 27.
				getLastColoum(weixin,cur,24,true);
				list.add(weixin);
				LoginUtil.putUserAvatar(weixin.getId(), weixin.getAvatar());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDB(cur,null);
		}

		if (list.size() == 0){
			return null;
		}else {
			return list.get(0);
		}
	}




	


	/**
	 * Returns the parent department of orgId as a ContactDeptBean; an empty bean when orgId has no
	 * parent row. Query errors reach the caller.
	 */
	public BaseContactBean getSuperDept(String orgId)
	{
		BaseContactBean bean = new ContactDeptBean();
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		Cursor cur = null;
		try
		{
			// The subquery finds orgId's orgNum, and the outer query loads the department with
			// that id.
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
		return bean;
	}

	/**
	 * 查询单位下未激活的人员
	 * @param orgNum 单位ID
	 */
	public List<WeixinInfo> getUnactivationWeixinInfoByOrgNum(String orgNum) {
		// Returns members of one department in the current corp whose activation is neither 1 nor
		// NULL, kept when visible and getRuleInfo returns 0.
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		Cursor cur = null;
		try {
			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId");
			buffer.append(newCheckColoum(true, false) + " from member_info m where 1 = 1");
			//查询未激活通讯录人员时,只返回当前单位未激活的人
			buffer.append(" and corpId = ?");
			buffer.append(" and m.orgNum = ?");
			buffer.append(" and m.activation <> 1 and m.activation is not null ");
			// Only the first 100 rows by sort are read; there is no paging argument.
			buffer.append(" order by m.sort limit 100 offset 0");
			cur = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(buffer.toString(),
					new String[]{LoginUtil.getCorpID(), orgNum});
			WeixinInfo weixin = null;
			while (cur.moveToNext()) {
				weixin = new WeixinInfo();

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
				// Offset 14 reads roleAuth at 15 and visitAuth at 16.
				getLastColoum(weixin,cur,14,false);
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

	/**
	 * Finds members by short number, clique value (the isOhter argument) and corp in
	 * VIEW_MEMBER_ENTERPRISE; failures are also written to the phone log.
	 */
	public List<WeixinInfo> getWeixinAdressByDuanhaoByGao(String duanhao, String isOhter, String corpId, Context context)
	{
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		Cursor cur = null;
		try {
			StringBuilder buffer = new StringBuilder();
			buffer.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.orgNum,m.clique");
			buffer.append(newCheckColoum(true, true)
					+ " from VIEW_MEMBER_ENTERPRISE m where m.shortNum=? and m.clique=? and corpId=?");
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
				// Offset 13 reads roleAuth, visitAuth and partFullName from columns 14 to 16.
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



	/**
	 * Returns the visible members of a department followed by its child departments (type 0), each
	 * group in sort order.
	 */
	public List<WeixinInfo> getWeixinAdressByEnterId(String thisorgNum, Context context)
	{
		List<WeixinInfo> list = new ArrayList<WeixinInfo>();
		Cursor cur = null;
		try
		{
			StringBuilder buffer = new StringBuilder();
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
				// If sort or the permission columns cannot be read, the member keeps sort,
				// roleAuth and visitAuth of 0 and a log line is written instead of dropping the
				// row.
				try {
					weixin.setSort(cur.getInt(15));
					getLastColoum(weixin,cur,15,false);
				} catch (Exception e) {
					weixin.setSort(0L);
					weixin.setRoleAuth(0);
					weixin.setVisitAuth(0);
					LogFileUtil.getInstance().writeAddressLog("查人崩溃" + e.getMessage());
				}
				// Members pass only the visible check here; getRuleInfo is not applied.
				if (visible(weixin))
				{
					memberWeixinInfoList.add(weixin);
				}
			}
			// The member cursor is closed before the variable is reused; finally closes the
			// department cursor.
			closeDB(cur,null);
			
			String paramName = newCheckEnterpriseInfo(context);
			buffer.setLength(0);
			// sort is column 4, so personNum, when present, is column 5, the one
			// getLastEnterpriseInfo reads with offset 4.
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
				
				getLastEnterpriseInfo(weixin, cur, 4);
				
				memberWeixinInfoList.add(weixin);
			}
			list.addAll(memberWeixinInfoList);
		}catch (Exception e) {
			LogFileUtil.getInstance().writeAddressLog("查询崩溃（人员和部门）" + e.getMessage());
			e.printStackTrace();
		}finally{
			closeDB(cur,null);
		}
		return list;
	}
	
	
	/**
	 * Members-only version of getWeixinAdressByEnterId; a missing sort or permission column fails
	 * the whole query through the catch instead of defaulting.
	 */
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

    /**
     * 所有的企业名称+联系人(联系人去除自己)
     * @return List<WeixinInfo>
     */
    public List<WeixinInfo> getWeixinAdressByEnterIdNoCurrentUser(String orgNum, Context context) {
        // Returns the visible members of orgNum except the logged-in member, followed by its child
        // departments.
        net.sqlcipher.Cursor cursor = null;

        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        try {
            StringBuilder selectPersonSql = new StringBuilder();
            List<WeixinInfo> personlist = new ArrayList<WeixinInfo>();

            selectPersonSql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell," +
                    "m.duty,m.sex,m.email,m.jobNum,m.avatar,m.corpId,m.activation").append(newCheckColoum(true, false));
            selectPersonSql.append(" from member_info m where m.orgNum=? ");
            selectPersonSql.append(" order by m.sort");
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(selectPersonSql.toString(), new String[]{orgNum});
            while (cursor.moveToNext()) {
                //WeixinInfo人员信息
                WeixinInfo weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setTelNum(cursor.getString(1));

                weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                weixinInfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                weixinInfo.setCorpId(cursor.getString(12));
                weixinInfo.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                //parentId设置为组ID
                weixinInfo.setParentId(orgNum);
                //设置为成员类型 ：0企业1人员
                weixinInfo.setType(1);
                //排除自己的信息
                if (weixinInfo.getId().equals(LoginUtil.getMemberID(context))){
                    continue;
                }
                // Reached only after the self check; offset 13 reads roleAuth at 14 and visitAuth
                // at 15.
                getLastColoum(weixinInfo, cursor, 13, false);
                if (visible(weixinInfo)) {
                    personlist.add(weixinInfo);
                }
            }

            closeDB(cursor, null);

            String newCheckEnterpriseInfo = newCheckEnterpriseInfo(context);
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT id,orgNum,partName,corpId" + newCheckEnterpriseInfo + " FROM enterprise_info " +
                    " where orgNum=? order by sort", new String[]{orgNum});
            while (cursor.moveToNext()) {
                WeixinInfo weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setParentId(cursor.getString(1));
                weixinInfo.setType(0);
                weixinInfo.setMemberName(cursor.getString(2));
                weixinInfo.setCorpId(cursor.getString(3));
                // Offset 3 reads personNum from column 4 when newCheckEnterpriseInfo added it.
                getLastEnterpriseInfo(weixinInfo, cursor, 3);
                personlist.add(weixinInfo);
            }

            //取出人员和企业后添加到总list中
            list.addAll(personlist);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return list;
    }

    /**
     * 按corpId查找
     */
    public List<WeixinInfo> getWeixinAdressByNumByCorpId(String telNum, String corpId, Context context) {
        // Finds members with this telNum in the given corp, with permissions and partFullName;
        // errors are also written to the user log.
        Cursor cursor = null;
        List<WeixinInfo> list = new ArrayList<WeixinInfo>();
        try {
            StringBuilder selectPersonSql = new StringBuilder();
            selectPersonSql.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.jobNum,m.avatar,m.orgNum,m.clique").append(newCheckColoum(true, true));
            selectPersonSql.append(" from VIEW_MEMBER_ENTERPRISE m where m.telNum=? and corpId=?");
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(selectPersonSql.toString(), new String[]{telNum, corpId});
            while (cursor.moveToNext()) {
                WeixinInfo weixinInfo = new WeixinInfo();
                weixinInfo.setId(cursor.getString(0));
                weixinInfo.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                weixinInfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                weixinInfo.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                weixinInfo.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(10)));
                weixinInfo.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                weixinInfo.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                weixinInfo.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                weixinInfo.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(11)));
                weixinInfo.setType(1);
                weixinInfo.setOrgNum(StringUtils.defaultIfEmpty(cursor.getString(12)));
                weixinInfo.setClique(StringUtils.defaultIfEmpty(cursor.getString(13)));
                getLastColoum(weixinInfo, cursor, 13, true);
                list.add(weixinInfo);
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().writeUserLog("来电话信息获取异常："+e.getMessage());
            e.printStackTrace();
        }finally {
            closeDB(cursor, null);
        }
        return list;
    }

    /**
     * 按phonenum查找
     * toCorpPhoneClause 为直接拼接在查询条件后的SQL片段
     */
    public List<WeixinInfo> getWeixinAdressByNumByGuhua(String corpPhone, String toCorpPhoneClause ) {
        // corpPhone is bound to m.corpId. toCorpPhoneClause is appended as raw text after that
        // condition, so it must begin with a connector such as " and ..." and cannot use ?
        // placeholders, since only corpPhone is bound.
        Cursor cursor = null;
        List<WeixinInfo> list = new ArrayList<>();
        try {
            StringBuilder selectPersonSql = new StringBuilder();
            selectPersonSql.append("SELECT m.id,m.telNum,m.memberName,m.shortNum,m.jobNum,m.email,m.duty,e.partName,m.avatar,m.orgNum,m.clique,reserveField1,reserveField2," +
                    "reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,m.corpId,m.activation,m.sex,m.sort")
                    .append(newCheckColoum(false, true));
            selectPersonSql.append(" from member_info m inner join enterprise_info e on e.id = m.orgNum where m.corpId=?" + toCorpPhoneClause);
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(selectPersonSql.toString(), new String[]{String.valueOf(corpPhone)});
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
                weixinInfo.setCorpId(cursor.getString(21));
                weixinInfo.setActivation(cursor.getString(22));
                weixinInfo.setSex(cursor.getString(23));
                weixinInfo.setSort(cursor.getInt(24));
                // Offset 24 reads the extras at 25 to 27, after sort at 24.
                getLastColoum(weixinInfo, cursor, 24, true);
                list.add(weixinInfo);
                //保存用户的头像信息
                LoginUtil.putUserAvatar(weixinInfo.getId(), weixinInfo.getAvatar());
            }

        } catch (Exception e) {
            LogFileUtil.getInstance().writeUserLog("来电话信息获取异常："+e.getMessage());
            e.printStackTrace();
        }finally {
            closeDB(cursor, null);
        }
        return list;
    }

    /**
     * 查找全部人员信息
     */
    public List<WeixinInfo> getWeixinInfoAll() {
        // Returns every member with orgNum other than 0 in sort order, across all corps and
        // without visibility filtering.
        List<WeixinInfo> addressList = new ArrayList<WeixinInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email," +
                    "m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId").append(newCheckColoum(true, false));
            sb.append(" from member_info m where 1 = 1 and m.orgNum <>0").append(" order by m.sort");
            //获取所有成员
            sb.append("");
            String sql = sb.toString();
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                WeixinInfo member = new WeixinInfo();
                member.setId(cursor.getString(0));
                member.setType(1);
                member.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                member.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                member.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                member.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                member.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
                member.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
                member.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                member.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                member.setParentId(cursor.getString(10));
                member.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
                member.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
                member.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                member.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
                getLastColoum(member, cursor, 14, false);
                addressList.add(member);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return addressList;
    }

    /**
     * 查找全部人员信息
     */
    public List<WeixinInfo> getWeixinInfoAlllimite100() {
        // Same as getWeixinInfoAll but limited to the first 100 rows by sort.
        List<WeixinInfo> addressList = new ArrayList<WeixinInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email," +
                    "m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId").append(newCheckColoum(true, false));
            sb.append(" from member_info m where 1 = 1 and m.orgNum <>0").append(" order by m.sort limit 100");

            sb.append("");
            String sql = sb.toString();
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                WeixinInfo member = new WeixinInfo();
                member.setId(cursor.getString(0));
                member.setType(1);
                member.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                member.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                member.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                member.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                member.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
                member.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
                member.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                member.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                member.setParentId(cursor.getString(10));
                member.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
                member.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
                member.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                member.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
                getLastColoum(member, cursor, 14, false);
                addressList.add(member);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return addressList;
    }

    /**
     * 获得该部门的成员列表
     */
    public List<WeixinInfo> getWeixinInfoByOrgNum(String orgNum, Context context) {
        // Returns members of one department, at most 100 by sort, filtered by visible and the
        // display mode from LoginUtil.getRuleInfo.
        List<WeixinInfo> unDefformList = new ArrayList<WeixinInfo>();
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            List<String> args = new ArrayList<String>();
            sb.append("SELECT m.id,m.telNum,m.partName,m.memberName,m.shortNum,m.spell,m.firstSpell,m.duty,m.sex,m.email,m.orgNum,m.jobNum,m.avatar,m.activation,m.corpId").append(newCheckColoum(true, false));
            sb.append(" from member_info m where 1 = 1");
            // 从WeixinAddressActivity进入或无context时不加公司的筛选条件
            if(context==null || (context!=null && context instanceof WeixinAddressActivity)) {
            }else{
                // Every context except WeixinAddressActivity, and except null, limits the list to
                // the current corp.
                sb.append(" and corpId = ?");
                args.add(String.valueOf(LoginUtil.getCorpID()));
            }
            // The department condition is always added and bound last, after the optional corpId.
            sb.append(" and m.orgNum = ?")
                    .append(" order by m.sort limit 100 offset 0");
            args.add(String.valueOf(orgNum));
            String sql =  sb.toString();
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                WeixinInfo contact = new WeixinInfo();
                contact.setId(cursor.getString(0));
                contact.setTelNum(StringUtils.defaultIfEmpty(cursor.getString(1)));
                contact.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(3)));
                contact.setShortNum(StringUtils.defaultIfEmpty(cursor.getString(4)));
                contact.setSpell(StringUtils.defaultIfEmpty(cursor.getString(5)));
                contact.setFirstSpell(StringUtils.defaultIfEmpty(cursor.getString(6)));
                contact.setJobNum(StringUtils.defaultIfEmpty(cursor.getString(11)));
                contact.setEmail(StringUtils.defaultIfEmpty(cursor.getString(9)));
                contact.setDuty(StringUtils.defaultIfEmpty(cursor.getString(7)));
                contact.setPartName(StringUtils.defaultIfEmpty(cursor.getString(2)));
                contact.setParentId(cursor.getString(10));
                contact.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
                contact.setActivation(StringUtils.defaultIfEmpty(cursor.getString(13)));
                contact.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
                contact.setType(1);
                getLastColoum(contact, cursor, 14, false);

                    if (visible(contact)) {
                         // Mode 0 adds the contact outright; a mode other than 0, 1 or 2 admits
                         // only the logged-in member's own row.
                         int ruleInfo = LoginUtil.getRuleInfo(contact.getCorpId(), contact.getRoleAuth(), contact.getVisitAuth(), contact);
                        if (ruleInfo == 0) {
                            unDefformList.add(contact);
                        } else if (ruleInfo == 1) {
                            if (contact.getMemberName().contains("") || contact.getJobNum().contains("")
                                    || contact.getShortNum().contains("") || contact.getSpell().contains("")
                                    || contact.getFirstSpell().contains("")) {
                                unDefformList.add(contact);
                            }
                        }else if (ruleInfo == 2) {
                            if (contact.getMemberName().contains("") || contact.getSpell().contains("")
                                    || contact.getFirstSpell().contains("")) {
                                unDefformList.add(contact);
                            }
                        } else {
                            //其他权限只显示自己的信息
                            if (contact.getId().equals(LoginUtil.getMemberID(context))) {
                                unDefformList.add(contact);
                            }
                        }
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(cursor, null);
        }
        return unDefformList;
    }

	/*
	 * 按关键字搜索联系人，pageMode为0时只取有组织机构的人员并分页
	 */
	public List<WeixinInfo> getWeixinInfoBySearch(String search, int page, int pageMode,
			Context con) {
		// Searches members by phone, name, spell, first letters and short number, keeping those
		// the current user may see.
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
			if (!LoginUtil.isSearchAll()) {
				sb.append(" and corpId = ?");
				args.add(String.valueOf(LoginUtil.getCorpID()));
			}
			// The trimmed search becomes one "%search%" pattern bound to all five LIKE
			// placeholders. Example: "ab" binds "%ab%" five times.
			if (search != null && !"".equals(search)) {
				search = search.trim();
				String like = "%" + search + "%";
				sb.append("  and ( m.telNum like ? or m.memberName like ? or m.spell like ? " +
						"or m.firstSpell like ? or m.shortNum like ?)");
				for (int k = 0; k < 5; k++) {
					args.add(like);
				}
			}
			// Any other pageMode reads all matching rows without ordering and includes members
			// with orgNum 0.
			if (pageMode == 0) {
				// 100 rows a page. Page 0 reads up to 100 rows from offset 0; page 2 from offset 200.
				sb.append(" and m.orgNum <>0 order by m.sort limit 100 offset " + page * 100);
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
				info.setParentId(cursor.getString(10));
				info.setOrgNum(cursor.getString(10));
				info.setAvatar(StringUtils.defaultIfEmpty(cursor.getString(12)));
				info.setActivation(StringUtils.defaultIfEmpty(cursor
						.getString(13)));
				info.setCorpId(StringUtils.defaultIfEmpty(cursor.getString(14)));
				info.setType(1);
				info.setSearch(true);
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
							// Mode 1 keeps a contact only when the search text appears in its
							// name, job number, short number, spell or first letters.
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
							// Mode 2 keeps a contact only when the search text appears in its
							// name, spell or first letters.
							if (info.getMemberName().contains(search)
									|| info.getSpell().contains(search)
									|| info.getFirstSpell().contains(search)) {
								result.add(info);
							}
						}
						// 只显示自己
						else {
							if (info.getId().equals(LoginUtil.getMemberID(con))) {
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
	 * 在当前企业内按关键字搜索联系人，不包含当前登录人员，pageMode为0时只取有组织机构的人员并分页
	 */
	public List<WeixinInfo> getWeixinInfoBySearch2(String search, int page, int pageMode,
			Context con) {
		// Current-corp version of getWeixinInfoBySearch that also matches jobNum, never returns
		// the logged-in member, and drops contacts whose mode is not 0, 1 or 2.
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
				for (int k = 0; k < 6; k++) {
					args.add(like);
				}
			}
			if (pageMode == 0) {
				// Example: page 2 appends "limit 100 offset 200"; the clause follows ")" or "? "
				// directly, which SQLite parses without a space.
				sb.append("and  orgNum <>0 order by m.sort limit 100 offset " + page * 100);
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
					// Permissions are read only for rows other than the logged-in member, since
					// that row is skipped anyway.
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

		// Searches members with a non-empty email in one corp and returns mail contacts, at most
		// 100 ordered by id; returns null once threadListener reports cancellation.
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
			sql.append(" != ''");
			sql.append(" and corpId");
			sql.append(" = ?");
			args.add(String.valueOf(corpId));
			sql.append(" and ");
			sql.append("email");
			sql.append(" is not null ");
			if (search != null && !"".equals(search)) {
				search = search.trim();
				// Each space-separated token adds its own AND group with four bound patterns.
				// Example: "ab 12" adds a name group for "ab" and a number group for "12", binding
				// eight arguments.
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
			sql.append(" order by m.id limit 100 offset 0");
			cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
			// Cancellation is checked after the query and before each row; returning null still
			// runs finally, which closes the cursor.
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
		// The con argument is ignored and getWeixinInfoBySearch receives null.
		return getWeixinInfoBySearch(search, page, pageMode, null);
	}
	
	/*
	 * 在指定的组织机构（orgNums）内按关键字搜索联系人，最多返回100条
	 */
	public List<WeixinInfo> getWeixinInfoBySearchDept(String search, String orgNums) {
		// Searches members inside the given departments, at most 100 by sort, with the same
		// own-row and mode rules as getWeixinInfoBySearch.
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
			// orgNums is parsed into bound placeholders by appendInArgs; they are added after the
			// search patterns, matching their position in the SQL.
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
		// Searches by T9 digits and computes highlight offsets for each match kept; fewer than two
		// digits gives an empty list.
		List<WeixinInfo> result = new ArrayList<WeixinInfo>();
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
				// Digits starting with "1" are matched as a telNum prefix: "13" binds "13%".
				sb.append(" and m.telNum like ?");
				args.add(search + "%");
			}
			//否则按T9拼音匹配
			else {
				// Otherwise a row matches when its first-letter digits contain the first digit and
				// its full-spelling digits contain the whole input, or when its first-letter
				// digits contain the whole input. Example: "64" binds "%6%", "%64%", "%64%".
				sb.append(" and ((T9FIRST LIKE ? AND T9ALL LIKE ?) or " +
			               	"T9FIRST LIKE ?)");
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
				// T9ALL is stored in reserveField1 and T9FIRST in reserveField2, the fields
				// getT9WeixinInfo reads.
				info.setReserveField1(StringUtils.defaultIfEmpty(cursor
						.getString(15)));
				info.setReserveField2(StringUtils.defaultIfEmpty(cursor
						.getString(16)));
				info.setType(1);
				// Offset 16 reads roleAuth at 17 and visitAuth at 18.
				getLastColoum(info, cursor, 16, false);
				if (visible(info)) {
					// 如果是自己的信息应该显示出来
					if (info.getTelNum().equals(LoginUtil.getLN())) {
						// Highlight offsets are computed only for rows that are kept: the user's
						// own row or mode 0.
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
		// Returns the member name from getMemberInfo, or "" when the member is unknown.
		String name = "";
		WeixinInfo info = getMemberInfo(id,con);
		if (info != null) {
			name = info.getMemberName();
		}
		return name;
	}

	/**
	 * Adds one ? per comma-separated value to args and returns the placeholder list. Example:
	 * "'7', 8,," gives "?,?" with 7 and 8. Only single quotes are stripped, and doubled quotes
	 * inside are kept as they are.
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

	/**
	 * This constructor is required for SelectMember and the member batch insert, which read ctx.
	 */
	public WeixinService(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Returns the telNum of the member's view row, or "" when the id is unknown.
	 */
	public String getWeixinMenberTelByID(String memberId) {
		WeixinInfo weixininfo = null;
		Cursor cursor = null;
		StringBuilder sqlBuilder = new StringBuilder()
				.append("SELECT m.id,m.telNum,m.memberName")
				.append(" from VIEW_MEMBER_ENTERPRISE m where m.id=?");
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance()
					.rawQuery(sqlBuilder.toString(), new String[] { memberId });
			if (cursor.moveToFirst()) {
				weixininfo = new WeixinInfo();
				weixininfo.setId(cursor.getString(0));
				weixininfo.setTelNum(cursor.getString(1));
				weixininfo.setMemberName(StringUtils.defaultIfEmpty(cursor.getString(2)));
				weixininfo.setType(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}

		if (weixininfo != null)
			return weixininfo.getTelNum();
		else
			return "";
	}

	/**
	 * Returns the id of the first member with this number by sort, across all corps, or null.
	 */
	public String getmemberIDByPhone(String phoneNum) {
		Cursor c = null;
		try {
			String strComparyInfo = newCheckEnterpriseInfo(null);
			String str = "SELECT m.id"
			+ " FROM member_info m where m.telNum=? order by sort";
			c = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(str, new String[] { phoneNum });
			if (c.moveToFirst()) {
				return (c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(c, null);
		}
		return null;
	}

	/** 5003：增量或全量写入成员信息 */
	public synchronized void inOrUpMemberInfoByValueDel(IProgressUpdate p, List<String> strArr, String corpId)throws Exception {
		// Each strArr entry must be a comma-separated SQL value list for the first 30 columns, id
		// through actTime; execInset appends the T9ALL and T9FIRST values itself.
		StringBuffer str = new StringBuffer("INSERT OR REPLACE INTO member_info(");
		str.append("id,orgNum,partName,telNum,memberName,");
		str.append("shortNum,spell,firstSpell,activation,duty,");
		str.append("sex,email,jobNum,avatar,clique,sort,");
		str.append("reserveField1,reserveField2,reserveField3,reserveField4,reserveField5,reserveField6,reserveField7,reserveField8,reserveField9,reserveField10,");
		str.append("roleAuth,visitAuth,corpId,actTime,T9ALL,T9FIRST");
		str.append(")VALUES");
		// Failures are reported through p.onFailed inside execInset rather than thrown, despite
		// the throws clause.
		execInset(str.toString(), strArr, corpId, "member_info", p);
		Log.e("5003","5003："+"success)"+str.toString());
		// The avatar cache is cleared after every member batch, whether or not it succeeded.
		VWeChatApplication.getInstance().avatarMap.clear();
    }

	/** 5002：增量或全量写入部门信息 */
	public void inOrUpOrgInfoDel(IProgressUpdate p,List<String> strArr,String corpId)
			throws Exception {
		// Each strArr entry must hold the eight values listed, in order; no extra columns are
		// appended for enterprise_info.
		StringBuffer str = new StringBuffer("INSERT OR REPLACE INTO enterprise_info(");
		str.append("id,orgNum,partName,partFullName,");
		str.append("actTime,corpId,sort,personNum");
		str.append(")VALUES");
		execInset(str.toString(), strArr, corpId, "enterprise_info", p);
		Log.e("5002", "5002：" + "success)" + str.toString());
	}

	/**
	 * Finds departments whose name contains keyword, across all corps when corpId is empty, and
	 * returns them as DeptItem objects with keyword set for highlighting.
	 */
	public ArrayList<DeptItem> queryCorpByTemp(String keyword,String corpId){
		String selection = "";
		String[] selectionArgs;
		if(Nulls.isEmpty(corpId)){
			selection = new StringBuilder()
								.append("SELECT id,orgNum,partName,corpId")
								.append(" FROM enterprise_info")
								.append(" WHERE partName like ?")
								.append(" order by sort")
								.toString();
			selectionArgs = new String[] { "%" + keyword + "%" };
		}else{
			// corpId is looked up as a department id; that row's corpId is used, falling back to
			// the argument when it is empty.
			WeixinInfo info = getDeptById(corpId,false);
			String orgid = info.getCorpId();
			if (Nulls.isEmpty(orgid)) {
				orgid = corpId;
			}
			selection = new StringBuilder()
								.append("SELECT id,orgNum,partName,corpId")
								.append(" FROM enterprise_info")
								.append(" WHERE corpId = ?")
								.append(" and partName like ?")
								.append(" order by sort")
								.toString();
			selectionArgs = new String[] { orgid, "%" + keyword + "%" };
		}
		ArrayList<DeptItem> deptItems = new ArrayList<DeptItem>();
		Cursor cursor = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(selection, selectionArgs);
			while(cursor.moveToNext()){
				WeixinInfo weixininfo = new WeixinInfo();
				weixininfo.setId(cursor.getString(0));
				weixininfo.setParentId(cursor.getString(1));
				weixininfo.setType(0);
				weixininfo.setMemberName(cursor.getString(2));
				weixininfo.setCorpId(cursor.getString(3));

				DeptItem deptItem = new DeptItem(weixininfo);
				deptItem.highlight = keyword;
				deptItems.add(deptItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(cursor != null){
				cursor.close();
			}
		}
		return deptItems;
	}


	/** 将成员的激活标记置为 1 */
	public void updateReceive4ById(List<String> strArr){
		// Sets activation to '1' for each id in one transaction; a null list commits an empty
		// transaction.
		synchronized(this){
			SQLiteDatabase diskDB = null;
			try {
				diskDB = VWeChatApplication.getInstance().getSqliteInstance();
				diskDB.beginTransaction();
				if(null!=strArr){
					for(int i=0;i<strArr.size();i++){
						String updateStr = "update member_info set activation= '"+"1"+"' where id = ?";
						diskDB.execSQL(updateStr, new Object[] { strArr.get(i) });
					}
				}
				diskDB.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (diskDB != null) {
					diskDB.endTransaction();
					closeDB(null, diskDB);
				}
			}
		}
    }

    public synchronized Boolean updateWeixinPicByID(String id, String url, Context context) {
        Cursor updateCake = null;
        Boolean isUpdate = false;
        try {
            // Both null and the text "null" count as no avatar and are stored as "".
            if ("null".equals(url) || url == null) { url = ""; }
            SQLiteDatabase mDB = VWeChatApplication.getInstance().getSqliteInstance();
            String upidSQL = new StringBuilder()
                    .append("SELECT m.avatar")
                    .append(" from member_info m where m.id= ?")
                    .toString();
            updateCake = mDB.rawQuery(upidSQL, new String[]{id});
            while (updateCake.moveToNext()) {
                String photo = updateCake.getString(0);
                // Any row whose avatar differs triggers the update. Example: a NULL avatar with
                // url "" differs, so the column becomes "". An unknown id reads no rows, so
                // nothing is updated and false is returned.
                if (!url.equals(photo)) {
                    isUpdate = true;
                }
            }
            if (isUpdate) {
                String upasql = "update member_info set avatar=? where id=?";
                mDB.execSQL(upasql, new Object[]{url, id});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(updateCake, null);
        }
        // The avatar cache is updated with url even when no row changed.
        LoginUtil.putUserAvatar(id,url);
        return isUpdate;
    }


	/**
	 * Decides whether the logged-in user may see a contact. The user's own row and, for
	 * LoginUtil.checkSuperRoot(), any contact with visitAuth other than 2 are visible.
	 */
	public boolean visible(WeixinInfo weixin){
		if(LoginUtil.getLN().equals(weixin.getTelNum())){
			return  true;
		}
		// role is the RoleAuthModel value for the contact's corp.
		int role = RoleAuthModel.getInstance().getRoleAuth(weixin.getCorpId());
		if(LoginUtil.checkSuperRoot() && weixin.getVisitAuth() != 2){
			return true;
		}

		// Role 0 hides every contact with roleAuth 3. Other roles hide only roleAuth 3 combined
		// with visitAuth 2. Example: roleAuth 3 and visitAuth 1 are hidden for role 0 but shown
		// for role 1.
		if(role == 0){
			return weixin.getRoleAuth() != 3;
		}else if(role == 3){
			return !(weixin.getRoleAuth() == 3
					&& weixin.getVisitAuth() == 2
					&& !LoginUtil.getLN().equals(weixin.getTelNum())
			);
		}
		return !(weixin.getRoleAuth() == 3
				&& weixin.getVisitAuth() == 2);
	}

	/**
	 * The pre-increments read the columns after start: start 24 gives roleAuth at 25, visitAuth at
	 * 26 and, when isChanged, partFullName at 27, the same positions as the WeixinInfo overload.
	 */
	private void getLastColoum(SPWeixinInfo weixininfo,Cursor cursor,int start,boolean isChanged){
		weixininfo.setRoleAuth(cursor.getInt(++start));
		weixininfo.setVisitAuth(cursor.getInt(++start));
		if(!isChanged){
			return;
		}
		String partFullName = StringUtils.defaultIfEmpty(cursor.getString(++start));
		weixininfo.setPartFullName(partFullName);
	}

	/** 批量写入：按需先删除该企业的旧数据，每 500 条执行一次插入 */
	private void execInset(String str, List<String> strArr, String corpId, String tableName, IProgressUpdate p){
		// Writes preformatted value rows into tableName inside one transaction, optionally
		// replacing a whole corp's data, and reports progress and failure through p.
		SQLiteDatabase db = VWeChatApplication.getInstance().getSqliteInstance();
		StringBuffer allval = null;
		try {
			db.beginTransaction();
			// A real corpId deletes that corp's rows first so the batch replaces them completely;
			// an empty corpId or "0" keeps existing rows and relies on INSERT OR REPLACE.
			if (StringUtils.isNotEmpty(corpId) && !"0".equals(corpId)) {
				db.execSQL("delete from " + tableName + " where corpId = ?", new Object[] { corpId });
			}
			for(int i = 0 ;i<strArr.size();i++){
				// Statements hold 500 rows. Example: 12,000 rows flush at i = 500, 1000, …, 11500
				// and once after the loop, 24 statements in all.
				if(allval != null && i % 500 == 0){
					db.execSQL(allval.toString());
					allval = null;
				}
				if(allval==null){
					allval = new StringBuffer(str);
				}else{
					allval.append(",");
				}
				allval.append("(");
				allval.append(strArr.get(i));
				if (tableName.equals("member_info")) {
					// 根据全拼和首字母生成 T9 字段
					String spell = strArr.get(i).split(",")[6].replace("'", "");
					String firstSpell = strArr.get(i).split(",")[7].replace("'", "");
					if (StringUtils.isNotEmpty(spell) && StringUtils.isNotEmpty(firstSpell)) {
						// CommonReq needs ctx here; the two T9 strings fill the last two columns,
						// T9ALL and T9FIRST.
						allval.append(",'" + CommonReq.getInstance(ctx).getT9String(spell.toCharArray()) + "'");
						allval.append(",'" + CommonReq.getInstance(ctx).getT9String(firstSpell.toCharArray()) + "'");
					} else {
						allval.append(",'',''");
					}
				}
				allval.append(")");
				// Progress fires at i = 5000, 10000 and so on, and once more in finally. Example:
				// 12,000 rows give three calls.
				if(i > 0 &&i % 5000 == 0){
					p.onProgressForward();
				}
			}
			if(allval != null){
				db.execSQL(allval.toString());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			p.onFailed(512);
		}finally {
			if (db != null) {
				db.endTransaction();
				closeDB(null, db);
			}
			// This call also follows a failure, after onFailed(512) and the rollback done by
			// endTransaction.
			p.onProgressForward();
		}
	}

	/**
	 * 根据名字或号码模糊查询
	 */
	public List<DailyContactBean> getWeixinInfoBySearch(String matchString, IThreadListener listener) {
		// Searches members with a non-empty email across all corps, with the same token rules as
		// getWeixinInfoBySearchAndCorpId, at most 100 ordered by id.
		List<DailyContactBean> weixinList = new ArrayList();
		Cursor cursor = null;
		try {
			SQLiteDatabase mDB = VWeChatApplication.getInstance().getSqliteInstance();
			StringBuffer strBuf = new StringBuffer();
			List<String> args = new ArrayList<String>();
			strBuf.append("SELECT id,telNum,memberName,partName,email from member_info m where email != '' and email is not null ");
			if (matchString != null && !"".equals(matchString)) {
				// Each space-separated token adds a four-pattern AND group, numeric tokens against
				// phone-type columns and others against name-type columns.
				String[] split = matchString.trim().split(" ");
				for (String data : split) {
					String pattern = "%" + data + "%";
					if (DailyContactsActivity.isNumeric(data))
						strBuf.append(" and"
								+ " ( telNum like ?"
								+ " or reserveField10 like ?"
								+ " or email like ?"
								+ " or shortNum like ?)");
					else
						strBuf.append(" and"
								+ " ( memberName like ?"
								+ " or reserveField1 like ?"
								+ " or email like ?"
								+ " or reserveField2 like ?)");
					for (int i = 0; i < 4; i++) {
						args.add(pattern);
					}
				}

			}
			strBuf.append(" order by m.id limit 100 offset 0");
			String str = strBuf.toString();
			cursor = mDB.rawQuery(str, args.toArray(new String[args.size()]));
			// Returns null instead of a partial list when the listener reports cancellation;
			// finally still closes the cursor.
			if (listener.isCancelled()) return null;
			while (cursor.moveToNext()) {
				if (listener.isCancelled()) return null;
				DailyContactBean daily = new DailyContactBean();
				daily.setContactName(cursor.getString(2));
				daily.setDepartment(cursor.getString(3));
				daily.setEmailAddr(cursor.getString(4));
				daily.setSortKey(DailyContactsActivity.toPinyinKey(daily.getContactName()));
				weixinList.add(daily);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB(cursor, null);
		}
		return weixinList;
	}
}
