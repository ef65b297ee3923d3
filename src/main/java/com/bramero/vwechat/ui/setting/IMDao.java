/*
 * Keeps the message-reminder settings in the table news_in_remind as a single row, and writes
 * defaults when no row exists. Every read or write pairs a private open() with close() on one
 * reference-counted helper, so the database closes only when its last user releases it. Boolean
 * flags are stored inverted, 0 for true and 1 for false, and the no-disturb value is stored as
 * text.
 */
package com.bramero.vwechat.ui.setting;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.theother.NewsInRemindBean;

@NBSInstrumented
public class IMDao {
    private SQLiteDatabase database;
    /**
     * 默认为0，为一个应用程序打开和关闭连接和
     */
    private int openCount = 0;
    private MyDBHelp dbHelper;
    private static IMDao instance;

    private IMDao() {
        dbHelper = new MyDBHelp(VWeChatApplication.getApplication());
    }

    public static IMDao getInstance() {
        if (instance == null) {
            instance = new IMDao();
        }
        return instance;
    }

    private synchronized void open() {
        // Each call must be matched by exactly one close().
        openCount++;
        database = dbHelper.getWritableDatabase();
    }

    /**
     * 关闭数据库
     */
    public synchronized void close() {
        openCount--;
        // Only the close that brings the count to zero actually closes the helper.
        if (openCount == 0) {
            dbHelper.close();
        }
    }

    private NewsInRemindBean queryNewsInRemind() {
        NewsInRemindBean newsInRemindBean = null;
        open();
        Cursor c = NBSSQLiteInstrumentation.query(database, "news_in_remind", new String[]{"news_notice", "no_trouble", "ring", "sound", "vibrate"}, null, null, null, null, null);
        int newsNoticeIndex = c.getColumnIndex("news_notice");
        int noTroubleIndex = c.getColumnIndex("no_trouble");
        int ringIndex = c.getColumnIndex("ring");
        int soundIndex = c.getColumnIndex("sound");
        int vibrateIndex = c.getColumnIndex("vibrate");
        // Only the first row is read; with no row the method returns null, which getNewsInRemind
        // treats as missing settings.
        if (c.moveToNext()) {
            int newsNotice = c.getInt(newsNoticeIndex);
            // no_trouble is stored as text and parsed back into an int.
            int noTroubleTime = Integer.parseInt(c.getString(noTroubleIndex));
            String ring = c.getString(ringIndex);
            int sound = c.getInt(soundIndex);
            int vibrate = c.getInt(vibrateIndex);
            // A flag is true when stored as 0, matching saveNewsInRemind, which writes 0 for true.
            newsInRemindBean = new NewsInRemindBean(ring, noTroubleTime, sound == 0, vibrate == 0, newsNotice == 0);
        }
        c.close();
        IMDao.this.close();
        return newsInRemindBean;
    }

    public NewsInRemindBean getNewsInRemind() {
        NewsInRemindBean newsInRemindBean = queryNewsInRemind();
        if (newsInRemindBean == null) {
            // Defaults are the default sound, a no-disturb value of 1 and all three flags on; they
            // are saved, then read back so the returned bean comes from the table.
            saveNewsInRemind(new NewsInRemindBean(Constant.SOUND_DEFAULT, 1,true, true, true));
            newsInRemindBean = queryNewsInRemind();
        }
        return newsInRemindBean;
    }

    /**
     * 保存消息提醒
     */
    public void saveNewsInRemind(NewsInRemindBean newsInRemindBean) {
        open();
        ContentValues values = new ContentValues();
        values.put("news_notice", newsInRemindBean.isNewsNotice() ? 0 : 1);
        values.put("sound", newsInRemindBean.isSound() ? 0 : 1);
        values.put("vibrate", newsInRemindBean.isVibrate() ? 0 : 1);
        values.put("ring", newsInRemindBean.getRing());
        values.put("no_trouble", newsInRemindBean.getNoTrouble() + "");
        // Delete and insert share one transaction so the table keeps one row; if anything throws
        // before setTransactionSuccessful, endTransaction rolls back and the old row stays.
        database.beginTransaction();
        try {
            NBSSQLiteInstrumentation.delete(database, "news_in_remind", null, null);
            NBSSQLiteInstrumentation.insert(database, "news_in_remind", null, values);
            database.setTransactionSuccessful();
        } catch (Exception ee) {
            ee.printStackTrace();
        } finally {
            database.endTransaction();
            // Calling close() in finally balances the open() above even when the write fails.
            close();
        }
    }
}
