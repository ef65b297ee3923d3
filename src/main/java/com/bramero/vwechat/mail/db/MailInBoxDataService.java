/*
 * Reads inbox rows belonging to the account name returned by MailConfigModel.getUserName(), using
 * DBFlow queries on InboxModel_Table columns, through one shared instance created on first use.
 */
package com.bramero.vwechat.mail.db;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.bramero.vwechat.mail.model.MailConfigModel;

import java.util.ArrayList;
import java.util.List;

import jodd.mail.ReceivedEmail;

/**
 * 邮件收件箱数据服务,所有方法都通过dbflow操作的数据库
 */

public class MailInBoxDataService {

    // 通过单例模式使其线程间共享同一个实例，避免由于多实例引起的多线程操作数据库引起的问题
    private volatile static MailInBoxDataService instance;

    /**
     * The volatile field makes the constructed instance visible to other threads once assigned.
     * Every call after creation returns that same object.
     */
    public static MailInBoxDataService getInstance() {
        if (instance == null) {
            // 当两个线程调用时，多个线程可能会通过第一次if，但是只能一个线程进入同步语句块，通过第二次if判断
            synchronized (MailInBoxDataService.class) {
                if (instance == null) {
                    instance = new MailInBoxDataService();
                }
            }
        }
        return instance;
    }

    public void insertEmailHeader(ReceivedEmail email) {
    }

    public void insertEmailHeaderList(ArrayList<ReceivedEmail> emailList) {
    }

    public void insertEmailContentList(ArrayList<ReceivedEmail> emailList) {
    }

    /**
     * Passing false to orderBy sorts uid descending, so the largest uid comes first. Rows of other
     * accounts are excluded.
     */
    public List<InboxModel> selectALL() {
        return (new Select())
                .from(InboxModel.class)
                .where(InboxModel_Table.addr.eq(MailConfigModel.getUserName()))
                .orderBy(InboxModel_Table.uid,false)
                .queryList();
    }

    /**
     * Both conditions are ANDed. Because (addr, uid) is unique in the table, at most one row
     * matches, and querySingle returns null when none does.
     */
    public InboxModel selectByUID(Long uid) {
        return (new Select())
                .from(InboxModel.class)
                .where(InboxModel_Table.uid.eq(uid),InboxModel_Table.addr.eq(MailConfigModel.getUserName()))
                .orderBy(InboxModel_Table.uid,false)
                .querySingle();
    }


}
