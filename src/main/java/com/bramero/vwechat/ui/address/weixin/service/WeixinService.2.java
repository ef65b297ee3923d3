package com.bramero.vwechat.ui.address.weixin.service;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.managecompany.bean.BaseContactBean;
import com.bramero.vwechat.managecompany.bean.ContactDeptBean;
import com.bramero.vwechat.managecompany.bean.ContactPersonBean;
import com.bramero.vwechat.ui.address.db.CorpAddressInfo;
import com.bramero.vwechat.ui.address.weixin.WeixinAddressActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.util.Nulls;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Read-only queries on the app's local SQLCipher contact database. Every method except
 * getAllSubDeptIds catches its own exceptions, prints them and returns a fallback value (an empty
 * list, 0, null or a blank WeixinInfo) instead of throwing.
 */
@NBSInstrumented
@NotProguard
public class WeixinService {

    //根据员工id查找部门名称
    public List<String> getAllDeptbyMemberID(String id) {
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
            // The member id is bound twice: once to start the walk at the member's own row (level
            // 0), and once to drop that row so only departments remain. Level grows toward the
            // root, so descending order lists the top-most department first and the member's
            // direct department last. The row with id '1' is never returned.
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
        // Results are added to the caller's set and nothing is returned. Unlike the other methods
        // here, a database error is not caught and reaches the caller.
        List<String> deptIds = new ArrayList<String>();
        String sql = "SELECT id FROM enterprise_info where orgNum=?";
        String[] args = new String[]{String.valueOf(orgNum)};
        // A null or empty orgNum switches to every department of the logged-in corp instead of the
        // children of one department. The args built above are replaced, so the text "null" is
        // never sent as a key.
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
        if (deptIds.isEmpty()) {
            return;
        }
        // Recursion goes one level deeper per department and stops only at departments with no
        // children. The set drops duplicate ids from the result, but each listed id is still
        // queried again. In the corp-wide case a child is visited both directly and through its
        // parent.
        set.addAll(deptIds);
        for (String s : deptIds) {
            getAllSubDeptIds(s, set);
        }
    }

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
            // Unlike the member-based queries, the starting department is kept at level 0. The
            // last element is therefore the department passed in, unless its id is '1'. An unknown
            // id gives an empty list.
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

    public int getAllUnactivateMemberByCurCorpId(String nowCorpID) {
        int count = 0;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT count(*) from member_info where orgNum <>0 " +
                    "and activation <>0 and activation is not null");
            // The count is scoped to the logged-in corp from LoginUtil.getCorpID(), written into
            // the SQL as a quoted literal.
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

    public int getAllWeixinInfo(Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        int count = 0;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT count(*) from member_info where orgNum <>0");
            // Inside WeixinAddressActivity the count covers every corp in the local database. From
            // any other context it is limited to LoginUtil.getCorpID().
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

    public int getAllWeixinInfoRemoveUnActive(Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        int count = 0;
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT count(*) from member_info where orgNum <>0 and activation <>0 and activation is not null");
            // Same corp scoping as getAllWeixinInfo, and members whose activation is 0 or NULL are
            // not counted.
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
            // The argument is compared with partName, not orgNum. When several departments share
            // that name, the last row read wins. No match or an error gives null.
            cursor = sqLiteDatabase.rawQuery(sb.toString(), new String[]{String.valueOf(orgNum)});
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
            // When several members in the corp share the phone number, the id of the last row read
            // is returned. Null when none match or on error.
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
        WeixinInfo info = new WeixinInfo();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, orgNum, partName, partFullName, corpId, personNum FROM enterprise_info where orgNum = 1 and corpId =?");
            cursor = VWeChatApplication.getInstance().getSqliteInstance().rawQuery(sb.toString(), new String[]{corpId});
            // Only the corp's row with orgNum = 1 is read, and memberName is filled from partName.
            // When no row matches, or on error, an empty WeixinInfo is returned rather than null.
            if (cursor.moveToNext()) {
                info.setId(cursor.getString(0));
                info.setOrgNum(cursor.getString(1));
                info.setPartName(cursor.getString(2));
                info.setPartFullName(cursor.getString(3));
                info.setCorpId(cursor.getString(4));
                info.setPersonNum(cursor.getString(5));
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
        SQLiteDatabase sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
        Cursor cursor = null;
        List<BaseContactBean> infos = new ArrayList<>();
        // With no open database the result is an empty list. Only direct children of orgNum are
        // returned, in sort order.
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
        SQLiteDatabase sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
        Cursor cursor = null;
        List<BaseContactBean> infos = new ArrayList<>();
        try {
            String order = " order by sort";
            String sql = "SELECT id,memberName,telNum,duty,avatar,partName FROM member_info where orgNum = ?"
                    + order;
            // If getSqliteInstance() returned null, the NullPointerException here is caught and an
            // empty list is returned.
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{orgNum});
            while (cursor.moveToNext()) {
                ContactPersonBean bean = new ContactPersonBean();
                bean.setId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                bean.setPhoneNum(cursor.getString(2));
                bean.setJob(cursor.getString(3));
                bean.setHeadUrl(cursor.getString(4));
                bean.setDeptName(cursor.getString(5));
                // dept is set to the orgNum argument, not read from the table.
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

    public List<String> getCorpIds() throws IllegalStateException {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        List<String> corpIds = new ArrayList<String>();
        try {
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                // This string is the filter: rows with orgNum '0' are excluded, and each corpId
                // appears once. An empty list is returned when the database is missing or closed.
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
        List<CorpAddressInfo> infos = new ArrayList<>();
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
                info.setMemberLastTime(cursor.getLong(2));
                infos.add(info);
            }
            // The cursor variable is reused for the second query, and the finally block closes
            // only the last one. The first cursor must be closed here.
            closeDB(cursor, null);
            sql = "SELECT corpId,count(1),max(actTime) FROM enterprise_info  where orgNum != 0 group by corpid";
            sqLiteDatabase = VWeChatApplication.getInstance().getSqliteInstance();
            cursor = sqLiteDatabase.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String corpId = cursor.getString(0);
                // Org counts are only attached to corps already found in member_info, so a corp
                // with departments but no members is left out. A corp with members but no
                // departments keeps whatever values CorpAddressInfo starts with. A null corpId
                // from this query throws, which is caught, and the list is returned as filled so
                // far.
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

}
