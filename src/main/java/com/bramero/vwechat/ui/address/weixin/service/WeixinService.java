package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.NewFieldUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.ToPinYin;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.sqlcipher.database.SQLiteDatabase;

@NBSInstrumented
@NotProguard
public class WeixinService {

	Context ctx;

	public WeixinService() {

	}

	/**
	 * 清除通讯录表
	 */
	public void clearAddressBook(String... corpIds) {
		SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
		StringBuffer sb = new StringBuffer();
		// With no corpIds there is no where clause, so every row is deleted. Otherwise listed
		// corps are kept, e.g. three ids give " where corpId not in (?,?,?)".
		if (corpIds != null && corpIds.length > 0) {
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
		// The cast to Object lets the check compile against the unrelated SQLCipher type. Only a
		// platform database goes through the instrumentation wrapper.
		if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
			sqliteInstance.execSQL(delSql, bindArgs);
		}else {
			NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, delSql, bindArgs);
		}
		// The same clause is reused, so both tables keep the same corps.
		delSql = "delete from enterprise_info" + sb.toString();
		if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
			sqliteInstance.execSQL(delSql, bindArgs);
		}else {
			NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, delSql, bindArgs);
		}
	}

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
		int levels = 0;
		SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
		// The argument is matched against id in the view. The count is the number of
		// enterprise_info rows sharing that row's orgNum, or 0 when nothing matches.
		String sql = "select id from enterprise_info a,(select orgNum from VIEW_MEMBER_ENTERPRISE where id = ?)b where a.orgNum = b.orgNum";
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
		// Recursive CTE: the first part counts each department's direct members (a member's orgNum
		// holds its department id). The recursive part carries that count up to every ancestor
		// through orgNum. Summing per id gives totals that include sub-departments. For example,
		// if A has 2 members and its child B has 3, the result is A=5, B=3.
		String sql = "WITH RECURSIVE CT(id,orgNum,persons) AS" + "(" + " SELECT a.id,a.orgNum,count(b.id) as persons from enterprise_info a LEFT JOIN member_info b on a.id = b.orgNum where a.corpId = ? group by a.id" + " union all"
				+ " SELECT d.id,d.orgNum,c.persons from CT c inner join enterprise_info d on d.id = c.orgNum" + ")" + "SELECT id,sum(persons) FROM CT group by id";
		Cursor cursor = null;
		try {
			SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
			cursor = sqliteInstance.rawQuery(sql, new String[] { corpId });
			while (cursor.moveToNext()) {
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
			// The full-pinyin branch runs only when the initials do not match, so an initials
			// match wins. reserveField3 gets dash-separated start offsets in the spelling, one per
			// matched character. For example, "zhang","san" matched at character 0 gives "0-5".
			// Positions in reserveField2 index the space-stripped name, so the two must line up
			// character for character. Any exception leaves reserveField3 unchanged.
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
					if (i == section) {
						tempLength = weixinInfo.getSpell().indexOf(singleT9);
					} else {
						tempLength = tempLength + lastT9.length();
					}
					result = result + tempLength + "-";
					lastT9 = singleT9;
				}
				result = result.endsWith("-") ? result.substring(0, result.lastIndexOf('-')) : result;
				weixinInfo.setReserveField3(result);
			} else if (weixinInfo.getReserveField1().contains(pinyin)) {
				// 简拼的高亮
				String result = "";
				// 初始化第一个汉字位置
				int section = weixinInfo.getReserveField1().indexOf(pinyin);
				// For initials the offsets are character positions: reserveField1 "zs" searched
				// with "s" gives "1".
				for (int i = weixinInfo.getReserveField1().indexOf(pinyin); i < (pinyin.toCharArray().length + section); i++) {
					result = result + i + "-";
				}
				result = result.endsWith("-") ? result.substring(0, result.lastIndexOf('-')) : result;
				weixinInfo.setReserveField3(result);
			}
		} catch (Throwable e) {

		}
		return weixinInfo;
	}

	/**
	 * 时间转换，转换为相对时间
	 */
	private String getTimeLimit(long timeStamp) {
		// Example: 3700 gives "1小时前". Negative input falls into the seconds branch.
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
		// The leading comma lets the result be appended to a column list. tmp selects names
		// prefixed for a member table aliased m. getLastColoum reads these at offSet+1..3 in this
		// order.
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
		String result = "";
		String checkColumn = "personNum";
		// personNum is selected only when FIELD2 is reported. getLastEnterpriseInfo reads it at
		// offSet+1 and ignores failures.
		boolean columnExist = NewFieldUtil.hasField("FIELD2");
		if (columnExist) {
			result = result + "," + checkColumn;
		}
		return result;
	}

	private void getLastEnterpriseInfo(WeixinInfo map, Cursor cursor, int offSet) {
		try {
			map.setPersonNum(StringUtils.defaultIfEmpty(cursor.getString(1 + offSet)));
		} catch (Exception e) {

		}
	}

	/**
	 * The column order must match newCheckColoum, with partFullName present only when ts is true.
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
		String actTime = "";
		ACache mCache = ACache.get(ctx);
		Cursor cursor = null;
		String result;
		try {
			// max() over an empty table returns one NULL row, so an empty actTime is cached under
			// the database name plus "_m".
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
			// LIMIT 0 returns no rows but still exposes column names. A missing table throws, and
			// the method returns false.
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
		Log.e("T9输入法","开始T9维护全量");
		SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
		try {
			sqliteInstance.beginTransaction();
			StringBuffer buffer = null;
			List<Object> args = null;
			for (int i = 0; i < memberIDs.size(); i++) {
				if (buffer != null) {
					// Rows are flushed 500 per statement, before the current id is added, which
					// keeps each statement well under SQLite's default limit of 999 host
					// parameters. For example, 1201 ids give statements of 500, 500 and 201 rows.
					// sqlText must be a prefix that accepts a "(?),(?)" value list.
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
				if (buffer == null) {
					buffer = new StringBuffer(sqlText);
					args = new ArrayList<Object>();
				} else {
					buffer.append(",");
				}
				buffer.append("(?)");
				args.add(memberIDs.get(i));
			}
			if(buffer!=null){
				String sql = buffer.toString();
				Object[] bindArgs = args.toArray();
				if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
					sqliteInstance.execSQL(sql, bindArgs);
				}else {
					NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, bindArgs);
				}
			}
			// Every batch shares one transaction. If any batch throws, this line is skipped and
			// endTransaction rolls all batches back. An empty list runs no statement but still
			// commits.
			sqliteInstance.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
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
		CopyOnWriteArrayList<EnterpriseInfo> tempList = new CopyOnWriteArrayList<>();
		tempList.addAll(LoginUtil.parseEnterpriseInfo(null));
		// Iteration walks a snapshot, so remove inside the loop cannot throw
		// ConcurrentModificationException.
		for (EnterpriseInfo infoAd : tempList) {
			if (infoAd.getMemberID().equals(memberID)) {
				tempList.remove(infoAd);
			}
		}
		SQLiteDatabase sqliteInstance = null;
		try {
			// The cached enterprise list and the broadcast are updated before the database deletes
			// run.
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
			// If the logged-in number has no row left in this corp, all of that corp's members and
			// departments are removed. nums starts at 1 so an empty cursor keeps the corp.
			Cursor cursor = sqliteInstance.rawQuery("SELECT count(*) FROM member_info where telNum = ? and corpId = ?", new String[] { LoginUtil.getLN(), corpId });
			int nums = 1;
			if (cursor.moveToFirst()) {
				nums = cursor.getInt(0);
			}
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
			sqliteInstance.setTransactionSuccessful();
			closeDB(null, sqliteInstance);
			VWeChatApplication.getInstance().setSqliteInstance();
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
		SQLiteDatabase sqliteInstance = VWeChatApplication.getInstance().getSqliteInstance();
		sqliteInstance.beginTransaction();
		for (String memberID : list) {
			String sql = "DELETE FROM member_info WHERE id = ?";
			if (!((Object) sqliteInstance instanceof android.database.sqlite.SQLiteDatabase)) {
				sqliteInstance.execSQL(sql, new Object[] { memberID });
			}else {
				NBSSQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase) (Object) sqliteInstance, sql, new Object[] { memberID });
			}
			// The cached avatar goes with the deleted row.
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
		Map<String, String> departs = new HashMap<String, String>();
		// Each department's path is built by prefixing its ancestors' names with '/'. With
		// max(level), SQLite takes partName from the deepest row per id, so chain A→B→C gives C
		// "A/B/C". A department whose orgNum is 1 is not extended, so the walk stops below that
		// node.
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
		WritableNativeArray departs = new WritableNativeArray();
		Cursor cursor = null;
		try {
			cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery("SELECT id,orgNum,partName,corpId FROM enterprise_info order by sort", null);
			while (cursor.moveToNext()) {
				WritableNativeMap depart = new WritableNativeMap();
				depart.putString("id", cursor.getString(0));
				// orgNum is exposed as the parent id.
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
}
