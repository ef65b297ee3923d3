/*
 * Keeps a per-account list of mail contacts in the tb_contact table, where each row is keyed by
 * the account number in _id plus an email address and also holds a time used for ordering and an
 * optional contact name. One shared instance wraps DatabaseService. Every public database method
 * first calls getDatabase() to refresh the db field and calls closeDb() when it is done, so the
 * field is only meant to be used between those two calls. Batch inserts run inside one
 * transaction. Reads build DailyContactBean objects, and loading the whole list also gives each
 * bean a pinyin-initial sort key.
 */
package com.bramero.vwechat.mail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bramero.vwechat.mail.bean.DailyContactBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

@NBSInstrumented
public class DatabaseContactService {
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static DatabaseContactService instance;
	private DatabaseService service;
	// 联系人数据库操作类
	private SQLiteDatabase db;

	private DatabaseContactService(Context context) {
		service = DatabaseService.getInstance();
	}

	/**
	 * Accepts null because a query may throw before the cursor variable is assigned, which leaves
	 * it null in the finally block.
	 */
	private void close(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}

	public static DatabaseContactService getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseContactService(context);
		return instance;
	}

	/**
	 * Null or blank input is rejected first, because the pattern "[0-9]*" would otherwise match
	 * the empty string; "42" gives true and "4a" gives false.
	 */
	public static boolean isNumeric(String str) {
		if (str == null || "".equals(str.trim()))
			return false;
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	public void closeDb() {
		service.closeDb();
	}

	public void getDatabase() {
		db = service.getDatabase();
	}

	/**
	 * 获取字符串对应的首字母
	 *
	 */
	public String getFirstLetterFromChinese(String sourceStr) {
		String result = "";
		if (sourceStr == null || "".equals(sourceStr))
			return result;

		char[] strchar = sourceStr.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < strchar.length; i++) {
			// Characters above 128 that have a pinyin reading are replaced by the first letter of
			// their first toneless pinyin reading; other characters are copied as they are.
			if (strchar[i] > 128) {
				try {
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(strchar[i],
							defaultFormat);
					if (pinyin != null && pinyin.length > 0)
						result += pinyin[0].charAt(0);
					else
						result += strchar[i];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// When the format is rejected, the character is left out of the result
					// entirely.
					e.printStackTrace();
				}
			} else {
				result += strchar[i];
			}
		}
		// 判断sourceStr第一个字符是否是数字
		if (isNumeric(sourceStr.charAt(0) + ""))
			result = "~" + result;
		// A source starting with a digit gets a "~" prefix, so "3abc" returns "~3abc"; in plain
		// character order "~" comes after digits and ASCII letters, so such keys sort to the end.
		return result;
	}

	/**
	 * Stores each distinct address once, with times that rise in list order and start at the
	 * newest stored time. Clears the caller's collection once the batch is saved.
	 */
	public void insertContactList(String telNum, Collection<String> contactList) {
		if (contactList == null)
			return;

		Set<String> removeDuplicate = new HashSet<String>();

		// 获得用于排序的时间
		long time = queryLastTime(telNum);
		// queryLastTime opens and closes the database on its own, so the database is fetched again
		// here before the transaction starts.
		getDatabase();
		boolean saved = false;

		db.beginTransaction();
		try {
			for (String email : contactList) {
				// The set skips addresses repeated within this batch; with a stored newest time of
				// 100 and the list [a, b, a, c], the rows get a=100, b=101 and c=102.
				if (removeDuplicate.contains(email))
					continue;

				removeDuplicate.add(email);
				ContentValues cv = new ContentValues();
				cv.put("_id", telNum);
				cv.put("email", email);
				cv.put("time", time++);
				// Deleting first keeps one row per account and address, so an address that is
				// already stored is moved to its new time instead of being duplicated.
				db.delete("tb_contact", "_id=? and email=?",
						new String[] { telNum, email });
				db.insert("tb_contact", null, cv);
			}
			// Reached only if no delete or insert threw; otherwise endTransaction rolls back the
			// whole batch and saved stays false, so the caller's collection is left untouched.
			db.setTransactionSuccessful();
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			/**
			 * 结束事务,注意结束事务需要在try...cacth...finally...代码结构的finally语句中.
			 */
			db.endTransaction();
		}

		closeDb();
		removeDuplicate.clear();
		// Clearing needs a mutable collection; an unmodifiable one would throw here.
		if (saved)
			contactList.clear();
	}


	/**
	 * 插入邮箱联系人
	 * @param telNum 手机号码/当前登录账号
	 * @param contactList 邮箱联系人列表
	 * */
	public void insertContactListInfo(String telNum, List<DailyContactBean> contactList) {
		if (contactList == null)
			return;

		getDatabase();

		db.beginTransaction();
		try {
			for (DailyContactBean model : contactList) {
				ContentValues cv = new ContentValues();
				cv.put("_id", telNum);
				cv.put("email", model.getEmailAddr());
				// The bean's own creation time is stored, unlike insertContactList, which derives
				// times from the newest stored one.
				cv.put("time", model.getCreateTime());
				cv.put("contact_name", model.getContactName());
				//判断联系邮箱
				DailyContactBean dailyContactBean = queryEmailInfo(telNum, model.getEmailAddr());
				if (dailyContactBean != null) {
					if (dailyContactBean.getContactName() == null || "".equals(dailyContactBean.getContactName())) {
						db.delete("tb_contact", "_id=? and email=?",
								new String[]{telNum, model.getEmailAddr()});
						db.insert("tb_contact", null, cv);
					} else {
						// 已有联系人名称仅为邮箱前缀时才更新
						if(dailyContactBean.getContactName().equals(dailyContactBean.getEmailAddr().split("@")[0])) {
							db.delete("tb_contact", "_id=? and email=?",
									new String[]{telNum, model.getEmailAddr()});
							db.insert("tb_contact", null, cv);
						}

					}

				} else {
					db.insert("tb_contact", null, cv);
				}
			}
			// Any exception skips this, so endTransaction rolls back every row of the batch;
			// unlike insertContactList, the input list is never cleared.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			/**
			 * 结束事务,注意结束事务需要在try...cacth...finally...代码结构的finally语句中.
			 */
			db.endTransaction();
		}

		closeDb();
	}

	/**
	 * 查询邮箱联系人列表
	 * @param telNum 手机号码
	 */
	public List<DailyContactBean> queryContactlListInfo(String telNum) {
		List<DailyContactBean> contactList = new ArrayList<DailyContactBean>();
		getDatabase();
		Cursor contactCursor = null;
		try {
			// Rows are limited to the given account and come newest time first.
			contactCursor = NBSSQLiteInstrumentation.rawQuery(db,"select * from tb_contact where _id=? order by time desc ",
					new String[] { telNum });
			if (contactCursor != null) {
				int emailColumn = contactCursor.getColumnIndex("email");
				int timeColumn = contactCursor.getColumnIndex("time");
				int contactNameColumn = contactCursor
						.getColumnIndex("contact_name");

				int telNumColumn = contactCursor.getColumnIndex("_id");
				while (contactCursor.moveToNext()) {
					DailyContactBean contact = new DailyContactBean();
					contact.setContactName(contactCursor
							.getString(contactNameColumn));
					contact.setEmailAddr(contactCursor.getString(emailColumn));
					contact.setCreateTime(contactCursor.getLong(timeColumn));
					contact.setTelNum(contactCursor.getString(telNumColumn));

					// The sort key is taken from the contact name when there is one, otherwise
					// from the email address.
					if (contact.getContactName() == null || "".equals(contact.getContactName()))
						contact.setSortKey(getFirstLetterFromChinese(contact.getEmailAddr()));
					else
						contact.setSortKey(getFirstLetterFromChinese(contact.getContactName()));
					contactList.add(contact);
				}
				return contactList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(contactCursor);
			closeDb();
		}
		// Reached only when the cursor is null or the query threw, which gives an empty list.
		return contactList;
	}

	public boolean queryEmail(String telNum, String email) {
		getDatabase();

		Cursor contactCursor = null;
		try {
			contactCursor = NBSSQLiteInstrumentation.rawQuery(db,
					"select * from tb_contact where _id=? and email=?",
					new String[] { telNum, email });
			if (contactCursor != null) {
				// True when at least one row matches both the account and the address.
				return contactCursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(contactCursor);
			closeDb();
		}
		return false;
	}

	public DailyContactBean queryEmailInfo(String telNum, String email) {
		getDatabase();
		DailyContactBean contact = null;
		Cursor contactCursor = null;
		try {
			contactCursor = NBSSQLiteInstrumentation.rawQuery(db,
					"select * from tb_contact where _id=? and email=? ",
					new String[] { telNum, email});
			if (contactCursor != null) {
				int emailColumn = contactCursor.getColumnIndex("email");
				int timeColumn = contactCursor.getColumnIndex("time");
				int contactNameColumn = contactCursor
						.getColumnIndex("contact_name");

				int telNumColumn = contactCursor.getColumnIndex("_id");
				// If several rows match, the last one read wins; the result is null when none
				// match or the query fails.
				while (contactCursor.moveToNext()) {
					contact = new DailyContactBean();
					contact.setContactName(contactCursor
							.getString(contactNameColumn));
					contact.setEmailAddr(contactCursor.getString(emailColumn));
					contact.setCreateTime(contactCursor.getLong(timeColumn));
					contact.setTelNum(contactCursor.getString(telNumColumn));
				}
				return contact;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(contactCursor);
			closeDb();
		}
		return contact;
	}

	public long queryLastTime(String telNum) {
		getDatabase();

		Cursor contactCursor = null;
		try {
			// "limit 0,1" keeps only the first row of the newest-first order, which is the largest
			// stored time.
			contactCursor = NBSSQLiteInstrumentation.rawQuery(db,
					"select * from tb_contact where _id=? order by time desc limit 0,1",
					new String[] { telNum });
			if (contactCursor != null) {
				int timeColumn = contactCursor.getColumnIndex("time");

				if (contactCursor.moveToNext()) {
					return contactCursor.getLong(timeColumn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(contactCursor);
			closeDb();
		}
		// Returns 0 when the account has no rows or the query fails, so the first batch for a new
		// account starts its times at 0.
		return 0;
	}
}
