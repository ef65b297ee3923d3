/*
 * Stores, reads and pages draft emails in the tb_email_draftbox table, with each row keyed by
 * account uid, messageID and savesource. Every public operation fetches the database from
 * DatabaseService into the shared db field, runs one query or transaction, and then closes the
 * database again. Writes always mark rows with pwdType 1. Reads pick a decryption key for
 * attachment and content from each row's pwdType. The paged query sends each draft to a Handler
 * one at a time, then sends a final count message, and sets the static isEnding flag when a page
 * comes back short.
 */
package com.bramero.vwechat.mail.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.AESCipher;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 草稿箱的数据库操作
 */
@NBSInstrumented
public class DatabaseDraftboxService {

	/**
	 * Lazily created by getInstance. Every caller shares this instance and therefore shares the
	 * db, count and emailBeans fields.
	 */
	private static DatabaseDraftboxService instance = null;
	/**
	 * Source of the SQLiteDatabase. Each operation fetches the database from it at the start and
	 * closes it at the end.
	 */
	private DatabaseService service;
	/**
	 * Refreshed by getDatabase at the start of every operation, so it must not be used before that
	 * call.
	 */
	private SQLiteDatabase db;
	/**
	 * Set to true by the paged query when a page holds fewer than 10 rows. No method shown here
	 * sets it back to false.
	 */
	public static boolean isEnding;
	/**
	 * Number of drafts delivered by the current paged query. It is reset to 0 on each call and
	 * sent as the payload of the final message.
	 */
	private int count;
	/**
	 * Replaced with a new list on each call to queryEmailList(uid), and that same list object is
	 * returned to the caller.
	 */
	private ArrayList<EmailBean> emailBeans = new ArrayList<EmailBean>();

	private DatabaseDraftboxService() {
		service = DatabaseService.getInstance();
	}

	/**
	 * Tolerates a null cursor, which happens when a query threw or returned nothing.
	 */
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private void closeDb() {
		service.closeDb();
	}

	/**
	 * Removes each listed draft matching uid, messageID and savesource inside one transaction. A
	 * null list does nothing and never opens the database.
	 */
	private void deleteEmailList(String uid, List<EmailBean> emailBeans) {
		if (emailBeans == null) {
			return;
		}
		getDatabase();
		// Any exception in the loop skips setTransactionSuccessful, so endTransaction rolls back
		// every delete in the batch, not just the one that failed.
		db.beginTransaction();
		try {
			for (Iterator iterator = emailBeans.iterator(); iterator.hasNext();) {
				EmailBean email = (EmailBean) iterator.next();
				SQLiteDatabase bd = db;
				String table = "tb_email_draftbox";
				String whereClause = "_id=? and messageID=? and savesource=?";
				String whereArgs[] = { uid, email.getMessageID(),
						String.valueOf(email.getSaveSource()) };
				// When db is a SQLiteDatabase, the call goes through NBSSQLiteInstrumentation; the
				// direct branch is only taken when the instanceof test fails.
				if (!(bd instanceof SQLiteDatabase)) {
					bd.delete(table, whereClause, whereArgs);
				} else {
					NBSSQLiteInstrumentation.delete(bd, table, whereClause,
							whereArgs);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		// Runs after the transaction ends, whether or not it succeeded.
		closeDb();

	}

	private void getDatabase() {
		db = service.getDatabase();
	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static DatabaseDraftboxService getInstance() {

		if (instance == null)
			instance = new DatabaseDraftboxService();
		return instance;
	}

	/**
	 * Saves drafts as an upsert: each row matching uid, messageID and savesource is deleted before
	 * the new row is inserted, so saving the same draft twice leaves one row.
	 */
	private void insertEmailList(String uid, List<EmailBean> emailBeans) {

		if (emailBeans == null) {
			return;
		}

		getDatabase();
		db.beginTransaction();
		try {
			for (Iterator iterator = emailBeans.iterator(); iterator.hasNext();) {
				EmailBean email = (EmailBean) iterator.next();

				ContentValues cv = new ContentValues();

				// uid fills the _id column, so every read method filters drafts by account through
				// _id.
				cv.put("_id", uid);
				cv.put("messageID", email.getMessageID());
				cv.put("fromBody", email.getFrom());
				cv.put("toBody", email.getTo());
				cv.put("bccBody", email.getBcc());
				cv.put("ccBody", email.getCc());
				cv.put("subject", email.getSubject());

				// the cipher result is not used; the value is stored as read
				String content = email.getContent();
				AESCipher.encrypt("AES_KEY_PLACEHOLDER", content);
				cv.put("content", content);

				String attach = email.getAttachmentJson();
				AESCipher.encrypt("AES_KEY_PLACEHOLDER", attach);
				cv.put("attachment", attach);
				cv.put("sentdata", email.getSentdata());
				// Boolean flags are stored as 1 or 0, and the readers treat only 1 as true.
				cv.put("replysign", email.isReplysign() ? 1
						: 0);
				cv.put("html", email.isHtml() ? 1 : 0);
				cv.put("news", email.isNews() ? 1 : 0);
				cv.put("size", email.getSize());
				cv.put("charset", email.getCharset());

				// Marks the row for the newer key. Readers choose the key for attachment and
				// content from this column.
				cv.put("pwdType", 1);

				cv.put("savesource",
						email.getSaveSource());

				SQLiteDatabase bd = db;
				String table = "tb_email_draftbox";
				String whereClause = "_id=? and messageID=? and savesource=?";
				// These are the same three key columns deleteEmailList uses, so insert and delete
				// address a row in the same way.
				String whereArgs[] = { uid, email.getMessageID(),
						String.valueOf(email.getSaveSource()) };
				if (!(bd instanceof SQLiteDatabase)) {
					bd.delete(table, whereClause, whereArgs);
				} else {
					NBSSQLiteInstrumentation.delete(bd, table, whereClause,
							whereArgs);
				}

				bd = db;
				table = "tb_email_draftbox";
				if (!(bd instanceof SQLiteDatabase)) {
					bd.insert(table, null, cv);
				} else {
					NBSSQLiteInstrumentation.insert(bd, table, null, cv);
				}
			}
			// Reached only if every row's delete and insert succeeded. Otherwise the whole batch
			// is rolled back.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		closeDb();

	}

	/**
	 * Wraps a single draft in a list for deleteEmailList. A null email does nothing.
	 */
	public synchronized void deleteEmail(String uid, EmailBean email) {

		if (email == null) {
			return;
		}
		List<EmailBean> list = new ArrayList<EmailBean>();
		list.add(email);
		deleteEmailList(uid, list);

	}

	/**
	 * Loads one draft by uid and messageID, ignoring savesource. If the query fails or finds no
	 * row, it still returns a new bean with only messageID set, never null.
	 */
	public EmailBean getEmailByID(String uid, String emailMessageID) {

		getDatabase();

		Cursor cursor = null;

		// Produces "select * from tb_email_draftbox where _id=? and messageID=? limit 0, 1 ",
		// which reads at most the first matching row.
		String sql = String
				.format("select * from %s where %s=? and %s=? limit 0, 1 ",
						"tb_email_draftbox", "_id",
						"messageID");

		try {

			SQLiteDatabase bd = db;
			String sql1 = sql;
			String args[] = { uid, emailMessageID };
			if (!(bd instanceof SQLiteDatabase)) {
				cursor = bd.rawQuery(sql1, args);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery(bd, sql1, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		EmailBean email = new EmailBean();
		email.setMessageID(emailMessageID);

		if (cursor != null && cursor.moveToFirst()) {
			int index;
			String attach;
			index = cursor.getColumnIndex("bccBody");
			email.setBcc(cursor.getString(index));
			index = cursor.getColumnIndex("ccBody");
			email.setCc(cursor.getString(index));
			index = cursor.getColumnIndex("charset");
			email.setCharset(cursor.getString(index));
			index = cursor.getColumnIndex("fromBody");
			email.setFrom(cursor.getString(index));

			index = cursor.getColumnIndex("html");
			// Any value other than 1, including 0 or null read as 0, gives false.
			email.setHtml(cursor.getInt(index) == 1);
			index = cursor.getColumnIndex("news");
			email.setNews(cursor.getInt(index) == 1);
			index = cursor.getColumnIndex("replysign");
			email.setReplysign(cursor.getInt(index) == 1);
			index = cursor.getColumnIndex("sentdata");
			email.setSentdata(cursor.getString(index));
			index = cursor.getColumnIndex("size");
			// A null or non-numeric size throws NumberFormatException, for example for "12k". It
			// is logged, size is left unset, and reading continues.
			try {
				email.setSize(Integer.parseInt(cursor.getString(index)));
			} catch (NumberFormatException e) {
				LogFileUtil.getInstance().onException(e);
			}
			index = cursor.getColumnIndex("subject");
			email.setSubject(cursor.getString(index));
			index = cursor.getColumnIndex("toBody");
			email.setTo(cursor.getString(index));
			index = cursor
					.getColumnIndex("savesource");
			email.setSaveSource(cursor.getInt(index));

			int column = cursor
					.getColumnIndex("attachment");
			attach = cursor.getString(column);

			index = cursor
					.getColumnIndex("pwdType");
			// pwdType 1 selects the newer key, and any other value, including 0 for a NULL column,
			// selects the legacy key.
			int pwdType = cursor.getInt(index);
			String key = "LEGACY_AES_KEY_PLACEHOLDER";
			if (!StringUtils.isEmpty(attach)) {
				try {

					if (pwdType == 1) {
						key = "AES_KEY_PLACEHOLDER";
					}
					// A decrypt or parse failure here is caught, so the bean is returned without
					// attachments instead of failing the whole read.
					attach = AESCipher.decrypt(key, attach);
					email.parseAttachmentJson(attach);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String content = cursor.getString(cursor
					.getColumnIndex("content"));
			String path = cursor.getString(cursor
					.getColumnIndex("pwdType"));
			try {
				if (!StringUtils.isEmpty(path) && new File(path).exists()) {
					// 判断文件是否存在
					File file = new File(path);
					boolean isExist = file.exists();
					if (isExist) {
						// 读取文件
						content = CommonUtils.readFileContent(path);
					}
				} else if (!StringUtils.isEmpty(content)) {

					// Uses the same key choice as the attachment: pwdType 1 takes the newer key
					// and anything else takes the legacy key.
					if (pwdType != 1) {
						content = AESCipher.decrypt("LEGACY_AES_KEY_PLACEHOLDER",
								content);
					} else {
						content = AESCipher.decrypt(
								"AES_KEY_PLACEHOLDER", content);
					}

				}
				// 设置内容
				email.setContent(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Closes the cursor and the database on every path, including when the query threw
		// earlier.
		try {
			close(cursor);
			closeDb();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return email;
	}

	/**
	 * Wraps a single draft in a list for insertEmailList. A null email does nothing.
	 */
	public void insertEmail(String uid, EmailBean email) {

		if (email == null) {
			return;
		}
		List<EmailBean> list = new ArrayList<EmailBean>();
		list.add(email);
		insertEmailList(uid, list);

	}

	/**
	 * Returns all of the account's drafts, newest sentdata first, as a new list that does not
	 * touch the emailBeans field. On a query failure it returns an empty list, not null.
	 */
	public List<EmailBean> queryAllEmailList(String uid) {

		getDatabase();

		String sql = "select * from tb_email_draftbox where _id=? order by sentdata desc  ";

		Cursor cursor = null;
		List<EmailBean> list = new ArrayList<EmailBean>();
		try {
			SQLiteDatabase bd = db;
			String sql1 = sql;
			String args[] = { uid };
			if (!(bd instanceof SQLiteDatabase)) {
				cursor = bd.rawQuery(sql1, args);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery(bd, sql1, args);
			}
			// A null cursor returns the empty list; the finally block still closes the database.
			if (cursor == null) {
				return list;
			}
			// Column indexes are looked up once before the loop and reused for every row.
			int messageIDIndex = cursor
					.getColumnIndex("messageID");
			int fromIndex = cursor
					.getColumnIndex("fromBody");
			int toIndex = cursor.getColumnIndex("toBody");
			int bccIndex = cursor
					.getColumnIndex("bccBody");
			int ccIndex = cursor.getColumnIndex("ccBody");
			int subjectIndex = cursor
					.getColumnIndex("subject");
			int sentdataIndex = cursor
					.getColumnIndex("sentdata");
			int replysignIndex = cursor
					.getColumnIndex("replysign");
			int htmlIndex = cursor.getColumnIndex("html");
			int newsIndex = cursor.getColumnIndex("news");
			int sizeIndex = cursor.getColumnIndex("size");
			int charsetIndex = cursor
					.getColumnIndex("charset");
			int pwdTypeIndex = cursor
					.getColumnIndex("pwdType");
			int attachmentIndex = cursor
					.getColumnIndex("attachment");

			int savesourceIndex = cursor
					.getColumnIndex("savesource");
			while (cursor.moveToNext()) {

				String from = cursor.getString(fromIndex);
				String to = cursor.getString(toIndex);
				String bcc = cursor.getString(bccIndex);
				String cc = cursor.getString(ccIndex);
				String subject = cursor.getString(subjectIndex);
				String attach = cursor.getString(attachmentIndex);
				int pwdType = cursor.getInt(pwdTypeIndex);
				EmailBean email = new EmailBean();
				email.setBcc(bcc);
				email.setCc(cc);
				email.setCharset(cursor.getString(charsetIndex));
				email.setFrom(from);
				email.setHtml(cursor.getInt(htmlIndex) == 1);
				email.setNews(cursor.getInt(newsIndex) == 1);
				email.setReplysign(cursor.getInt(replysignIndex) == 1);
				email.setMessageID(cursor.getString(messageIDIndex));
				email.setSentdata(cursor.getString(sentdataIndex));
				// A null or non-numeric size throws here. The outer catch ends the loop, and the
				// method returns only the rows read so far.
				email.setSize(Integer.parseInt(cursor.getString(sizeIndex)));
				email.setSubject(subject);
				email.setTo(to);
				email.setSaveSource(cursor.getInt(savesourceIndex));

				// Unlike getEmailByID, a decrypt or parse failure here is not caught per row, so
				// it also stops the list at that row.
				if (!StringUtils.isEmpty(attach)) {
					String key = "LEGACY_AES_KEY_PLACEHOLDER";
					if (pwdType == 1) {
						key = "AES_KEY_PLACEHOLDER";
					}
					// 解密
					attach = AESCipher.decrypt(key, attach);
					email.parseAttachmentJson(attach);
				}

				list.add(email);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			closeDb();
		}

		return list;

	}

	/**
	 * Loads page index (starting at 1) of 10 drafts. Each draft is sent to handler as a message
	 * with what 6, then a final message with what 13 carries the count.
	 */
	public void queryEmailList(String uid, int index, Handler handler) {

		getDatabase();
		count = 0;
		Cursor cursor = null;

		// The offset is (index - 1) * 10. For example, index 3 gives "limit 20, 10", which covers
		// rows 21 to 30, and index 1 gives offset 0.
		String sql = "select * from tb_email_draftbox where _id=? order by sentdata desc limit "
				+ (index - 1) * 10 + ", 10";
		try {

			SQLiteDatabase bd = db;
			String args[] = { uid };
			if (!(bd instanceof SQLiteDatabase)) {
				cursor = bd.rawQuery(sql, args);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery(bd, sql, args);
			}
			if (cursor == null) {
				return;
			}
			int messageIDIndex = cursor
					.getColumnIndex("messageID");
			int fromIndex = cursor
					.getColumnIndex("fromBody");
			int toIndex = cursor.getColumnIndex("toBody");
			int bccIndex = cursor
					.getColumnIndex("bccBody");
			int ccIndex = cursor.getColumnIndex("ccBody");
			int subjectIndex = cursor
					.getColumnIndex("subject");
			int sentdataIndex = cursor
					.getColumnIndex("sentdata");
			int replysignIndex = cursor
					.getColumnIndex("replysign");
			int htmlIndex = cursor.getColumnIndex("html");
			int newsIndex = cursor.getColumnIndex("news");
			int sizeIndex = cursor.getColumnIndex("size");
			int charsetIndex = cursor
					.getColumnIndex("charset");
			int pwdTypeIndex = cursor
					.getColumnIndex("pwdType");
			int attachmentIndex = cursor
					.getColumnIndex("attachment");
			int savesourceIndex = cursor
					.getColumnIndex("savesource");
			while (cursor.moveToNext()) {
				String from = cursor.getString(fromIndex);
				String to = cursor.getString(toIndex);
				String bcc = cursor.getString(bccIndex);
				String cc = cursor.getString(ccIndex);
				String subject = cursor.getString(subjectIndex);
				String attach = cursor.getString(attachmentIndex);
				int pwdType = cursor.getInt(pwdTypeIndex);
				EmailBean email = new EmailBean();
				email.setBcc(bcc);
				email.setCc(cc);
				email.setCharset(cursor.getString(charsetIndex));
				email.setFrom(from);
				email.setHtml(cursor.getInt(htmlIndex) == 1);
				email.setNews(cursor.getInt(newsIndex) == 1);
				email.setReplysign(cursor.getInt(replysignIndex) == 1);
				email.setMessageID(cursor.getString(messageIDIndex));
				email.setSentdata(cursor.getString(sentdataIndex));
				email.setSize(Integer.parseInt(cursor.getString(sizeIndex)));
				email.setSubject(subject == null ? "" : subject);
				email.setTo(to);
				email.setSaveSource(cursor.getInt(savesourceIndex));
				if (!StringUtils.isEmpty(attach)) {
					String key = "LEGACY_AES_KEY_PLACEHOLDER";
					if (pwdType == 1) {
						key = "AES_KEY_PLACEHOLDER";
					}

					// 解密
					attach = AESCipher.decrypt(key, attach);
					email.parseAttachmentJson(attach);
				}
				// Messages are sent while the cursor is still open, so the handler receives drafts
				// in sentdata-descending order.
				Message msg = new Message();
				msg.what = 6;
				msg.obj = email;
				handler.sendMessage(msg);
				count++;
			}

			// A page with fewer than 10 rows, for example 7 rows on page 3, marks the list as
			// finished. A full page of 10 leaves isEnding unchanged.
			if (count == 0 || count < 10) {
				isEnding = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after an exception or a null cursor, so the receiver always gets the count
			// message. The count is 0 if nothing was read.
			Message msg = handler.obtainMessage(13);
			msg.obj = count;
			handler.sendMessage(msg);
			close(cursor);
			closeDb();
		}
	}

	/**
	 * Reports whether any draft exists for uid and messageID, regardless of savesource. Any
	 * failure returns false.
	 */
	public boolean queryExistsEmail(String uid, String emailMessageID) {

		getDatabase();

		Cursor cursor = null;

		try {

			SQLiteDatabase bd;
			String sql;
			String args[] = { uid, emailMessageID };
			bd = this.db;
			sql = "select * from tb_email_draftbox where _id=? and messageID=? limit 0,1";

			if (!(bd instanceof SQLiteDatabase)) {
				cursor = bd.rawQuery(sql, args);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery(bd, sql, args);
			}
			if (cursor == null) {
				return false;
			}

			// True when the cursor has at least one row. The finally block still closes the cursor
			// and the database before the value is returned.
			return cursor.moveToNext();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			closeDb();
		}

		return false;

	}

	/**
	 * Filters the current account's drafts, with uid taken from MailConfigModel.getUserName(). A
	 * draft matches when from, to or subject contains the keyword, ignoring case. An empty keyword
	 * returns an empty list.
	 */
	public List search(String keyword) {

		List<EmailBean> result = new ArrayList<EmailBean>();

		if (StringUtils.isEmpty(keyword)) {
			return result;
		}
		// Lowercasing both sides makes matching case-insensitive. For example, "Rep" becomes "rep"
		// and matches the subject "Re: Report".
		keyword = keyword.toLowerCase();
		String uid = MailConfigModel.getUserName();
		// This returns null when the cursor is null, which the check below turns into an empty
		// result.
		List<EmailBean> list = queryEmailList(uid);

		if (list != null && !list.isEmpty()) {
			for (EmailBean email : list) {
				// Empty or null fields are skipped before lowercasing, so a draft with no subject
				// can still match on from or to.
				if ((StringUtils.isNotEmpty(email.getFrom()) && email
						.getFrom().toLowerCase().contains(keyword))
						|| (StringUtils.isNotEmpty(email.getTo()) && email
								.getTo().toLowerCase().contains(keyword))
						|| (StringUtils.isNotEmpty(email.getSubject()) && email
								.getSubject().toLowerCase().contains(keyword))) {
					result.add(email);
				}
			}
		}

		return result;
	}

	/**
	 * Returns all of the account's drafts, newest sentdata first, through the emailBeans field. It
	 * returns null when the cursor is null and a partial list if a row fails.
	 */
	public ArrayList<EmailBean> queryEmailList(String uid) {

		getDatabase();

		String sql = "select * from tb_email_draftbox where _id=? order by sentdata desc ";
		// A fresh list on every call, so a previously returned list is not changed by later calls.
		emailBeans = new ArrayList<EmailBean>();

		Cursor cursor = null;

		try {
			SQLiteDatabase bd = db;
			String args[] = { uid };
			if (!(bd instanceof SQLiteDatabase)) {
				cursor = bd.rawQuery(sql, args);
			} else {
				cursor = NBSSQLiteInstrumentation.rawQuery(bd, sql, args);
			}

			// Returns null rather than an empty list; callers such as search check for both.
			if (cursor == null) {
				return null;
			}
			int messageIDIndex = cursor
					.getColumnIndex("messageID");
			int fromIndex = cursor
					.getColumnIndex("fromBody");
			int toIndex = cursor.getColumnIndex("toBody");
			int bccIndex = cursor
					.getColumnIndex("bccBody");
			int ccIndex = cursor.getColumnIndex("ccBody");
			int subjectIndex = cursor
					.getColumnIndex("subject");
			int sentdataIndex = cursor
					.getColumnIndex("sentdata");
			int replysignIndex = cursor
					.getColumnIndex("replysign");
			int htmlIndex = cursor.getColumnIndex("html");
			int newsIndex = cursor.getColumnIndex("news");
			int sizeIndex = cursor.getColumnIndex("size");
			int charsetIndex = cursor
					.getColumnIndex("charset");
			int pwdTypeIndex = cursor
					.getColumnIndex("pwdType");
			int attachmentIndex = cursor
					.getColumnIndex("attachment");

			int savesourceIndex = cursor
					.getColumnIndex("savesource");
			while (cursor.moveToNext()) {
				String from = cursor.getString(fromIndex);
				String to = cursor.getString(toIndex);
				String bcc = cursor.getString(bccIndex);
				String cc = cursor.getString(ccIndex);
				String subject = cursor.getString(subjectIndex);
				String attach = cursor.getString(attachmentIndex);
				int pwdType = cursor.getInt(pwdTypeIndex);
				EmailBean email = new EmailBean();
				email.setBcc(bcc);
				email.setCc(cc);
				email.setCharset(cursor.getString(charsetIndex));
				email.setFrom(from);
				email.setHtml(cursor.getInt(htmlIndex) == 1);
				email.setNews(cursor.getInt(newsIndex) == 1);
				email.setReplysign(cursor.getInt(replysignIndex) == 1);
				email.setMessageID(cursor.getString(messageIDIndex));
				email.setSaveSource(cursor.getInt(savesourceIndex));
				// A failure reading sentdata is logged and the row is kept without a date.
				try {
					email.setSentdata(cursor.getString(sentdataIndex));
				} catch (Exception e) {
					LogFileUtil.getInstance().onException(e);
				}
				email.setSize(Integer.parseInt(cursor.getString(sizeIndex)));
				email.setSubject(subject);
				email.setTo(to);

				if (!StringUtils.isEmpty(attach)) {
					String key = "LEGACY_AES_KEY_PLACEHOLDER";
					if (pwdType == 1) {
						key = "AES_KEY_PLACEHOLDER";
					}
					// 解密
					attach = AESCipher.decrypt(key, attach);
					email.parseAttachmentJson(attach);
				}
				emailBeans.add(email);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			closeDb();
		}
		// Returns the emailBeans field itself; it holds the rows read before any exception stopped
		// the loop.
		return emailBeans;
	}
}
